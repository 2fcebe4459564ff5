package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object ScreenOnApi {
  /**
   * Turns the screen on.
   * @param context Javalin context
   */
  fun screenOn(context: Context) {
    val device = ViewApplication.device
    device.screenOnOff(true)
    ApiHelper.newFixedLengthResponse(context, "Screen on")
  }
}
