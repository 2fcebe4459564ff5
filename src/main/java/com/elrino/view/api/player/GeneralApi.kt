/*
 * Returns the device's general information as JSON, after passing it through
 * SystemApi.modifyDeviceResult.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper

import io.javalin.http.Context

object GeneralApi {

  fun getGeneralInformation(context: Context) {
    val general = ViewApplication.device.general
    ApiHelper.returnOkResponseJson(context, SystemApi.modifyDeviceResult(general))
  }

}
