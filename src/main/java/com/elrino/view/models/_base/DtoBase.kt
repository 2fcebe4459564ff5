/*
 * Base for transfer objects that carry an optional string id.
 */
package com.elrino.view.models._base

open class DtoBase(val id: String?)
