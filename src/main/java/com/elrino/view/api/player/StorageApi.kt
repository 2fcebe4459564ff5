/*
 * Returns ViewApplication.device.storage as an OK JSON response, first passed through
 * SystemApi.modifyDeviceResult in the same way as the resolution endpoint.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object StorageApi {
  fun getStorageInformation(context: Context) {
    val storageInformation = ViewApplication.device.storage
    ApiHelper.returnOkResponseJson(context, SystemApi.modifyDeviceResult(storageInformation))
  }
}
