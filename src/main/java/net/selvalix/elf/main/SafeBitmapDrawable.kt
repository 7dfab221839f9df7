package net.selvalix.elf.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

/**
 * Skips drawing once its bitmap was recycled, so freed screens don't crash on a late draw.
 */
class SafeBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {
    override fun draw(canvas: Canvas) {
        if (bitmap?.isRecycled == true) return
        super.draw(canvas)
    }
}
