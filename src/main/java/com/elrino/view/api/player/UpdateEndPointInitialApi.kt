/*
 * Saves a new initial endpoint from the path, then restarts through DeviceHelpers and replies with
 * the stored value.
 */
package com.elrino.view.api.player

import com.elrino.view.ConfigurationManager
import com.elrino.view.DeviceHelpers
import com.elrino.view.helpers.ApiHelper

import io.javalin.http.Context

object UpdateEndPointInitialApi {
    fun updateEndPointInitial(context: Context) {
        val endPointInitial = context.pathParam("endPointInitial")
        ConfigurationManager.updateEndPointInitial(endPointInitial)
        // Saving comes before restartBoth so the stored value is already updated when the restart
        // is triggered.
        DeviceHelpers.restartBoth()
        ApiHelper.newFixedLengthResponse(context, "End point initial set to $endPointInitial")
    }
}
