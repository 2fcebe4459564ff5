/*
 * Groups a widget's scaling, duration and animation settings. All of them are read-only once
 * constructed.
 */
package com.elrino.view.models.slide

import com.elrino.signagePlayerService.DurationMode
import com.elrino.signagePlayerService.scaling.ScalingMode

class SlideFormWidgetConfiguration(
    val scalingMode: ScalingMode,
    val durationMode: DurationMode,
    val durationModeFixedTime: Float,
    val animationIn: String,
    val animationOut: String
)
