/*
 * Captures the nullable SlideForm type as a Gson type token.
 */
package com.elrino.view.services

import com.elrino.view.models.slide.SlideForm
import com.google.gson.reflect.TypeToken

class ContentServiceReadCurrentUsagesSlideFormType : TypeToken<SlideForm?>()
