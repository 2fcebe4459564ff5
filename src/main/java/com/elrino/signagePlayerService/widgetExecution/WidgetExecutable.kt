/*
 * Bundles what one widget run carries: HTML, CSS and JavaScript sources, optional organisation
 * style CSS, scaling and duration modes, animations, parameters, libraries, data, data source
 * settings, size and events. The properties cannot be reassigned, but parameters, libraries and
 * events are mutable java.util collections whose contents can still change after construction.
 */
package com.elrino.signagePlayerService.widgetExecution

import com.elrino.signagePlayerService.DurationMode
import com.elrino.signagePlayerService.LayerPlayerPageFrameMode
import com.elrino.signagePlayerService.Library
import com.elrino.signagePlayerService.SlideEvent
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResultCacheParsed
import com.elrino.signagePlayerService.scaling.ScalingMode

import java.util.ArrayList
import java.util.HashMap

/**
 * durationModeFixedTime is a non-null Float even when durationMode is null; data, dataIteration,
 * dataSourceCache and defaultWidget may each be null.
 */
class WidgetExecutable(

    val layerPlayerPageFrameMode: LayerPlayerPageFrameMode,

    val htmlSource: String,
    val cssSource: String,
    val javascriptSource: String,
    val organisationStyleCssSource: String?,

    val scalingMode: ScalingMode?,

    val durationMode: DurationMode?,
    val durationModeFixedTime: Float,

    val animationIn: String,
    val animationOut: String,

    val parameters: HashMap<String, Any?>,
    val libraries: ArrayList<Library>,

    val data: Any?,
    val dataIteration: Any?,
    val dataSource: WidgetExecutableDataSource,
    val dataSourceCache: DataSourceExecutionResultCacheParsed?,

    val width: Int,
    val height: Int,

    val events: ArrayList<SlideEvent>,

    val defaultWidget: DefaultWidgetData?,

    )
