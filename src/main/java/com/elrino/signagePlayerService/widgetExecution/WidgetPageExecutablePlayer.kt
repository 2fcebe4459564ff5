/*
 * Groups the player's mode, paging counters, extra details and tags; all four are required and
 * cannot be reassigned.
 */
package com.elrino.signagePlayerService.widgetExecution

import com.elrino.signagePlayerService.PlayerMode
import com.elrino.view.models.player.PlayerTags

class WidgetPageExecutablePlayer(
    val mode: PlayerMode,
    val paging: WidgetPageExecutablePlayerPaging,
    val extras: WidgetPageExecutablePlayerExtras,
    val tags: PlayerTags,
)
