package com.elrino.view.models.parameter

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ParameterValueType(override var value: Int) : IEnumInt {
    DataSourceFormParameterValue(0),
    SlideFormDataSourceParameterValue(1),
    SlideFormWidgetParameterValue(2),
    WidgetFormParameterValue(3);
}
