/*
 * Runs one image upload at a time off the main thread and reports the outcome through caller
 * callbacks. uploadImage first checks connectivity and, when offline, reports IS_OFFLINE at once
 * without starting a task. Otherwise it wraps the caller's Callbacks in an ImageUploadCallback and
 * starts an ImageUploadTask. That task's background step hands the bundle to ImageUploader, and
 * its main-thread completion maps a non-null SharedImageInfo to success and null to
 * UNKNOWN_FAILURE. The uploadTask field marks the upload in flight and is cleared when either
 * wrapped callback fires.
 */
package net.selvalix.sharing;

import android.app.Activity;
import android.os.AsyncTask;

import net.selvalix.common.NetworkUtils;

public class ImageSharer {

    private Activity activity;
    private ImageUploadTask uploadTask;

    public ImageSharer(Activity activity) {
        this.activity = activity;
    }

    public static interface Callbacks {
        public void onSuccess(SharedImageInfo info);
        public void onFailure(UploadError error);
    }

    public static enum UploadError {
        IS_OFFLINE, CAN_NOT_CONNECT, UNKNOWN_FAILURE, COULD_NOT_UPLOAD_FILE_INFO, UPLOAD_FAILED, ALREADY_RECYCLED;
    }

    public void uploadImage(final ImageUploadBundle bundle, final Callbacks callbacks) {
        if (!NetworkUtils.isDeviceOnline(activity)) {
            callbacks.onFailure(UploadError.IS_OFFLINE);
            return;
        }
        // One upload per instance: the field is cleared only inside the completion callbacks, so a
        // second call before they fire throws.
        if (uploadTask != null) {
            throw new RuntimeException("Already uploading!");
        }
        uploadTask = new ImageUploadTask(new ImageUploadCallback() {

            @Override
            public void onUploadSuccess(SharedImageInfo result) {
                callbacks.onSuccess(result);
                uploadTask = null;
            }

            @Override
            public void onUploadFailed() {
                callbacks.onFailure(UploadError.UNKNOWN_FAILURE);
                uploadTask = null;
            }
        });
        uploadTask.execute(bundle);
    }

    public void abort() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    public static class UploadUrlResponse {
        public String upload_url;
        public String image_uuid;
    }

    public static class VerifyInfoPostBody {
        public String usercode;
    }

    public static class OnUploadCompleteResponse {
        public String result;
        public String short_code;
    }

    public static class SharedImageInfo {
        public String shortCode;
    }

    public static interface ImageUploadCallback {
        public void onUploadSuccess(SharedImageInfo result);
        public void onUploadFailed();
    }

    public class ImageUploadTask extends AsyncTask<ImageUploadBundle, Void, SharedImageInfo> {

        private final ImageUploadCallback resultReturner;

        public ImageUploadTask(ImageUploadCallback resultReturner) {
            super();
            this.resultReturner = resultReturner;
        }

        @Override
        protected SharedImageInfo doInBackground(ImageUploadBundle... params) {
            SharedImageInfo imageInfo = null;
            // Exactly one bundle is expected; zero or several leave the result null, which
            // onPostExecute reports as a failure.
            if (params != null && params.length == 1) {
                ImageUploadBundle bundle = params[0];
                imageInfo = new ImageUploader().uploadTheImage(bundle);
            }
            return imageInfo;
        }

        @Override
        protected void onPostExecute(SharedImageInfo result) {
            // Runs on the main thread; a null result carries no detail, so every failure reaches
            // the caller as UNKNOWN_FAILURE.
            if (result != null) {
                resultReturner.onUploadSuccess(result);
            }
            else {
                resultReturner.onUploadFailed();
            }
        }

    }

}
