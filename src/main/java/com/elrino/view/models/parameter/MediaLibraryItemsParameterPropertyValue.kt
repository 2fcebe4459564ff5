/*
 * Pairs a read-only name with an optional MediaLibraryItemList.
 */
package com.elrino.view.models.parameter

import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList

class MediaLibraryItemsParameterPropertyValue(val name: String, val item: MediaLibraryItemList?)
