/*
 * Captures the nullable MediaLibraryItemsParameterProperties type so Gson can deserialize into it.
 */
package com.elrino.view.services

import com.elrino.view.models.parameter.MediaLibraryItemsParameterProperties
import com.google.gson.reflect.TypeToken

class ContentServiceReadCurrentUsagesParameterPropertiesType : TypeToken<MediaLibraryItemsParameterProperties?>()
