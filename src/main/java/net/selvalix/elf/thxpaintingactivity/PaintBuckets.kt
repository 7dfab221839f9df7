/*
 * Builds one PaintBucket for each image in the parsed BUCKETS layer, keyed by file name without
 * extension, and keeps at most one of them active. Every bucket reports its activation here; this
 * object then deactivates the previous bucket and forwards the new color to the
 * OnBucketSelectedListener. The constructor does all of this work, so the map is filled and the
 * first bucket is selected by the time it returns.
 */
package net.selvalix.elf.thxpaintingactivity

import android.graphics.Color
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.svg.Image

class PaintBuckets(
    layerParser: ThxPaintSvgFileParser,
    screenHelper: ScreenHelper,
    listener: OnBucketSelectedListener
) : PaintBucket.OnThxPaintActivatedListener {

    val pencilsMap : MutableMap<String,PaintBucket>
    private val listener : OnBucketSelectedListener

    var currentlySelectedPencil: PaintBucket? = null

    interface OnBucketSelectedListener {
        fun OnPencilSelected(color: Int)
    }

    fun createBucketImages(layersParser: ThxPaintSvgFileParser, screenHelper: ScreenHelper) {
        val paintBucketImages =
            layersParser.getLayerImages(ThxPaintSvgFileParser.ThxPaintLayers.BUCKETS)
        val paintBucketsSorted = ArrayList<Image>()
        paintBucketsSorted.addAll(paintBucketImages.values)
        // Sorting uses Image's natural ordering, which decides which bucket comes first and is
        // activated below.
        paintBucketsSorted.sort()
        var firstPencilFound = false

        for (bucket in paintBucketsSorted) {
            bucket.imageSourceDirectoryOverride = "thx/thxpaint_screens/BUCKETS/"
            val key = bucket.filenameWithoutExtension
            val imageView = screenHelper.addImageView(bucket) as StatefulImageView
            // This looks up the same entry by its own file name. colorHex must be a string that
            // Color.parseColor accepts, such as "#FF0000", or construction throws.
            val img = paintBucketImages.get(bucket.filenameWithoutExtension)
            val hexColor = img!!.colorHex
            val color = Color.parseColor(hexColor)
            val pencil = PaintBucket(imageView, bucket, color, this)
            pencilsMap[key] = pencil
            if (!firstPencilFound) {
                // Activating the first bucket calls OnPencilActivated, so the listener receives
                // its color while this object is still being constructed.
                pencil.setState(PaintBucket.State.ACTIVE)
                firstPencilFound = true
            }
        }
    }

    fun moveThemAllToFront() {
        for(pencil in pencilsMap.values) {
            pencil.imageView.bringToFront()
        }
    }

    /**
     * The previous bucket, unless it is the one activated again, is deactivated before the new
     * color is reported, so only one bucket shows as active.
     */
    override fun OnPencilActivated(pencil: PaintBucket?) {
        if (pencil != null) {
            if (currentlySelectedPencil != null && currentlySelectedPencil !== pencil) {
                currentlySelectedPencil!!.setState(PaintBucket.State.INACTIVE)
            }
            listener.OnPencilSelected(pencil.color)
            currentlySelectedPencil = pencil
        }
    }

    init {
        // pencilsMap and listener must be set before createBucketImages runs, because activating
        // the first bucket calls back into OnPencilActivated, which uses listener.
        pencilsMap = mutableMapOf()
        this.listener = listener
        createBucketImages(layerParser, screenHelper)
    }
}
