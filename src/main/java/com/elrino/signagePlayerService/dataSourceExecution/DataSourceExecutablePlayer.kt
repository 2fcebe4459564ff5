/*
 * Pairs a player mode with the player's tags for data source execution.
 */
package com.elrino.signagePlayerService.dataSourceExecution

import com.elrino.signagePlayerService.PlayerMode
import com.elrino.view.models.player.PlayerTags

class DataSourceExecutablePlayer (
    val mode: PlayerMode,
    val tags: PlayerTags
)
