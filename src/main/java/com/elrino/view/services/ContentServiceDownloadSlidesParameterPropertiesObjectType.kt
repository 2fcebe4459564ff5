/*
 * Captures ParameterProperties with an Any type argument as a Gson type token.
 */
package com.elrino.view.services

import com.elrino.view.models.parameter.ParameterProperties
import com.google.gson.reflect.TypeToken

class ContentServiceDownloadSlidesParameterPropertiesObjectType : TypeToken<ParameterProperties<Any>?>()
