/*
 * Places a widget on a slide with its index, events, form, configuration and parameter values.
 * Every property is mutable, and only dataSourceParameters may be null.
 */
package com.elrino.view.models.slide

import com.elrino.signagePlayerService.SlideEvent
import com.elrino.view.models._base.DtoBase
import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.widget.WidgetForm

class SlideFormWidget(
    id: String,
    var index: Int,
    var events: ArrayList<SlideEvent>,
    var dataSourceParameters: ArrayList<ParameterValue>?,
    var widgetForm: WidgetForm,
    var widgetConfiguration: SlideFormWidgetConfiguration,
    var widgetParameters: ArrayList<SlideFormWidgetParameterValue>
) : DtoBase(id)
