/*
 * Uploads a bitmap to an image host in two blocking HTTP steps and returns the short code the host
 * assigns. A GET to an init endpoint returns JSON with an upload URL. The bitmap is then redrawn
 * 512 px wide on white, JPEG-compressed and POSTed as multipart form data to that URL, and the
 * short code is read from the JSON reply. Failures in the upload step become
 * ImageShareUploadException carrying an UploadError. The public entry point turns those, and a
 * missing upload URL, into a null result.
 */
package net.selvalix.sharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUploader {
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    private static final float IMAGE_WIDTH = 512.0f;

    /**
     * The init URL is built from imageHost() plus a fixed action path, so neither parameter
     * changes the result.
     */
    private static String URL_TO_GET_UPLOAD_URL(String usercode, SharingActivity.WhatToShare whatToShare) {
        String actionName = "elf_thanksgiving";

        return imageHost() + "/upload/init/" + actionName;
    }

    public static String getSharingUrl(String shortCode) {
        // Pairs with the short code from uploadTheImage to form the link that is shared.
        return imageHost() + "/" + shortCode;
    }

    /** The image host; the system property imagehost.url points it elsewhere, e.g. at a local stand-in. */
    private static String imageHost() {
        return System.getProperty("imagehost.url", "http://share.imagehost.example");
    }


    /**
     * Uses the blocking OkHttpClient, so this must be called from a background thread.
     * Returns null if the upload could not be completed.
     */
    public ImageSharer.SharedImageInfo uploadTheImage(ImageUploadBundle bundle) {
        // This is null when the GET fails, returns a non-success status or its JSON cannot be
        // parsed; that case skips the upload and yields null.
        ImageSharer.UploadUrlResponse uploadInfo = getUploadUrl(bundle.usercode, bundle.whatToShare);

        ImageSharer.SharedImageInfo sharedInfo = new ImageSharer.SharedImageInfo();

        if(uploadInfo == null) {
            sharedInfo = null;
        }
        else {
            try {
                // The result is never null here, because extractShortCodeOrFail throws instead of
                // returning null.
                ImageSharer.OnUploadCompleteResponse uploadedImageInfo = uploadTheImage(uploadInfo.upload_url, bundle.bitmap);
                sharedInfo.shortCode = uploadedImageInfo.short_code;
            }
            catch (ImageShareUploadException e) {
                e.printStackTrace();
                sharedInfo = null;
            }
        }
        return sharedInfo;
    }

    private ImageSharer.OnUploadCompleteResponse uploadTheImage(String upload_url, Bitmap bitmap) {
        Bitmap scaledBitmap;


        try {
            // A bitmap recycled before drawing is reported as ALREADY_RECYCLED rather than as a
            // generic upload failure.
            scaledBitmap = scaleBitmap(bitmap, IMAGE_WIDTH);
        }
        catch(BitmapWasAlreadyRecycledException e) {
            e.printStackTrace();
            throw new ImageShareUploadException(ImageSharer.UploadError.ALREADY_RECYCLED);
        }

        try {
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            // JPEG has no alpha channel, so transparent areas come out white from the eraseColor
            // fill in scaleBitmap rather than black.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 98, byteOS);


            OkHttpClient client = new OkHttpClient();

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("file", "file", RequestBody.create(MEDIA_TYPE_JPG, byteOS.toByteArray()))
                    .addFormDataPart("submit", "farm_image")
                    .build();

            Request request = new Request.Builder()
                    .url(upload_url)
                    .post(requestBody)
                    .build();


            Response response = client.newCall(request).execute();

            // The body is closed before throwing so the connection is released; the IOException
            // lands in the generic catch as UPLOAD_FAILED.
            if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }

            String resultString = response.body().string();

            return extractShortCodeOrFail(resultString);

        } catch (ImageShareUploadException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ImageShareUploadException(ImageSharer.UploadError.UPLOAD_FAILED);
        }
    }


    private ImageSharer.OnUploadCompleteResponse extractShortCodeOrFail(String resultJsonString) {
        if(resultJsonString == null) throw new ImageShareUploadException(ImageSharer.UploadError.UNKNOWN_FAILURE);

        try {
            Gson gson = new Gson();
            ImageSharer.OnUploadCompleteResponse responseObj = gson.fromJson(resultJsonString, ImageSharer.OnUploadCompleteResponse.class);
            // A reply that parses to null, or to an object without short_code, is treated as a
            // failure.
            if(responseObj == null || responseObj.short_code == null) throw new ImageShareUploadException(ImageSharer.UploadError.UNKNOWN_FAILURE);
            return responseObj;
        }
        catch(Exception e){
            e.printStackTrace();
            throw new ImageShareUploadException(ImageSharer.UploadError.UNKNOWN_FAILURE);
        }
    }


    private Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth) {
        // For example, a 1024x768 source gives (512 / 1024) * 768 = 384, so the target is 512x384
        // and the aspect ratio is kept.
        float scaledHeight = (newWidth / bitmapToScale.getWidth()) * bitmapToScale.getHeight();

        Bitmap scaledBitmap = Bitmap.createBitmap((int) IMAGE_WIDTH,
                                                 (int) scaledHeight,
                                                 Bitmap.Config.ARGB_8888);

        // The white fill is the background for any transparent pixels drawn over it.
        scaledBitmap.eraseColor(Color.WHITE);

        // FILTER_BITMAP_FLAG gives bilinear filtering when the source is scaled to dest.
        Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG );

        Canvas canvas = new Canvas(scaledBitmap);

        Rect src = new Rect(0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight());
        RectF dest = new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

        // SharingActivity recycles the bitmap under the same lock, so it cannot be recycled mid-draw.
        synchronized (bitmapToScale) {
            // The check must be inside the lock; checking before taking it would leave a gap in
            // which the bitmap could be recycled.
            if(bitmapToScale.isRecycled()) throw new BitmapWasAlreadyRecycledException();

            canvas.drawBitmap(bitmapToScale, src, dest, paint);
        }

        return scaledBitmap;
    }

    private ImageSharer.UploadUrlResponse getUploadUrl(String userCode, SharingActivity.WhatToShare whatToShare) {
        // String.valueOf turns a null user code into the text "null" instead of throwing.
        String response = httpGet(URL_TO_GET_UPLOAD_URL(String.valueOf(userCode), whatToShare));
        if(response != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(response, ImageSharer.UploadUrlResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the body text, or null on an IOException or a non-success status; other exceptions
     * propagate.
     */
    private String httpGet(String url) {
        String response = null;

        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response resp = client.newCall(request).execute();
            if (!resp.isSuccessful()) { resp.body().close(); throw new IOException("Unexpected code " + resp); }

            response = resp.body().string();
        }
        catch(IOException e) {
            e.printStackTrace();
        }


        return response;
    }
}
