/*
 * Captures the nullable MediaLibraryItemsParameterPropertyValue type for Gson deserialization.
 */
package com.elrino.view.services

import com.elrino.view.models.parameter.MediaLibraryItemsParameterPropertyValue
import com.google.gson.reflect.TypeToken

class ContentServiceDownloadSlidesParameterPropertyValueType : TypeToken<MediaLibraryItemsParameterPropertyValue?>()
