/*
 * Optional target channel id plus an optional flag for showing a message.
 */
package com.elrino.view.models.action

class ChannelSwitchSpecificAction (
    var channelId: String?,
    var showMessage: Boolean?,
)
