/*
 * Returns a random Int from min inclusive to max exclusive.
 */
package com.elrino.view.helpers

import kotlin.random.Random

object NumberHelper {
    fun randomBetween(min: Int, max: Int): Int {
        return Random.Default.nextInt(min, max)
    }
}
