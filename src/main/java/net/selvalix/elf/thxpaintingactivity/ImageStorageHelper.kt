/*
 * Saves bitmaps as PNG files in the app's private internal storage and reads them back by file
 * name. Loading checks the file list first, so a missing file returns null without an exception. A
 * decoding failure is printed and also returns null.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

object ImageStorageHelper {
    @JvmStatic
    fun loadBitmap(context: Context, filename: String): Bitmap? {
        var bitmap: Bitmap? = null
        val files = context.fileList();
        if (files.contains(filename)) {
            try {
                bitmap = context.openFileInput(filename).use { BitmapFactory.decodeStream(it) }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    @JvmStatic
    fun storeBitmapInInternalStorage(context: Context, bitmap: Bitmap?, fileName: String?) {
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        try {
            // PNG is lossless, so the quality value of 100 has no effect, and MODE_PRIVATE
            // replaces any existing file with the same name.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getFileList(context: Context): Array<String> {
        return context.fileList()
    }
}
