/*
 * Overlay labels recognised as snowflakes and animated by the snow effect.
 */
package net.selvalix.elf.scratchingactivity

enum class SnowFlake {
    flocke1,
    flocke2,
    flocke3,
    flocke4,
    flocke5,
}
