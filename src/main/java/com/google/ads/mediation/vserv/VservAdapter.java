/*
 * Bridges the mediation framework's banner and interstitial requests to the Vserv SDK. Each
 * request method copies the server zone id, values from the MediationAdRequest and the optional
 * extras into a Bundle of SDK keys, then passes that Bundle and a callback object to a new
 * VservAdController. An interstitial request also registers two broadcast receivers that relay the
 * SDK's present_screen and dismiss_screen broadcasts to the listener and unregister themselves
 * after firing. e() shows the stored zone as an overlay, and a() clears the SDK's cached
 * preferences and file and drops any receivers still held; both use the activity stored by an
 * earlier request, so a request must come first.
 */
package com.google.ads.mediation.vserv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import java.io.File;

import mobi.vserv.android.ads.AdOrientation;
import mobi.vserv.android.ads.IAddCallback;
import mobi.vserv.android.ads.VservAd;
import mobi.vserv.android.ads.VservAdController;

/**
 * Mediation adapter that serves Vserv banner and interstitial ads.
 */

public final class VservAdapter implements MediationBannerAdapter<VservAdapterExtras, VservAdapterServerParameters>, MediationInterstitialAdapter<VservAdapterExtras, VservAdapterServerParameters> {

    /**
     * Set only by requestInterstitialAd and read by e(), so e() overlays the zone of the most
     * recent interstitial request.
     */
    private String zoneId;
    /**
     * Overwritten by every request; a(), e() and both receivers use it, and unregisterReceiver
     * calls go through it.
     */
    private Activity activity;
    private FrameLayout bannerLayout;
    private MediationInterstitialListener interstitialListener;
    private MediationBannerListener bannerListener;
    /**
     * Non-null exactly while the receiver is registered; the null checks on this field and the
     * next stop double registration and double unregistration, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private DismissScreenNotifier dismissScreenNotifier;
    private PresentScreenNotifier presentScreenNotifier;

    @Override
    public void requestBannerAd(MediationBannerListener listener, final Activity activity, VservAdapterServerParameters serverParameters, AdSize size, MediationAdRequest request, VservAdapterExtras customExtras) {
        Log.d("vserv","Vserv Mediation Adapter Version : MD-AN-1.0.3");
        // A missing extras object becomes an empty one, so its getters return null and every
        // optional key below is skipped.
        if (customExtras == null)
            customExtras = new VservAdapterExtras();

        this.activity = activity;
        this.bannerListener = listener;

        Bundle params = new Bundle();
        // The empty-string concatenation stores a null zoneId as the text "null" rather than as a
        // null value.
        params.putString("zoneId", "" + serverParameters.zoneId);
        // Test device ids are added only on GINGERBREAD (API 9) or later; the nested if is the
        // whole body, so older devices skip both the logging and the key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            if (customExtras.getTestDeviceIds() != null && customExtras.getTestDeviceIds().length > 0) {
                for (String deviceId : customExtras.getTestDeviceIds())
                    Log.i("google", "Test devices are " + deviceId);
                params.putStringArray("deviceIds", customExtras.getTestDeviceIds());
            }
        // TextUtils.isEmpty treats null and "" alike, so an unset extra adds no key; the same rule
        // applies to state, age, city and country.
        if (!TextUtils.isEmpty(customExtras.getEmail()))
            params.putString("em", customExtras.getEmail());

        params.putString("partnerid", "2987");
        if (!TextUtils.isEmpty(customExtras.getState()))
            params.putString("sf", customExtras.getState());

        // Only a non-null value is added, stored under "dob" in its toString() form.
        if (request.b() != null)
            params.putString("dob",
                    request.b().toString());
        if (!TextUtils.isEmpty(customExtras.getAge()))
            params.putString("ag", customExtras.getAge());

        // MALE, FEMALE and UNKNOWN map to lowercase words under "gn"; a null or any other value
        // leaves "gn" unset.
        AdRequest.Gender gender = request.c();
        if (gender != null)
            if (gender == AdRequest.Gender.MALE)
                params.putString("gn", "male");
            else if (gender == AdRequest.Gender.FEMALE)
                params.putString("gn", "female");
            else if (gender == AdRequest.Gender.UNKNOWN)
                params.putString("gn", "unknown");

        if (!TextUtils.isEmpty(customExtras.getCity()))
            params.putString("ci", customExtras.getCity());

        if (!TextUtils.isEmpty(customExtras.getCountry()))
            params.putString("co", customExtras.getCountry());

        // Banner requests send cf "1", a refresh flag and renderAd true, while the interstitial
        // path sends cf "2" and adType "getAd" instead.
        params.putString("cf", "1");
        params.putString("showAt", "inapp");
        params.putString("refreshInterval", "yes");
        params.putBoolean("renderAd", true);

        IAddCallback iAddCallback = new BannerAddCallback(this, activity);
        VservAdController vservAdController = new VservAdController(activity, params, iAddCallback);
        // The view is requested first and stopRefresh follows on the same controller; the
        // controller is a local, so the adapter keeps no reference to act on it later.
        vservAdController.requestAddView();
        vservAdController.stopRefresh();
    }

    @Override
    public void requestInterstitialAd(MediationInterstitialListener listener, Activity
            activity, VservAdapterServerParameters serverParameters, MediationAdRequest request, VservAdapterExtras customExtras) {
        Log.d("vserv","Vserv Mediation Adapter Version : MD-AN-1.0.3");
        // Each receiver is registered on the passed activity only when its field is null, so
        // repeat requests reuse a still-registered receiver; a() or the receiver's own onReceive
        // clears the field and allows a fresh registration.
        if (dismissScreenNotifier == null) {
            dismissScreenNotifier = new DismissScreenNotifier();
            IntentFilter intentFilter_dismiss = new IntentFilter("mobi.vserv.ad.dismiss_screen");
            activity.registerReceiver(dismissScreenNotifier, intentFilter_dismiss);
        }
        if (presentScreenNotifier == null) {
            presentScreenNotifier = new PresentScreenNotifier();
            IntentFilter intentFilter_present = new IntentFilter("mobi.vserv.ad.present_screen");
            activity.registerReceiver(presentScreenNotifier, intentFilter_present);
        }

        if (customExtras == null)
            customExtras = new VservAdapterExtras();

        this.activity = activity;
        this.interstitialListener = listener;
        // Kept in a field because e() needs it later to configure the overlay.
        this.zoneId = serverParameters.zoneId;

        // Construct a request from the parameters passed in.
        Bundle params = new Bundle();
        params.putString("zoneId", "" + this.zoneId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            if (customExtras.getTestDeviceIds() != null && customExtras.getTestDeviceIds().length > 0) {
                for (String deviceId : customExtras.getTestDeviceIds())
                    Log.i("google", "Test devices are " + deviceId);
                params.putStringArray("deviceIds", customExtras.getTestDeviceIds());
            }
        if (!TextUtils.isEmpty(customExtras.getEmail()))
            params.putString("em", customExtras.getEmail());

        params.putString("partnerid", "2987");
        if (!TextUtils.isEmpty(customExtras.getState()))
            params.putString("sf", customExtras.getState());

        if (request.b() != null)
            params.putString("dob",
                    request.b().toString());
        if (!TextUtils.isEmpty(customExtras.getAge()))
            params.putString("ag", customExtras.getAge());

        AdRequest.Gender gender = request.c();
        if (gender != null)
            if (gender == AdRequest.Gender.MALE)
                params.putString("gn", "male");
            else if (gender == AdRequest.Gender.FEMALE)
                params.putString("gn", "female");
            else if (gender == AdRequest.Gender.UNKNOWN)
                params.putString("gn", "unknown");

        if (!TextUtils.isEmpty(customExtras.getCity()))
            params.putString("ci", customExtras.getCity());

        if (!TextUtils.isEmpty(customExtras.getCountry()))
            params.putString("co", customExtras.getCountry());

        params.putString("showAt", "inapp");
        params.putString("adType", "getAd");
        params.putString("cf", "2");
        // LANDSCAPE maps to "l" and PORTRAIT to "p"; a null or any other orientation leaves "ro"
        // unset.
        if (customExtras.getOrientation() != null)
            if (customExtras.getOrientation() == AdOrientation.LANDSCAPE)
                params.putString("ro", "l");
            else if (customExtras.getOrientation() == AdOrientation.PORTRAIT)
                params.putString("ro", "p");

        IAddCallback iAddCallback = new InterstitialAddCallback(this);
        VservAdController vservAdController = new VservAdController(activity, params, iAddCallback);
        // Unlike the banner path, no stopRefresh follows the request.
        vservAdController.requestAddView();
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void a() {
        // HONEYCOMB (API 11) and later open both preference files with MODE_MULTI_PROCESS, and
        // older versions with MODE_PRIVATE; each branch clears the same two files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences preferences = activity.getSharedPreferences(
                    "vserv_cached_ad",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences GP_Iabl_preferences = activity
                    .getSharedPreferences(
                            "vserv_gp_preference",
                            Context.MODE_MULTI_PROCESS);
            // commit writes synchronously, so both files are empty before the cached file below is
            // removed.
            preferences.edit().clear().commit();
            GP_Iabl_preferences.edit().clear().commit();
        } else {
            SharedPreferences preferences = activity.getSharedPreferences(
                    "vserv_cached_ad",
                    Context.MODE_PRIVATE);
            SharedPreferences GP_Iabl_preferences = activity
                    .getSharedPreferences(
                            "vserv_gp_preference",
                            Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
            GP_Iabl_preferences.edit().clear().commit();
        }
        // The cached file lives in the app's internal files directory; it is deleted only if
        // present, and the result of delete() is ignored.
        File dataFile = new File(activity.getFilesDir(), "getAdFile.txt");
        if (dataFile.exists()) {
            dataFile.delete();
        }

        // Each receiver is unregistered only while still held, then nulled, so a second call to
        // a() skips both unregister calls.
        if (presentScreenNotifier != null) {
            activity.unregisterReceiver(presentScreenNotifier);
            presentScreenNotifier = null;
        }

        if (dismissScreenNotifier != null) {
            activity.unregisterReceiver(dismissScreenNotifier);
            dismissScreenNotifier = null;
        }
    }

    @Override
    public Class<VservAdapterExtras> b() {
        // The framework gets the extras and server-parameter classes from b() and c(); these are
        // the types requestBannerAd and requestInterstitialAd then receive.
        return VservAdapterExtras.class;
    }

    @Override
    public Class<VservAdapterServerParameters> c() {
        return VservAdapterServerParameters.class;
    }

    @Override
    public View d() {
        return bannerLayout;
    }

    @Override
    public void e() {
        // A new VservAd is built on every call with the zone from the last interstitial request
        // and overlaid on the stored activity; a null zoneId is passed through as is.
        VservAd vservAd = new VservAd();
        vservAd.setZoneId(zoneId);
        vservAd.overlay(activity);
        // A registered PresentScreenNotifier reports the present-screen event when its broadcast comes.
        if (interstitialListener != null && presentScreenNotifier == null) {
            interstitialListener.b(this);
        }
    }

    class ClickCallback {
    }

    /**
     * Relays the SDK's dismiss_screen broadcast: the interstitial listener takes precedence, and
     * the banner listener is told only when no interstitial listener is set.
     */
    class DismissScreenNotifier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (interstitialListener != null)
                interstitialListener.c(VservAdapter.this);
            else if (bannerListener != null)
                bannerListener.c(VservAdapter.this);
            // The receiver unregisters itself after its first broadcast, so it fires at most once
            // per registration; the next interstitial request registers a new one because the
            // field is null.
            if (dismissScreenNotifier != null) {
                activity.unregisterReceiver(dismissScreenNotifier);
                dismissScreenNotifier = null;
            }
        }
    }

    class PresentScreenNotifier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when an interstitial listener exists; otherwise it stays registered and
            // leaves presentScreenNotifier non-null, so e() skips its own direct listener call.
            if (interstitialListener != null) {
                interstitialListener.b(VservAdapter.this);
                if (presentScreenNotifier != null) {
                    activity.unregisterReceiver(presentScreenNotifier);
                    presentScreenNotifier = null;
                }
            }
        }
    }
}
