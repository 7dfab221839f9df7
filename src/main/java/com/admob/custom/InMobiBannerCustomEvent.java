/*
 * Bridges an AdMob banner request to the InMobi SDK. requestBannerAd parses the server parameter
 * string as JSON and initializes InMobiSdk with its accountId until one init call has run. It then
 * builds an InMobiBanner for its placementId, sizes it and starts a load. The InMobi banner
 * listener forwards load results, clicks, opens, closes and app exits to the AdMob listener stored
 * for the request, so that listener is set before any InMobi call. The init flag is static and
 * shared by all instances, while the parsed parameters, listener and view belong to one instance.
 */
package com.admob.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdMob custom event that serves banners through InMobi.
 */
public class InMobiBannerCustomEvent implements CustomEventBanner {

	/**
	 * AdMob callback target for this request; every InMobi listener callback below reads it, and
	 * the early failure paths use it too.
	 */
	private CustomEventBannerListener bannerListener;
	private InMobiBanner inmobiAdView;
	/**
	 * Parsed server parameters; on a fresh instance this stays null when the string is not valid
	 * JSON, and the null check below then fails the request with an internal error.
	 */
	private JSONObject serverParams;
	/**
	 * Static, so once one instance has run InMobiSdk.init, every later instance skips init and
	 * only logs the SDK version.
	 */
	private static boolean isAppIntialized =false;
	
	/** Constructor */
	public InMobiBannerCustomEvent() {
	}

	/**
	 * Expects serverParameter as a JSON object with string values under accountId and placementId;
	 * the placementId is trimmed before Long.valueOf, so " 123 " becomes 123.
	 */
	@Override
	public void requestBannerAd(Context context,
			CustomEventBannerListener listener, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Bundle customEventExtras) {
		Log.v("inmobi", "ads: inmobi -  InMobiBannerCustomEvent .. requestBannerAd");
		Log.v("inmobi", "ads: inmobi -  serverParams="+serverParameter);
		try {
			serverParams = new JSONObject(serverParameter);
		} catch (Exception e) {
			Log.e("InMobiBannerCustomEvent", "Could not parse server parameters");
			Log.v("inmobi", "ads: inmobi -  serverParams=Could not parse server parameters");
			e.printStackTrace();
		}
		this.bannerListener = listener;
		Log.v("inmobi", "ads: inmobi -  after setting listener ");
		Activity activity = null;
		// InMobiSdk.init and the InMobiBanner constructor are given this Activity, so any other
		// kind of Context makes the request fail below.
		if (context instanceof Activity) {
			activity = (Activity) context;
		}else{
			Log.v("inmobi", "ads: inmobi -  inmobi: bad context=");
		}
		

		if (activity == null || serverParams == null) {
			
			Log.v("inmobi", "ads: inmobi -  serverParams=onAdFailedToLoad");
			bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}
		// A missing accountId only logs a JSONException here; the code still goes on to build the
		// banner.
		if(!isAppIntialized) {
			try {
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
				String accountId = serverParams.getString("accountId"); 
				Log.v("inmobi", "ads: inmobi -  inmobi: accountId="+accountId);
				InMobiSdk.init(activity, accountId);
				Log.v("inmobi", "ads: inmobi -  inmobi after init app.. after init app.");
				// Set only once init ran, so a request without an accountId lets a later one init.
				isAppIntialized=true;
			}catch(JSONException e) {
				e.printStackTrace();
				Log.v("inmobi", "ads: inmobi -  inmobi init error="+e.getMessage());
			}
		} else {
			Log.v("inmobi", "ads: inmobi - SDK was already initialized.");
			Log.v("inmobi", "ads: inmobi - SDK version"+ InMobiSdk.getVersion());
		}
		
		long placementId;
		try {
		// A missing key or a non-numeric value such as "12a" throws here, is caught, and leaves
		// inmobiAdView unset so the null check below fails the request.
		placementId = Long.valueOf(serverParams.getString("placementId").trim());
		Log.v("inmobi", "ads: inmobi -  creating view for placementId="+placementId);
		inmobiAdView= new InMobiBanner(activity, placementId);
		Log.v("inmobi", "ads: inmobi -  created view");
		} catch (Exception e) {
			Log.v("inmobi", "ads: inmobi -  inmobiAdView= Could not parse server parameters");
			Log.e("InMobiBannerCustomEvent", "Could not parse server parameters");
			e.printStackTrace();
		}
		Log.v("inmobi", "ads: inmobi -  inmobiAdView= "+inmobiAdView);   
		// No banner view could be created from the server parameters
		if (inmobiAdView == null) {
			bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}
		Log.v("inmobi", "ads: inmobi -  inmobiAdView.. setting listener");
		inmobiAdView.setListener(new InMobiBanner.BannerAdListener() {
			
			@Override
			public void onUserLeftApplication(InMobiBanner banner) {
				Log.v("inmobi", "ads: inmobi -  onUserLeftApplication");
				bannerListener.onAdLeftApplication();
			}
			
			@Override
			public void onAdRewardActionCompleted(InMobiBanner banner,
					Map<Object, Object> rewards) {
				Log.d("InMobiBannerCustomEvent", "InMobi Banner onRewardActionCompleted.");
                // Reward entries are only written to the log; nothing is forwarded to the AdMob
                // listener.
                for(Iterator<Object> iterator = rewards.keySet().iterator(); iterator.hasNext();) {
                    final String key = iterator.next().toString();
                    final String value = rewards.get(key).toString();
                    Log.d("Rewards: ", key + ":" + value);
                }				
			}
			
			@Override
			public void onAdLoadSucceeded(InMobiBanner banner) {
				Log.v("inmobi", "ads: inmobi -  inmobi: onAdLoadSucceeded");
				// AdMob receives the InMobiBanner itself as the view to show.
				bannerListener.onAdLoaded(banner);
			}
			
			@Override
			public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
				Log.v("inmobi", "ads: inmobi -  inmobi: onAdLoadFailed status code="+status.getStatusCode());
				// Maps InMobi status codes to AdMob error codes; any status not listed falls to
				// the default branch and is reported as an internal error.
				switch (status.getStatusCode()){
				case INTERNAL_ERROR:
					bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
					break;
				case REQUEST_INVALID:
					bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					break;
				case NETWORK_UNREACHABLE:
					bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
					break;
				case NO_FILL:
					bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					break;
					default:
						bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
					
				}
			}
			
			@Override
			public void onAdDisplayed(InMobiBanner banner) {
				Log.v("inmobi", "ads: inmobi -  onAdDisplayed");
				bannerListener.onAdOpened();
			}
			
			@Override
			public void onAdDismissed(InMobiBanner banner) {
				bannerListener.onAdClosed();
			}
			
			@Override
			public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
				
				bannerListener.onAdClicked();
			}
		});
		// Setting the size of advertisement as per the parameter passed.
        float density = activity.getResources().getDisplayMetrics().density;
        // AdSize is in dp, so it is scaled by display density: 320x50 at density 2.0 gives 640x100
        // pixels.
        int bannerWidth = Math.round(adSize.getWidth()*density);
        int bannerHeight = Math.round(adSize.getHeight()*density);
        inmobiAdView.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
		Log.v("inmobi", "ads: inmobi size:"+bannerWidth+"x"+bannerHeight);
		
		inmobiAdView.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
		// Keeping auto-refresh on
		inmobiAdView.setEnableAutoRefresh(true);
		// Attaches this key-value pair as extras on the banner before it loads.
		Map<String,String> map = new HashMap<String,String>();
		map.put("tp", "c_admob_ce");
		inmobiAdView.setExtras(map);
		// making request to load  the advertisement
		inmobiAdView.load();
		Log.v("inmobi", "ads: inmobi -  end");

	}

	/**
	 * Lifecycle hooks from AdMob only write a log line here; the banner view is left as it is.
	 */
	@Override
	public void onDestroy() {
		Log.v("inmobi", "ads: inmobi -  onDestroy=");
	}

	@Override
	public void onPause() {
		Log.v("inmobi", "ads: inmobi -  onPause=");
	}

	@Override
	public void onResume() {
		Log.v("inmobi", "ads: inmobi -  onResume=");
	}
}
