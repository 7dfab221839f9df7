/*
 * Loads images from the app's assets, scales them to the display density, and tracks plain decodes
 * so that freeAllBitmaps can recycle them in one pass. For a .png name, getBitmapFromAsset first
 * tries to build the image from a "<base>__rgb.jpg" colour file and a "<base>__a.png" alpha file
 * in the same folder, joining them through a mask and a shader. If that fails, it decodes the
 * named file itself. All calls share one Options object, whose config each load resets and then
 * changes by file name and decode kind. After freeAllBitmaps the list is null and every later
 * getBitmapFromAsset call throws.
 */
package net.selvalix.common

import android.app.Activity
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.ImageView
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import net.selvalix.elf.main.AppGlobalFlags

/**
 * A class that houses a number of methods relating to loading, managing and recycling bitmaps.
 */
class BitmapLoader(activity: Activity, scaleFactor: Float) {
    private val assetManager : AssetManager
    /**
     * ALPHA_8 mask from the last mixed load, reused by the next one of equal width and height, so
     * each conversion overwrites the previous mask.
     */
    private var lastMaskBitmap: Bitmap? = null
    private val alphaPaint: Paint
    private val options: BitmapFactory.Options
    var allLoadedBitmaps: MutableList<Bitmap>?

    init {
        assetManager = activity.assets
        var scaleFactorFinal = scaleFactor
        // Low-res assets are scaled up a further 1.6 times on top of the caller's factor.
        if (AppGlobalFlags.currentAssetSize == AppGlobalFlags.AssetSize.LOWRES) {
            scaleFactorFinal *= 1.60f
        }
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val densityDpi = displayMetrics.densityDpi
        options = BitmapFactory.Options()
        // BitmapFactory scales by inTargetDensity / inDensity, so at 480 dpi with factor 1.6,
        // inDensity is 300 and bitmaps come out 1.6 times their file size; the division truncates
        // to an integer.
        options.inDensity = (densityDpi / scaleFactorFinal).toInt()
        options.inTargetDensity = densityDpi
        options.inScaled = true
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        allLoadedBitmaps = ArrayList()

        // Prepare alpha paint
        alphaPaint = Paint()
        // The matrix zeroes red, green and blue and sets the output alpha to the source's red
        // channel, so a grey alpha PNG becomes coverage.
        alphaPaint.colorFilter =
            ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 1f,
                0f, 0f, 0f, 0f)))
    }

    /**
     * The copy returned here is not added to allLoadedBitmaps, and convert recycles the decoded
     * original.
     */
    fun getMutableBitmapFromAsset(imageFileName: String): Bitmap? {
        // Decoded bitmaps are immutable; those are copied so that a Canvas can draw on them.
        return getBitmapFromAsset(imageFileName).let { if (it.isMutable) it else convert(it, false, true, it.config) }
    }

    fun getBitmapFromAsset(fileName: String): Bitmap {
        if (allLoadedBitmaps == null) {
            throw IllegalStateException("Unable to get bitmap for filename = '$fileName'.")
        }
        // The lowercase name is only used for the extension test; the file is still opened with
        // the original case.
        val fileNameLowerCase = fileName.lowercase(Locale.US)
        var bitmap: Bitmap? = null
        val isPng = fileNameLowerCase.endsWith(".png")

        // Resets the config, because an earlier call may have left it at RGB_565 or ARGB_4444.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        overrideBitmapQualityForSomeBitmaps(fileName)

        // Try loading mixed component bitmap, return it if succeeded
        if (isPng) {
            // Mixed bitmaps are not added to allLoadedBitmaps, so freeAllBitmaps does not recycle
            // them. Without its pair files the plain PNG is loaded below.
            bitmap = try { tryToLoadMixedBitmap(fileName) } catch (e: RuntimeException) { null }
        }
        if (bitmap != null) return bitmap

        val newBitmap = loadBitmap(fileName, isPng, false)
        allLoadedBitmaps!!.add(newBitmap)
        return newBitmap
    }

    /**
     * The stream is closed by use once decoding ends; a failure to open becomes a
     * RuntimeException, which getBitmapFromAsset catches on the mixed path.
     */
    private fun loadBitmap(fileName: String, isPng: Boolean, isAlpha: Boolean): Bitmap {
        val `is`: InputStream = try {
            getInputStreamForImageFile(fileName)
        } catch (e: IOException) {
            if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) e.printStackTrace()
            throw RuntimeException("Error opening bitmap: $fileName")
        }
        return `is`.use { tryLoadingBitmapWithMultipleTries(isPng, it, isAlpha) }
    }

    /**
     * Makes up to three decode attempts, requesting a GC, waiting 50 ms and rewinding the asset
     * stream before each retry. A third OutOfMemoryError becomes a RuntimeException.
     */
    private fun tryLoadingBitmapWithMultipleTries(isPng: Boolean, `is`: InputStream, isAlpha: Boolean): Bitmap {
        var newBitmap: Bitmap
        try {
            newBitmap = tryLoading(isPng, `is`, isAlpha)
        } catch (firstError: OutOfMemoryError) {
            try {
                System.gc()
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                `is`.reset()
                newBitmap = tryLoading(isPng, `is`, isAlpha)
            } catch (secondError: OutOfMemoryError) {
                try {
                    System.gc()
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    `is`.reset()
                    newBitmap = tryLoading(isPng, `is`, isAlpha)
                } catch (outOfMemoryError: OutOfMemoryError) {
                    throw RuntimeException("gave up trying to load bitmap")
                }
            }
        }
        return newBitmap
    }

    /**
     * For "img/day01/tree.png", path is "img/day01" and the files are "tree__rgb.jpg" and
     * "tree__a.png". A name without '/' gives split -1, so substring(0, -1) throws, and the caller
     * falls back to a plain load.
     */
    private fun tryToLoadMixedBitmap(fileName: String): Bitmap? {
        val split = TextUtils.lastIndexOf(fileName, '/')
        var baseName = fileName.substring(split + 1)
        val path = fileName.substring(0, split)
        baseName = baseName.substring(0, baseName.length - 4)
        val rgbJpg = "${baseName}__rgb.jpg"
        val aPng = "${baseName}__a.png"
        return getMixedBitmap(path, rgbJpg, aPng)
    }

    private fun convertToAlphaMask(bitmap: Bitmap): Bitmap {
        val maskBitmap: Bitmap
        val lastMaskBitmapInternal = lastMaskBitmap
        if (lastMaskBitmapInternal == null || lastMaskBitmapInternal.height != bitmap.height
            || lastMaskBitmapInternal.width != bitmap.width
        ) {
            maskBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ALPHA_8)
            lastMaskBitmap = maskBitmap
        } else {
            // reuse
            maskBitmap = lastMaskBitmapInternal
            // Clears the reused mask, because drawing only adds over the old content.
            maskBitmap.eraseColor(Color.TRANSPARENT)
        }
        val canvas = Canvas(maskBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, alphaPaint)
        return maskBitmap
    }

    /**
     * The colour file decodes as RGB_565 because it is not PNG, and the alpha file as ARGB_8888.
     * Drawing the ALPHA_8 mask with a shader paint gives each pixel the JPEG's colour and the
     * mask's alpha.
     */
    private fun getMixedBitmap(path: String, flatJpgFileName: String, alphaFileName: String): Bitmap {
        val rgb = loadBitmap("$path/$flatJpgFileName", false, false)
        val alphaBitmap = loadBitmap("$path/$alphaFileName", true, true)
        val mask = convertToAlphaMask(alphaBitmap)
        // The result takes the JPEG's size; the CLAMP shader repeats edge pixels wherever the mask
        // reaches beyond it.
        val result = Bitmap.createBitmap(rgb.width, rgb.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val shader = createShader(rgb)
        val paint = Paint()
        paint.shader = shader
        canvas.drawBitmap(mask, 0f, 0f, paint)
        return result
    }

    @Throws(IOException::class)
    fun getInputStreamForImageFile(fileName: String): InputStream {
        return assetManager.open(fileName)
    }

    /**
     * Overrides bitmap quality for some bitmaps.
     *
     * Scratch layers are loaded as ARGB_8888, day01 animations as ARGB_4444.
     */
    private fun overrideBitmapQualityForSomeBitmaps(fileName: String) {
        if (fileName.contains("/SCRATCHABLES/")) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
        } else if (fileName.contains("/day01/anim")) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444
        }
    }

    /**
     * The order matters: the !isPng check runs last, so a JPEG always decodes as RGB_565,
     * overriding any per-file choice. The change stays in the shared options until the next
     * getBitmapFromAsset call resets it.
     */
    fun tryLoading(isPng: Boolean, `is`: InputStream, isAlpha: Boolean): Bitmap {
        if (isAlpha) options.inPreferredConfig = Bitmap.Config.ARGB_8888
        if (!isPng) options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeStream(`is`, null, options)
                ?: throw IllegalStateException("Unable to load bitmap")
    }

    /**
     * A second call does nothing, since the list is already null.
     */
    fun freeAllBitmaps() {
        allLoadedBitmaps?.let {
            for (b in it) {
                b.recycle()
            }
            it.clear()
            allLoadedBitmaps = null
        }
    }

    companion object {
        private fun createShader(b: Bitmap): Shader {
            return BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }

        /**
         * A copy is made only when isPng or isMutable is true; the input is then recycled and must
         * not be used again. Otherwise the same object is returned.
         */
        fun convert(bitmap: Bitmap, isPng: Boolean, isMutable: Boolean, config: Bitmap.Config): Bitmap {
            var result = bitmap
            if (isPng || isMutable) {
                val copy = result.copy(config, isMutable)
                result.recycle()
                result = copy
            }
            return result
        }

        /**
         * Visits only direct children, without going into nested ViewGroups; it cancels ImageView
         * animations and drops their drawables without recycling any bitmap.
         */
        fun releaseAllDrawables(viewGroup: ViewGroup) {
            var i = 0
            val childCount = viewGroup.childCount
            while (i < childCount) {
                val v = viewGroup.getChildAt(i++)
                if (v is ImageView) {
                    val animation = v.animation
                    if (animation != null) {
                        animation.cancel()
                        v.clearAnimation()
                        v.animation = null
                    }
                    v.setImageDrawable(null)
                }
            }
        }
    }
}
