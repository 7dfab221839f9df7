/*
 * Declares hooks for a painting-screen plugin: receiving named animations, preparing views with
 * buckets and commands, reacting to each created ImageView, and touch end.
 */
package net.selvalix.elf.thxpaintingactivity

import android.widget.ImageView

import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image

interface ThxPaintPlugin {

    fun setAnimations(animations: Map<String, ViewAndAnimation>)
    fun prepareViews(pencils: PaintBuckets, pluginCommands: PluginCommands)
    fun onImageViewCreated(image: Image, imageView: ImageView)
    fun onTouchEnded()
}
