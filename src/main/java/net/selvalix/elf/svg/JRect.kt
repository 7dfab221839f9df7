/*
 * Holds a named, colored rectangle from the scene, kept as position and size.
 */
package net.selvalix.elf.svg

import android.graphics.Point
import android.graphics.Rect

class JRect(val id: String, x: Int, y: Int, w: Int, h: Int, val color:Int) {
    val position: Point = Point(x,y)
    val size: Point = Point(w,h)

    /**
     * Adds size to position to get the right and bottom edges.
     */
    fun getRect(): Rect{return Rect(position.x, position.y, position.x + size.x, position.y + size.y)}
}
