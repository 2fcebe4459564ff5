/*
 * Describes one media library item in list form. The id, name and parent id go to
 * DtoBaseHierarchyItem, and every other constructor argument is copied into a property of the same
 * name.
 */
package com.elrino.view.models.mediaLibraryItem

import com.elrino.view.models._base.DtoBaseHierarchyItem

class MediaLibraryItemList(
    id: String,
    name: String,
    parentId: String,

    state: MediaLibraryItemState,
    type: MediaLibraryItemType,

    fileNameWithExtension: String,
    fileSize: Int,

    fileWidth: Int,
    fileHeight: Int,

    thumbnailNameWithExtension: String,
    typeVideoPreviewNameWithExtension: String,

    fromStore: Boolean = false,

    storageAzureContainer: String?,
    storageAzurePath: String?
) : DtoBaseHierarchyItem(id, name, parentId) {

    val state = state
    val type = type

    val fileNameWithExtension = fileNameWithExtension
    val fileSize = fileSize

    val fileWidth = fileWidth
    val fileHeight = fileHeight


    val thumbnailNameWithExtension = thumbnailNameWithExtension
    val typeVideoPreviewNameWithExtension = typeVideoPreviewNameWithExtension

    /**
     * Only this property is mutable. Because its default sits before parameters without defaults,
     * callers who omit it must pass the storage fields by name.
     */
    var fromStore = fromStore

    /**
     * These are the only nullable fields.
     */
    val storageAzureContainer = storageAzureContainer
    val storageAzurePath = storageAzurePath
}
