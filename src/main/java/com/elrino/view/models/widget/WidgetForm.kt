/*
 * Form model for one widget version, combining its sources, layout size, scaling, timing and
 * animations with empty collections and a data source configuration that callers fill in after
 * construction.
 */
package com.elrino.view.models.widget

import com.elrino.signagePlayerService.DurationMode
import com.elrino.signagePlayerService.Library
import com.elrino.signagePlayerService.scaling.ScalingMode
import com.elrino.signagePlayerService.widgetExecution.DefaultWidgetData
import com.elrino.view.models._base.DtoBaseContentVersion

import java.util.ArrayList

/**
 * The id, name, versionId and versionNumber parameters are not properties here; they are passed
 * unchanged to DtoBaseContentVersion.
 */
class WidgetForm(
        id: String,
        name: String,
        versionId: String,
        versionNumber: Int,
        val usedDataSourceVersion: String?,
        val htmlSource: String,
        val cssSource: String,
        val javascriptSource: String,
        val width: Int,
        val height: Int,
        val scalingMode: ScalingMode,
        val durationMode: DurationMode,
        val durationModeFixedTime: Float,
        val animationIn: String,
        val animationOut: String,
        val parameterGroups: Any?,
        val defaultWidget: DefaultWidgetData?
) : DtoBaseContentVersion(
        id,
        name,
        versionId,
        versionNumber
) {
    /**
     * These lists are val, so the reference is fixed but entries can still be added or removed;
     * each starts empty.
     */
    val usedMediaLibraryItems: ArrayList<String> = ArrayList()
    val libraries: ArrayList<Library> = ArrayList()
    val parameters: ArrayList<WidgetFormParameterValue> = ArrayList()
    /**
     * Starts with no data source form and an empty parameter list, so callers can add parameters
     * without a null check.
     */
    val dataSourceConfiguration: WidgetFormDataSourceConfiguration = WidgetFormDataSourceConfiguration(
            dataSourceForm = null,
            dataSourceParameters = ArrayList()
    )
}
