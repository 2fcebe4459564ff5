/*
 * Returns the device's connection information as JSON after passing it through
 * SystemApi.modifyDeviceResult.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object ConnectionApi {
    fun getConnectionInformation(context: Context) {
        val device = ViewApplication.device
        ApiHelper.returnOkResponseJson(context, SystemApi.modifyDeviceResult(device.connection))
    }
}
