/*
 * Gives a FourItems constant's zero-based declaration position, used as a slot index.
 */
package net.selvalix.elf.newagegate

fun FourItems.toIntIndex() = FourItems.values().indexOf(this)
