/*
 * Captures the nullable MediaLibraryItemsParameterPropertyValue type so Gson can deserialize into
 * it.
 */
package com.elrino.view.services

import com.elrino.view.models.parameter.MediaLibraryItemsParameterPropertyValue
import com.google.gson.reflect.TypeToken

class ContentServiceDownloadSlidesParameterPropertyValueSecondType : TypeToken<MediaLibraryItemsParameterPropertyValue?>()
