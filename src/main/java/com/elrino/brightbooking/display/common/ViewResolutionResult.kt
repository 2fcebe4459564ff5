package com.elrino.brightbooking.display.common

/**
 * Display size in pixels, as reported by the display metrics.
 */
class ViewResolutionResult (
    val width: Int,
    val height: Int
)
