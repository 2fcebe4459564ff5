/*
 * Sends user actions to ViewApplication.socketServerFrontend as action requests, one
 * MessagingCoreMessageActionType per action. The two channel lookups find a channel in
 * PlayerService().resolution by id, name or 1-based position. On a match they send ChannelSpecific
 * with that channel's id and return the channel; otherwise they return null and send nothing.
 */
package com.elrino.view.services

import com.elrino.view.ViewApplication
import com.elrino.view.models.action.ChannelSwitchSpecificAction
import com.elrino.view.models.player.PlayerResolutionChannel
import com.elrino.view.services.messaging.MessagingCoreMessageActionType
import java.time.LocalDateTime

object ActionService {
    /**
     * Set to the current time just before each overlay toggle request is sent; it stays null until
     * the first toggle.
     */
    var lastToggleOverlayAt: LocalDateTime? = null

    fun toggleOverlay() {
        this.lastToggleOverlayAt = LocalDateTime.now()
        ViewApplication.socketServerFrontend.actionRequest(
                MessagingCoreMessageActionType.ToggleOverlay,
        )
    }

    fun channelPrevious() {
        ViewApplication.socketServerFrontend.actionRequest(
                MessagingCoreMessageActionType.ChannelPrevious,
        )
    }

    fun channelNext() {
        ViewApplication.socketServerFrontend.actionRequest(
                MessagingCoreMessageActionType.ChannelNext,
        )
    }

    /**
     * Private, so callers go through the lookups below, which pass the id of a channel found in
     * the current resolution.
     */
    private fun channelSpecific(data: ChannelSwitchSpecificAction) {
        ViewApplication.socketServerFrontend.actionRequest(
                MessagingCoreMessageActionType.ChannelSpecific,
                data,
        )
    }

    fun channelSpecificIdOrName(
        channelIdOrName: String,
        showMessage: Boolean,
    ): PlayerResolutionChannel? {
        // Requires a loaded resolution; !! throws NullPointerException when it is null.
        val resolution = PlayerService().resolution!!
        val channelById =
                resolution.channels.firstOrNull { channel ->
                    channel.id == channelIdOrName
                }
        // A match on id wins over a match on name, and among several matches the first in list
        // order is used.
        val channelByName =
                if (channelById == null) {
                    resolution.channels.firstOrNull { channel ->
                        channel.name == channelIdOrName
                    }
                } else {
                    channelById
                }
        val channel = channelByName ?: return null

        this.channelSpecific(
                ChannelSwitchSpecificAction(
                        channel.id!!,
                        showMessage,
                ),
        )

        return channel
    }

    fun channelSpecificNumber(
        channelNumber: Int,
        showMessage: Boolean,
    ): PlayerResolutionChannel? {
        val resolution = PlayerService().resolution!!

        // Sorting by index makes the number positional. With three channels, number 1 maps to
        // position 0 (the lowest index), while 4 maps to position 3, past the last position 2, so
        // null is returned.
        val channels = resolution.channels.sortedBy { channel -> channel.index }
        val channelIndex = channelNumber - 1

        if (channelIndex < 0 || channelIndex > resolution.channels.size - 1) return null
        val channel = channels[channelIndex] ?: return null

        this.channelSpecific(
                ChannelSwitchSpecificAction(
                        channel.id!!,
                        showMessage,
                ),
        )

        return channel
    }
}
