/*
 * Widget form parameter value whose type is always ParameterValueType.WidgetFormParameterValue and
 * which carries a per-resolution flag.
 */
package com.elrino.view.models.widget

import com.elrino.view.models.parameter.Parameter
import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.parameter.ParameterValueType

/**
 * Unlike WidgetFormDataSourceParameterValue, the type is fixed here rather than passed in.
 */
class WidgetFormParameterValue(
        parameter: Parameter,
        value: Any
) : ParameterValue(
        ParameterValueType.WidgetFormParameterValue,
        parameter,
        value
) {
        /**
         * Only this class can set it, and no member here does, so it stays false after
         * construction.
         */
        var differentPerResolution: Boolean = false
                private set
}
