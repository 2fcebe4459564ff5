/*
 * An immutable record of a wished application version, its type, how its execution went and an
 * optional failure reason.
 */
package com.elrino.view.models.player

import com.elrino.view.models.applicationVersion.ApplicationVersionType

class PlayerHeartbeatApplicationVersionWishState(
    val identifier: String?,
    val type: ApplicationVersionType,
    val execution: PlayerHeartbeatApplicationVersionWishStateExecution,
    val executionFailedReason: String?
)
