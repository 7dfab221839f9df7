/*
 * Wraps one bucket image view as a toggle: each click flips it between inactive and active. When
 * inactive, the view shows the image named after the bucket, and when active it shows that name
 * with an "_active" suffix. Activation notifies the listener before the image is swapped, which
 * lets the listener deactivate the bucket that was active before.
 */
package net.selvalix.elf.thxpaintingactivity

import android.graphics.drawable.Drawable
import android.view.View
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.svg.Image

class PaintBucket(
    val imageView: StatefulImageView,
    private val image: Image,
    var color: Int,
    private val onPencilActivatedListener: OnThxPaintActivatedListener
) : View.OnClickListener {
    enum class State {
        ACTIVE, INACTIVE
    }

    val normalDrawable: Drawable
    private var state: State
    override fun onClick(v: View) {
        if (state == State.INACTIVE) {
            setState(State.ACTIVE)
        } else if (state == State.ACTIVE) {
            setState(State.INACTIVE)
        }
    }

    fun setState(state: State) {
        this.state = state
        if (state == State.INACTIVE) {
            imageView.showImageForState(image.filenameWithoutExtension)
        } else if (this.state == State.ACTIVE) {
            // This runs on every activation, including setState(ACTIVE) called from code, so the
            // listener also hears about the initial selection; deactivation is not reported.
            onPencilActivatedListener.OnPencilActivated(this)
            imageView.showImageForState(image.filenameWithoutExtension + "_active")
        }
    }

    fun isMagicPen():Boolean {
        return color == MAGIC_COLOR
    }


    init {
        // The drawable is captured once at construction, before any state image has been shown.
        normalDrawable = imageView.drawable
        state = State.INACTIVE
        imageView.setOnClickListener(this)
    }

    interface OnThxPaintActivatedListener {
        fun OnPencilActivated(pencil: PaintBucket?)
    }

    companion object {
        const val MAGIC_COLOR = 0xdeadbeef.toInt() // 0xDEADBEEF
    }
}
