/*
 * Ties a Vserv interstitial request to its adapter, and is handed to the Vserv controller as its
 * IAddCallback.
 */
package com.google.ads.mediation.vserv;

import mobi.vserv.android.ads.IAddCallback;

/**
 * IAddCallback implementation for Vserv Interstitial Ads
 */

class InterstitialAddCallback implements IAddCallback {

    final VservAdapter adapter;

    InterstitialAddCallback(final VservAdapter adapter){
        this.adapter = adapter;
    }

}
