/*
 * Captures an ArrayList of nullable UsageSlide entries as a Gson type token.
 */
package com.elrino.view.services

import com.elrino.view.models.usage.UsageSlide
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class ContentServiceDeriveSlideCapabilitiesUsageSlideListType : TypeToken<ArrayList<UsageSlide?>>()
