/*
 * Plain holder of the bitmap, user code and share kind that ImageSharer.uploadImage uploads.
 */
package net.selvalix.sharing;

import android.graphics.Bitmap;

public class ImageUploadBundle {

    public Bitmap bitmap;
    public String usercode;
    public SharingActivity.WhatToShare whatToShare;

}
