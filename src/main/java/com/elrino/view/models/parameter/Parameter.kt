/*
 * Ties a component string to replaceable properties and a fixed index.
 */
package com.elrino.view.models.parameter

class Parameter(val component: String, var properties: ParameterProperties<Any>, val index: Int)
