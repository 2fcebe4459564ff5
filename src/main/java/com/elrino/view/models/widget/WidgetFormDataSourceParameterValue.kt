/*
 * Parameter value used in a widget's data source configuration, where the caller chooses the value
 * type and the value carries a slide-changeability flag.
 */
package com.elrino.view.models.widget

import com.elrino.view.models.parameter.Parameter
import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.parameter.ParameterValueType

class WidgetFormDataSourceParameterValue(
        type: ParameterValueType,
        parameter: Parameter,
        value: Any
) : ParameterValue(
        type,
        parameter,
        value
) {
        /**
         * The private setter means only this class can change it; no member here assigns it, so it
         * stays false.
         */
        var changeableAtSlide: Boolean = false
                private set
}
