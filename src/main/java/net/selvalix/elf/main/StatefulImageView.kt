/*
 * Image view that keeps drawables under string state names and swaps its image by name; a state
 * must be registered with setImageForState before it is shown.
 */
package net.selvalix.elf.main

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView

class StatefulImageView(context: Context) : AppCompatImageView(context) {

    /* key: state */
    private val drawables = HashMap<String, Drawable>();

    fun showImageForState(state: String): StatefulImageView {
        // An unregistered state throws a RuntimeException that names it, and registering a state
        // again replaces its drawable.
        val drawable = drawables.get(state) ?: throw RuntimeException("State drawable not found for state '" + state + "'.");
        setImageDrawable(drawable);
        return this;
    }

    fun setImageForState(state: String, drawable: SafeBitmapDrawable) {
        drawables.put(state, drawable);
    }

    fun getDrawableForState(name: String): BitmapDrawable? {
        return drawables.get(name) as BitmapDrawable?;
    }
}
