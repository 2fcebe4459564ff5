/*
 * Turns a data source form parameter value into a generic ParameterValue tagged
 * SlideFormDataSourceParameterValue. It copies only the parameter and value, and it does not keep
 * the source object as a property.
 */
package com.elrino.view.models.slide

import com.elrino.view.models.dataSource.DataSourceFormParameterValue
import com.elrino.view.models.parameter.ParameterValue
import com.elrino.view.models.parameter.ParameterValueType

class SlideFormDataSourceParameterValue(
    parameterConfiguration: DataSourceFormParameterValue
): ParameterValue(
    ParameterValueType.SlideFormDataSourceParameterValue, parameterConfiguration.parameter, parameterConfiguration.value
)
