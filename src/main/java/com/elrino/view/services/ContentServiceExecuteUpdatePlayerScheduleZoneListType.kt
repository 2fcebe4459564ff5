/*
 * Captures a nullable list of nullable PlayerScheduleZone entries as a Gson type token.
 */
package com.elrino.view.services

import com.elrino.view.models.player.PlayerScheduleZone
import com.google.gson.reflect.TypeToken

class ContentServiceExecuteUpdatePlayerScheduleZoneListType : TypeToken<List<PlayerScheduleZone?>?>()
