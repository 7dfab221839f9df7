/*
 * Screen that shows a saved painting and shares it by email or on Facebook after uploading it. The
 * kind of image comes from the launch intent (see launch and WhatToShare). onResume reloads the
 * bitmap from storage, resets the buttons and warns when offline. shareIt shows a progress
 * indicator for the chosen channel and hands the bitmap and user code to ImageSharer; the returned
 * short code becomes a sharing URL placed in an email or a Facebook sharer link.
 * currentUploadInProgress blocks a second share while one runs, isRunning drops upload successes
 * arriving after onPause, and onStop recycles the bitmap under its own lock.
 */
package net.selvalix.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dancingsquirrel.elf.R;

import net.selvalix.common.NetworkUtils;
import net.selvalix.elf.doorsactivity.Door;
import net.selvalix.elf.main.DoorIntentUtils;
import net.selvalix.elf.main.Settings;
import net.selvalix.elf.menuactivity.Qt;
import net.selvalix.elf.puzzleactivity.DayActivity;
import net.selvalix.elf.thxpaintingactivity.ImageStorageHelper;
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuActivity;
import net.selvalix.privacy.PrivacyPolicyHelper;

public class SharingActivity extends DayActivity {

    /**
     * Loaded in onResume and recycled in onStop, so it is usable only between those; shareIt hands
     * this same instance to the upload.
     */
    private Bitmap cardBitmap;
    private ImageView imageView;
    private View emailButton;
    private View emailProgressContainer;
    private View facebookButtonsContainer;
    private View facebookProgressContainer;

    public enum WhatToShare {
        THANKSGIVING_PAINT("thx2013_paint");

        public final String fileName;

        private WhatToShare(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Stores the constant's name under the enum's class name as key; getFromIntent reads it
         * back with the same key.
         */
        public void attachToIntent(Intent intent) {
            intent.putExtra(WhatToShare.class.getName(), this.name());
        }

        public static WhatToShare getFromIntent(Intent intent) {
            String name = intent.getStringExtra(WhatToShare.class.getName());
            // valueOf throws for a missing extra (null name) or an unknown name; either case
            // becomes a RuntimeException quoting the value, e.g. 'null'.
            try {
                return valueOf(name);
            }
            catch (Exception e) {
                throw new RuntimeException("Could not get whatToShareString: '" + name + "'");
            }
        }
    }

    public enum SharingType {
        FACEBOOK, EMAIL;
    }

    private ImageSharer imageSharer;
    private SharingType currentUploadInProgress;

    private boolean isRunning;
    private WhatToShare whatToShare;
    /**
     * Passed along when the email composer is opened, so onActivityResult can tell that result
     * apart from others.
     */
    public static final int SHARE_BY_EMAIL_REQUEST_CODE = 45645465;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_activity);

        imageView = (ImageView) findViewById(R.id.imageView);


        View privacy__button = findViewById(R.id.privacy__button);
        privacy__button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyHelper(SharingActivity.this).sendUserToPrivacyPolicy();
            }
        });


        View shareOnFacebookButton = findViewById(R.id.share_on_facebook__button);
        shareOnFacebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareIt(SharingType.FACEBOOK);
            }
        });
        emailButton = findViewById(R.id.email__button);
        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareIt(SharingType.EMAIL);
            }
        });

        facebookProgressContainer = findViewById(R.id.facebook__progress_container);
        facebookButtonsContainer = findViewById(R.id.facebook__buttons_container);
        emailProgressContainer = findViewById(R.id.email__progress_container);

        isBackButtonLocked = false;
        // Throws when the intent lacks the share kind, so this screen has to be started through
        // launch.
        whatToShare = WhatToShare.getFromIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume because onStop recycles the bitmap and nulls the field.
        loadAndShowBitmap();
        // Clears any in-progress marker and indicator left from before the pause, e.g. a Facebook
        // share that never called endProgress.
        endProgress();
        isRunning = true;
        // Runs after endProgress, so when offline its hiding of the buttons overrides the restore
        // just above.
        mayBeShowOfflineWarning();
    }

    private void mayBeShowOfflineWarning() {
        if (!NetworkUtils.isDeviceOnline(getApplicationContext())) {
            Qt.alert(this, R.string.sharing__offline);
            emailButton.setVisibility(View.INVISIBLE);
            emailProgressContainer.setVisibility(View.INVISIBLE);
            facebookButtonsContainer.setVisibility(View.INVISIBLE);
            facebookProgressContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void loadAndShowBitmap() {
        cardBitmap = ImageStorageHelper.loadBitmap(this, whatToShare.fileName);
        imageView.setImageBitmap(cardBitmap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a running upload; a success that still arrives is ignored through isRunning.
        if (imageSharer != null) {
            imageSharer.abort();
        }
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (cardBitmap != null) {
            // A running upload draws it under the same lock (ImageUploader.scaleBitmap).
            synchronized (cardBitmap) {
                cardBitmap.recycle();
            }
            // With the field null, shareIt does nothing until onResume loads a fresh copy.
            cardBitmap = null;
        }
    }

    protected void shareIt(final SharingType sharingType) {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Qt.alert(this, R.string.sharing__offline);
        }
        else {
            // Further taps on either button are ignored while a share runs; endProgress clears
            // this marker.
            if (currentUploadInProgress != null) {
                return;
            }
            // Without a loaded bitmap the tap does nothing and no progress is shown.
            if (cardBitmap != null) {
                startProgress(sharingType);
                Settings settings = new Settings(this);
                ImageUploadBundle bundle = new ImageUploadBundle();
                bundle.bitmap = cardBitmap;
                bundle.usercode = settings.getUserCode();
                bundle.whatToShare = whatToShare;
                // A fresh ImageSharer per share, because one instance throws on a second upload
                // while its task field is set.
                imageSharer = new ImageSharer(this);
                imageSharer.uploadImage(bundle, new ImageSharer.Callbacks() {

                    @Override
                    public void onSuccess(ImageSharer.SharedImageInfo result) {
                        // After onPause the result is dropped and the progress indicator stays
                        // until the next onResume calls endProgress.
                        if (!isRunning) {
                            return;
                        }
                        switch (sharingType) {
                            case EMAIL:
                                shareViaEmail(result, whatToShare);
                                break;
                            case FACEBOOK:
                                postToFacebook(result, whatToShare);
                                break;
                            default:
                                break;
                        }
                        imageSharer = null;
                    }

                    @Override
                    public void onFailure(ImageSharer.UploadError result) {
                        // Unlike onSuccess, this runs even when the screen is paused; the specific
                        // UploadError is not shown to the user.
                        Qt.toast(SharingActivity.this, R.string.sharing__error_alert_explanation);
                        endProgress();
                        imageSharer = null;
                    }

                });
            }
        }
    }

    /**
     * Turns the short code into the sharing URL and opens the Facebook sharer with it. On success
     * the progress indicator stays visible; only the no-handler path restores the buttons here.
     */
    private void postToFacebook(ImageSharer.SharedImageInfo result, WhatToShare whatToShare) {
        String url = ImageUploader.getSharingUrl(result.shortCode);
        try {
            net.selvalix.common.PromoUtils.openFacebookSharingScreen(
                    this,
                    net.selvalix.elf.main.PromoUtils.FACEBOOK_SHARER_URL(url));
        }
        catch (ActivityNotFoundException e) {
            // No app opens web links. The user is told, and the buttons come back.
            e.printStackTrace();
            Toast.makeText(this, "No browser found on device.", Toast.LENGTH_LONG).show();
            endProgress();
        }
    }

    /**
     * Records the channel, hides all four views, then shows only that channel's indicator; e.g.
     * EMAIL leaves emailProgressContainer visible and everything else hidden.
     */
    private void startProgress(SharingType sharingType) {
        currentUploadInProgress = sharingType;
        emailButton.setVisibility(View.INVISIBLE);
        emailProgressContainer.setVisibility(View.INVISIBLE);
        facebookButtonsContainer.setVisibility(View.INVISIBLE);
        facebookProgressContainer.setVisibility(View.INVISIBLE);
        if (sharingType == SharingType.EMAIL) {
            emailProgressContainer.setVisibility(View.VISIBLE);
        }
        else if (sharingType == SharingType.FACEBOOK) {
            facebookProgressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of startProgress: clears the in-progress marker, shows both channels' buttons and
     * hides both indicators. Called from onResume, after a failed upload, and after an email
     * share.
     */
    protected void endProgress() {
        currentUploadInProgress = null;
        emailButton.setVisibility(View.VISIBLE);
        emailProgressContainer.setVisibility(View.INVISIBLE);
        facebookButtonsContainer.setVisibility(View.VISIBLE);
        facebookProgressContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the subject and body from string resources, puts the sharing URL into the body and
     * opens an email composer with no preset recipients. Progress ends afterward whether or not an
     * email app was found.
     */
    protected void shareViaEmail(ImageSharer.SharedImageInfo result, WhatToShare whatToShare) {
        emailButton.setVisibility(View.INVISIBLE);
        emailProgressContainer.setVisibility(View.VISIBLE);
        int subject;
        int body;
        // THANKSGIVING_PAINT is the only constant, so only a null share kind reaches the throw.
        if (whatToShare == WhatToShare.THANKSGIVING_PAINT) {
            subject = R.string.sharing__email_subject;
            body = R.string.sharing__email_body;
        }
        else {
            throw new RuntimeException("invalid 'whattoshare':" + whatToShare);
        }
        Resources res = getResources();
        String emailSubject = res.getString(subject);
        String emailBody = res.getString(body);
        String url = ImageUploader.getSharingUrl(result.shortCode);
        // Every '{url}' occurrence in the body is replaced, e.g. 'See {url}' becomes 'See '
        // followed by the URL built from shortCode.
        emailBody = emailBody.replace("{url}", url);
        String send_email = res.getString(R.string.send_email);
        String[] recipients = new String[] {};
        try {
            net.selvalix.common.PromoUtils.sendEmail(
                    this,
                    emailSubject,
                    emailBody,
                    send_email,
                    recipients,
                    SHARE_BY_EMAIL_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show();
        }
        endProgress();
    }

    public static void launch(Activity activity, WhatToShare whatToShare) {
        Intent intent = new Intent(activity, SharingActivity.class);
        // The door id is always the Thanksgiving paint menu, whatever share kind is passed.
        DoorIntentUtils.setDoorIdInIntent(intent, Door.Id.THANKSGIVING_03_PAINT_MENU);
        // onCreate reads this back through getFromIntent and throws if it is absent.
        whatToShare.attachToIntent(intent);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the email request code are passed on.
        if (requestCode == SHARE_BY_EMAIL_REQUEST_CODE) {
            handleEmailResult(resultCode, data);
        }
    }

    private void handleEmailResult(int resultCode, Intent data) {
    }

    @Override
    public void startFadingOut() {
        ThxPaintMenuActivity.launchAfterAgeGate(this);
        finish();
    }
}
