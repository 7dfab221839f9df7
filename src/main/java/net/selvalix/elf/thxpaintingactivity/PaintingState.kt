/*
 * Declares an enum class with no constants, so it has no values.
 */
package net.selvalix.elf.thxpaintingactivity

enum class PaintingState
