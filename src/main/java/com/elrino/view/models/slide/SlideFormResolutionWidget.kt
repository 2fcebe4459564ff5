/*
 * Holds a widget's parameter values and its hidden flag for one resolution, identified by id.
 */
package com.elrino.view.models.slide

import com.elrino.view.models._base.DtoBase

class SlideFormResolutionWidget(
    id: String,
    val widgetParameters: ArrayList<SlideFormWidgetParameterValue>,
    val isHidden: Boolean
) : DtoBase(id)
