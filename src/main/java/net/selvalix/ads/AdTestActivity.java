/*
 * Test screen that shows one AdMob medium-rectangle banner: it builds an AdView in code, sizes it
 * to the pixel dimensions of its AdSize, adds it to the layout's FrameLayout and loads a request
 * built by AdmobBoss.
 */
package net.selvalix.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dancingsquirrel.elf.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdTestActivity extends Activity {
	private static final AdSize adSize = AdSize.MEDIUM_RECTANGLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_test__activity);

		FrameLayout adContiner = (FrameLayout) findViewById(R.id.ad_test__banner_container__framelayout);

		final ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final AdView adView = new AdView(this);
		adView.setAdSize(adSize);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Layout params take pixels, not dp, so the size is converted for this device: a 300x250
		// dp rectangle at density 2.0 becomes 600x500.
		int adViewWidth = adSize.getWidthInPixels(adView.getContext());
		int adViewHeight = adSize.getHeightInPixels(adView.getContext());
		containerLayoutParams.width = adViewWidth;
		containerLayoutParams.height = adViewHeight;

		// sets parameters
		adView.setLayoutParams(containerLayoutParams);

		adContiner.addView(adView, containerLayoutParams);

		final AdRequest adRequest = AdmobBoss.buildAdRequest();
		adView.loadAd(adRequest);// loads the data from the internet
	}
}
