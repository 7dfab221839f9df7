/*
 * Connects the activity to the gate UI. It reads any stored birth date, builds an AgeGateUiBoss
 * that starts from that date, saves whatever date the user confirms, and only then reports a pass.
 * Cancellation is forwarded unchanged. Back presses go to the current UI controller, and they
 * count as unhandled until maybeShowAndThenRun has created one.
 */
package net.selvalix.common.agegateactivity;

import android.app.Activity;

import net.selvalix.elf.main.Settings;

public class AgeGateBoss {

	private final Activity activity;
	private AgeGateUiBoss ageGateUiBoss;

	public AgeGateBoss(Activity activity) {
		this.activity = activity;
	}

	public void maybeShowAndThenRun(final OnAgeGateResult onAgeGateResult) {
		Settings settings = new Settings(activity);
		YearAndMonthAndDay yamFromSettings = settings.getUserBirthYearAndMonth();

		ageGateUiBoss = new AgeGateUiBoss(
				activity,
				new AgeGateUiBoss.ResultCallback() {

					@Override
					public void onFinished(
							YearAndMonthAndDay yearAndMonth) {
						// The date is saved before onGatePassed, so an age check made by the next
						// activity already sees the confirmed date.
						new Settings(activity).setUserBirthYearAndMonth(yearAndMonth);
						onAgeGateResult.onGatePassed();
					}

					@Override
					public void onCancelled() {
						onAgeGateResult.onGateCancelled();


					}}
				);
		ageGateUiBoss.start(yamFromSettings);

	}

	public interface OnAgeGateResult {

		void onGatePassed();

		void onGateCancelled();

	}

	public boolean onBackPressed() {
		boolean backWasHandled = false;
		if (ageGateUiBoss != null) {
			backWasHandled = ageGateUiBoss.onBackPressed();
		}
		return backWasHandled;
	}
}
