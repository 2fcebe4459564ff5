/*
 * Open, fully mutable record linking a ParameterValueType and a Parameter to an untyped value.
 */
package com.elrino.view.models.parameter

open class ParameterValue(var type: ParameterValueType, var parameter: Parameter, var value: Any)
