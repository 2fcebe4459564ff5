/*
 * ParameterValue whose type is always DataSourceFormParameterValue, so callers pass only the
 * parameter and its value.
 */
package com.elrino.view.models.dataSource

import com.elrino.view.models.parameter.Parameter
import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.parameter.ParameterValueType

class DataSourceFormParameterValue(parameter: Parameter, value: Any) : ParameterValue(ParameterValueType.DataSourceFormParameterValue, parameter, value) {

}
