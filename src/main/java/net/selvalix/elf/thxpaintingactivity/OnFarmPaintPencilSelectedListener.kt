/*
 * Declares an empty marker interface with no methods.
 */
package net.selvalix.elf.thxpaintingactivity

interface OnFarmPaintPencilSelectedListener
