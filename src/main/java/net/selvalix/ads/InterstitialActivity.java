/*
 * Full-screen ad screen: maybeLaunch starts it only when ads are on and InterstitialLimiter allows
 * one for the given door. On create it shows a loading label, fills in and wires the upgrade
 * prompt, and hands the banner container to BannerControl. startBannerPicking begins the banner
 * work, and BannerControl's callback hides the label once an ad has loaded. The handler is
 * released in onDestroy, and leaving with back goes on to DoorsActivity.
 */
package net.selvalix.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dancingsquirrel.elf.R;

import java.util.HashMap;
import java.util.Map;

import net.selvalix.common.StringFormatUtils;
import net.selvalix.elf.doorsactivity.Door;
import net.selvalix.elf.doorsactivity.DoorsActivity;
import net.selvalix.elf.main.AppGlobalFlags;
import net.selvalix.elf.main.MetricsActivity;
import net.selvalix.elf.main.PromoUtils;
import net.selvalix.elf.main.Settings;

public class InterstitialActivity extends MetricsActivity {
	private BannerControl bannerControl;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBackButtonLocked = false;

		setContentView(R.layout.interstitial_activity);

		final TextView loadingAdTextView = (TextView) findViewById(R.id.loadingAd);
		loadingAdTextView.setVisibility(View.VISIBLE);
		updateUpgradeText();

		final FrameLayout adContiner = (FrameLayout) findViewById(R.id.bannerContainer);

		final BannerAdsBoss.BannerType adBannerType = BannerAdsBoss.BannerType.BOX;

		this.bannerControl = new BannerControl(this, adContiner, adBannerType, new BannerSizeHelper(this),
				new BannerControl.Callback() {
					@Override
					public void onAdLoaded() {
						if (loadingAdTextView != null) {
							loadingAdTextView.setVisibility(View.INVISIBLE);
						}
					}
				});
		bannerControl.startBannerPicking();
	}

	private void updateUpgradeText() {
		final Resources resources = getResources();

		final String elfText = resources.getString(R.string.ads_elf_text);
		final String upgradeNow = resources.getString(R.string.ads_elf_upgrade);
		final String freeVersion = resources.getString(R.string.ads_elf_free_version);

		// Placeholders named upgrade_now and free_version in the ads_elf_text template are
		// replaced by these strings; the 1.333f ratio is passed to the formatter along with them.
		final Map<String, String> replacements = new HashMap<String, String>();
		replacements.put("upgrade_now", upgradeNow);
		replacements.put("free_version", freeVersion);

		final float sizeRatio = 1.333f;
		final Spannable elfTextSpannable = StringFormatUtils.formatTemplateWithReplacements(elfText, replacements, sizeRatio);

		final TextView upgradeTextView = (TextView) findViewById(R.id.elfUpgradeText);
		upgradeTextView.setText(elfTextSpannable);
		// One listener is shared by the button, the bubble layout and the text, so a tap on any of
		// them opens the market for the full app.
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnUpgradeBubbleClicked();
			}
		};

		findViewById(R.id.elfButton).setOnClickListener(onClickListener);
		findViewById(R.id.elfBubbleLayout).setOnClickListener(onClickListener);
		upgradeTextView.setOnClickListener(onClickListener);
	}

	protected void OnUpgradeBubbleClicked() {
		PromoUtils.openMarketForFullApp(this);
	}

	@Override
	public void onBackPressed() {
		// After the inherited back handling, DoorsActivity is started, so back leads to the doors
		// screen.
		super.onBackPressed();
		DoorsActivity.launch(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		default:
			break;
		}
	}

	private static void launch(Activity startingActivity) {
		Intent intent = new Intent(startingActivity, InterstitialActivity.class);
		startingActivity.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// bannerControl is assigned in onCreate, which runs before onDestroy, and its handler is
		// released before the superclass teardown.
		bannerControl.releaseHandler();
		super.onDestroy();
	}

	/**
	 * Returns true only when the interstitial was started; a new InterstitialLimiter is built from
	 * settings on each call and asked about the given door.
	 */
	public static boolean maybeLaunch(Activity activity, Settings settings, Door.Id doorId) {
		if (AppGlobalFlags.shouldShowAds()) {
			InterstitialLimiter interstitialLimiter = new InterstitialLimiter(settings);
			if (!interstitialLimiter.isTooEarlyForInterstitials(doorId)) {
				launch(activity);
				return true;
			}
		}
		return false;
	}

}
