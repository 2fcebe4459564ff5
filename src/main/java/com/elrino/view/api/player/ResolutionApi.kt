/*
 * Answers a resolution request with ViewApplication.device.resolution, passed through
 * SystemApi.modifyDeviceResult and sent as an OK JSON response.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object ResolutionApi {
  /**
   * Gets the resolution.
   * @param context Javalin context
   */
  fun getResolution(context: Context) {
    val device = ViewApplication.device
    ApiHelper.returnOkResponseJson(context, SystemApi.modifyDeviceResult(device.resolution))
  }
}
