/*
 * Turns a widget form parameter value into a generic ParameterValue tagged
 * SlideFormWidgetParameterValue, copying only its parameter and value.
 */
package com.elrino.view.models.slide

import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.parameter.ParameterValueType
import com.elrino.view.models.widget.WidgetFormParameterValue

class SlideFormWidgetParameterValue(
    parameterConfiguration: WidgetFormParameterValue
): ParameterValue(
    ParameterValueType.SlideFormWidgetParameterValue, parameterConfiguration.parameter, parameterConfiguration.value
)
