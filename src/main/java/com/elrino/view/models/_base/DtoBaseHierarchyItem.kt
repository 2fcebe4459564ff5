package com.elrino.view.models._base

/**
 * parentId is nullable, as an item at the top of the hierarchy has no parent.
 */
open class DtoBaseHierarchyItem(id: String, name: String, val parentId: String?) : DtoBaseName(id, name)
