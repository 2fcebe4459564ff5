/*
 * Holds the reply to a heartbeat with the wished configuration, content and application versions;
 * only the change flags are var, so callers can reset them after construction.
 */
package com.elrino.view.models.player

import com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment

class PlayerHeartbeatResult(
    val configurationVersionWishId: String?,
    var configurationChanged: Boolean,
    val contentVersionWishId: String?,
    var contentChanged: Boolean,
    val applicationVersionWish: PlayerApplicationVersionUpdate?,
    val applicationVersionWishUpdateMoment: ApplicationVersionUpdateMoment?,
    val applicationVersionWishModifiedAt: String?,
    var applicationVersionUpdateAvailable: Boolean?
)
