/*
 * Tracks one flame image that starts hidden and lights after repeated heating. Each heatUp call on
 * an unlit flame raises a counter, and resetHeat sets it back to zero. Once the counter passes 5,
 * the view is shown and its animation loops.
 */
package net.selvalix.elf.tannenbaumactivity

import android.view.View
import android.widget.ImageView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image

class Flamme(val imageView: ImageView, val image: Image, private val anim: ViewAndAnimation) {

    private var heat = 0
    var isLit = false
        private set

    init {
        imageView.visibility = View.INVISIBLE
    }

    private fun lightIt() {
        if(!isLit) {
            isLit = true
            imageView.visibility = View.VISIBLE
            anim.playInLoop(30)
        }
    }

    fun resetHeat() {
        heat = 0
    }

    fun heatUp(): Boolean {
        if(!isLit) {
            // Because the count must exceed 5, the flame lights on the sixth call since the last
            // reset. Every later call returns false.
            heat++
            if(heat > 5 ) {
                lightIt()
                return true
            }
        }
        return false
    }
}
