/*
 * Switches to the channel named by the "idOrName" path parameter through ActionService and replies
 * with plain text naming the channel reached.
 */
package com.elrino.view.api.player

import com.elrino.view.helpers.ApiHelper
import com.elrino.view.services.ActionService
import io.javalin.http.Context

object ChannelSwitchApi {
    fun switchChannel(context: Context) {
        val idOrName = context.pathParam("idOrName")

        val channelInformation =
            ActionService.channelSpecificIdOrName(idOrName, false)

        // A null result from ActionService means no channel matched; both outcomes reply with
        // plain text and no error status.
        if (channelInformation != null) {
            ApiHelper.newFixedLengthResponse(context, "Switched to channel '${channelInformation.name}' (id: '${channelInformation.id}')")
        } else {
            ApiHelper.newFixedLengthResponse(context, "Channel with id/name '$idOrName' not found")
        }
    }
}
