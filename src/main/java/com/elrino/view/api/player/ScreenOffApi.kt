package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object ScreenOffApi {
  /**
   * Turns the screen off.
   * @param context Javalin context
   */
  fun screenOff(context: Context) {
    val device = ViewApplication.device
    device.screenOnOff(false)
    ApiHelper.newFixedLengthResponse(context, "Screen off")
  }
}
