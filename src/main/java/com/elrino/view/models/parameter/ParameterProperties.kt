/*
 * Generic holder of a display name, a property name and a value whose open var lets subclasses
 * override it.
 */
package com.elrino.view.models.parameter

open class ParameterProperties<T>(val displayName: String, val propertyName: String, value: T) {
    open var value = value
}
