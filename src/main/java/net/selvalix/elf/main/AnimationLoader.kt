package net.selvalix.elf.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.AnimationDrawable
import net.selvalix.common.BitmapLoader
import java.io.IOException
import java.util.regex.Pattern
import kotlin.random.Random

class AnimationLoader(
        context: Context, bitmapLoader: BitmapLoader, frameName: String, animationDir: String,
        shouldRandomizeFrameTime: Boolean) {
    /**
     * Frames are cut from one vertical strip image; each gets its own duration, so the animation
     * plays at an uneven pace when randomized.
     */
    public val animatedDrawable = AnimationDrawable()
    private val size: PointF
    public var frameCount: Int = 0;
    public val totalDuration: Long

    init {
        val assets = try {
            context.assets.list(animationDir).toList()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        var stripFrameCount = 0
        var sampleFrameName = ""
        // Matches e.g. "anim_<frameName>_12__a.png", where the 1–3 digit number is the frame count
        // of the strip, not a frame index.
        val regex = Pattern.compile("^anim_" + frameName + "_([0-9]{1,3})__a[.]png")
        // the first marker file found is used; its name carries the frame count
        for (assetName in assets!!) {
            val matcher = regex.matcher(assetName)
            if (matcher.find()) {
                sampleFrameName = assetName
                stripFrameCount = Integer.parseInt(matcher.group(1))
                break
            }
        }
        // A directory without a marker file leaves stripFrameCount at 0, so it is rejected below like a
        // single frame.
        frameCount = stripFrameCount
        if (frameCount < 2) {
            // if there's only 1 frame, we don't have an animation.
            // if there are no frames, we don't have anything at all.
            throw RuntimeException("Not at least two frames found: " + frameName + " directory=" + animationDir)
        }
        // The "__a" file is only the marker; the strip itself is the same name without "__a", e.g.
        // "anim_x_4.png".
        val sample = bitmapLoader.getBitmapFromAsset(animationDir + "/" + sampleFrameName.replace("__a.png", ".png"))!!
        // Frame height is strip height over frame count, e.g. 400 px tall with 4 frames gives 100
        // px per frame. It is a float, so uneven splits keep a fraction.
        size = PointF(sample.width.toFloat(), (sample.height.toFloat() / frameCount.toFloat()));
        var totalDuration = 0L;
        for (i in 0..frameCount - 1) {
            // The top edge is rounded per frame, e.g. a 100 px strip of 3 frames starts frames at
            // 0, 33 and 67, each 33 px tall.
            val frame = Bitmap.createBitmap(
                    sample, 0, Math.round(i.toFloat() * size.y), size.x.toInt(), size.y.toInt(), null, false)
            val frameAsBitmapDrawable = SafeBitmapDrawable(frame)
            // With randomizing on, each frame lasts 50–150 ms instead of the fixed 100 ms.
            val frameTime = DEFAULT_FRAME_DURATION *
                    (if (shouldRandomizeFrameTime) Random.nextDouble(1 - 0.5, 1 + .5) else 1.0)
            animatedDrawable.addFrame(frameAsBitmapDrawable, frameTime.toInt())
            // Summed after truncation, so the total matches the int durations given to addFrame.
            totalDuration += frameTime.toLong()
        }
        this.totalDuration = totalDuration
        // The sample is only recycled after every frame has been cut from it.
        sample.recycle()
        System.gc()
    }

    public fun getAnimationFrameSize(): Point {
        // Truncates, so a 33.33 px frame height is reported as 33.
        return Point(size.x.toInt(), size.y.toInt())
    }
}
