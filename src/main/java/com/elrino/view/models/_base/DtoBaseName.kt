package com.elrino.view.models._base

/**
 * Takes a non-null id and name, although DtoBase stores the id as nullable.
 */
open class DtoBaseName(id: String, val name: String) : DtoBase(id)
