/*
 * Declares the xlink namespace URI as a constant visible only in this file.
 */
package net.selvalix.elf.svg

private const val XLINK = "http://www.w3.org/1999/xlink"
