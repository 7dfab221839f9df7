/*
 * Hosts the age gate screen and forwards the user to another activity afterwards. Callers use the
 * static launch methods. If no birth date is stored, those methods start this activity with extras
 * naming the target class, an optional class to open on cancellation, and an optional
 * boolean-extra name. If a date is stored, they start the target straight away. On each resume,
 * AgeGateBoss runs the gate, and its pass or cancel callback starts the matching activity and
 * finishes this one.
 */
package net.selvalix.common.agegateactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dancingsquirrel.elf.R;

import net.selvalix.elf.main.MetricsActivity;

public class AgeGateActivity extends MetricsActivity {

    /**
     * Both activity extras hold fully qualified class names taken from Class.getName. They are
     * turned back into intents with setClassName against the application package.
     */
    public static final String  INTENT_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE = "AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE";
    public static final String INTENT_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED = "AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED";
    /**
     * Holds the name of an extra, not its value. The forwarded intent gets an extra with that name
     * set to true.
     */
    public static final String INTENT_EXTRA__EXTRA_FLAG_FOR_FORWARDING = "AGEGATE_EXTRA__EXTRA_FLAG_FOR_FORWARDING";
    private AgeGateBoss ageGateBoss;
    public static boolean wasJustReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age_gate_screen);

        ageGateBoss = new AgeGateBoss(this);

        isBackButtonLocked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gate runs from onResume, so every resume builds a fresh UI controller and restarts
        // from the stored date. Both callbacks call finish, so this screen does not stay on the
        // back stack once the gate ends.
        ageGateBoss.maybeShowAndThenRun(new AgeGateBoss.OnAgeGateResult() {

            @Override
            public void onGatePassed() {
                launchTargetActivity();
                finish();
            }

            @Override
            public void onGateCancelled() {
                maybeLaunchOnCancelledActivity();
                finish();
            }});
    }

    private void maybeLaunchOnCancelledActivity() {
        String activityToForwardTo = getIntent().getStringExtra(INTENT_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED);
        if (activityToForwardTo != null) {
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), activityToForwardTo);
            startActivity(intent);
        }
    }

    private void launchTargetActivity() {
        String activityToForwardTo = getIntent().getStringExtra(INTENT_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE);
        if (activityToForwardTo != null) {
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), activityToForwardTo);
            String extraFlag = getIntent().getStringExtra(INTENT_EXTRA__EXTRA_FLAG_FOR_FORWARDING);
            if (extraFlag != null) {
                intent.putExtra(extraFlag, true);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The UI handles the back press first, either leaving the confirmation page or closing an
        // open picker. Only if it declines does the activity finish and then start the
        // cancellation target, if one was given.
        boolean backWasHandled = ageGateBoss.onBackPressed();
        if (!backWasHandled) {
            super.onBackPressed();
            maybeLaunchOnCancelledActivity();
        }
    }

    /**
     * toIfCancelled only matters when the gate is shown. With a stored date, the target starts
     * directly, receives the after-gate extra as well, and gets extraToSet as a true boolean, just
     * as launchTargetActivity would set it.
     */
    public static void launchAndThenLaunchWithExtra(Activity from, Class<? extends Activity> to, String extraToSet, Class<? extends Activity> toIfCancelled) {
        AgeChecker ageChecker = new AgeChecker(from);
        if (ageChecker.isAgeNotEnteredYet()) {
            Intent intent = new Intent(from, AgeGateActivity.class);
            intent.putExtra(
                    INTENT_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE,
                    to.getName());
            if (toIfCancelled != null) {
                intent.putExtra(
                        INTENT_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED,
                        toIfCancelled.getName());
            }
            if (extraToSet != null) {
                intent.putExtra(
                        INTENT_EXTRA__EXTRA_FLAG_FOR_FORWARDING,
                        extraToSet);
            }
            from.startActivity(intent);
        } else {
            Intent intent = new Intent(from, to);
            intent.putExtra(
                    INTENT_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE,
                    to.getName());
            if (extraToSet != null) {
                intent.putExtra(extraToSet, true);
            }
            from.startActivity(intent);
        }
    }

    public static void launchAndThenLaunch(Activity from, Class<? extends Activity> to, Class<? extends Activity> toIfCancelled) {
        launchAndThenLaunchWithExtra(from, to, null, toIfCancelled);
    }
}
