/*
 * Captures the nullable MediaLibraryItemList type as a Gson type token.
 */
package com.elrino.view.services

import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList
import com.google.gson.reflect.TypeToken

class ContentServiceDownloadSlidesItemListNullableType : TypeToken<MediaLibraryItemList?>()
