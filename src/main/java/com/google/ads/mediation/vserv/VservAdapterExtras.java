/*
 * Carries optional targeting values that VservAdapter copies into its request Bundle. Each getter
 * returns its field unchanged. A null or empty string makes the adapter skip that key, and a null
 * orientation or test-device array is skipped too.
 */
package com.google.ads.mediation.vserv;

import com.google.ads.mediation.NetworkExtras;

import mobi.vserv.android.ads.AdOrientation;

/**
 * Optional targeting values passed along with Vserv ad requests.
 */

public class VservAdapterExtras implements NetworkExtras {

    private String postalCode = null;
    private String state = null;
    private String country = null;
    private String age = null;
    private String city = null;
    private AdOrientation orientation;
    private String email = null;
    private String[] testDeviceIds;

    String getAge() {
        return age;
    }

    String getEmail() {
        return email;
    }

    String getState() {
        return state;
    }

    /**
     * Returns the stored array itself, and the adapter puts that same array into the Bundle.
     */
    public String[] getTestDeviceIds() {
        return testDeviceIds;
    }

    String getCity() {
        return city;
    }

    String getCountry() {
        return country;
    }

    public AdOrientation getOrientation() {
        return orientation;
    }
}
