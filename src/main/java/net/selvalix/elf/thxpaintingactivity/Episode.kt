/*
 * Nests an enum of six episode identifiers; declaration order, not numeric suffix, sets each
 * ordinal.
 */
package net.selvalix.elf.thxpaintingactivity

class Episode {
    enum class Id {
    FARMPAINT002,
    FARMPAINT003,
    FARMPAINT004,
    FARMPAINT005,
    FARMPAINT006,
    FARMPAINT001
    }
}
