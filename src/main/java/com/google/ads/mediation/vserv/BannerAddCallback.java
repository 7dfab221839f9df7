/*
 * Ties a Vserv banner request to the adapter and activity that made it, and is handed to the Vserv
 * controller as its IAddCallback.
 */
package com.google.ads.mediation.vserv;

import android.app.Activity;

import mobi.vserv.android.ads.IAddCallback;

/**
 * IAddCallback implementation for Vserv Banner Ads
 */

class BannerAddCallback implements IAddCallback {

    final VservAdapter adapter;
    private final Activity activity;
    BannerAddCallback(final VservAdapter adapter, Activity activity){
        this.adapter = adapter;
        this.activity = activity;
    }

}
