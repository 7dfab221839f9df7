/*
 * Declares the base frame duration, in milliseconds, for frame animations.
 */
@file:JvmName("AnimationLoaderKt")

package net.selvalix.elf.main

public const val DEFAULT_FRAME_DURATION = 100.0
