/*
 * Returns a uniform random Int from an IntRange, both ends included.
 */
@file:JvmName("SplashViewModelKt")

package selvalix.common.ui.viewmodel

import java.util.Random

import kotlin.ranges.IntRange

fun IntRange.random(): Int {
    val rand: Random = Random()
    // For 2..5 the bound is 5+1-2=4, so nextInt gives 0..3, which is shifted to 2..5.
    return rand.nextInt(endInclusive + 1 - start) + start
}
