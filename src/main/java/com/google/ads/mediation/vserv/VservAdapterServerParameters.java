package com.google.ads.mediation.vserv;

import com.google.ads.mediation.MediationServerParameters;

/**
 * Server parameters for the Vserv adapter.
 */

public class VservAdapterServerParameters extends MediationServerParameters {
    /**
     * Copied into every request as "zoneId" and kept for showing interstitials.
     */
    @Parameter(a = "ZoneID", b = true)
    public String zoneId;
}
