/*
 * Mutable holder for a player's configuration version, screen on/off week schedule and application
 * version wish. Every property starts as null until it is assigned, so each reader must handle
 * absence.
 */
package com.elrino.view.models.player

import com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment

class PlayerState {
    var configurationVersionId: String? = null;
    /**
     * Modification times are kept as raw strings and are never parsed here.
     */
    var configurationVersionModifiedAt: String? = null;

    var screenOnOffScheduleEnabled: Boolean? = null;
    var screenOnOffScheduleWeekSchedule: List<DeviceProfilePlayerStateScreenOnOffScheduleWeekSchedule> ?= null;
    var applicationVersionWishAvailable: Boolean?= null;
    var applicationVersionWishModifiedAt: String?= null;
    var applicationVersionWishDataUpdateMoment: ApplicationVersionUpdateMoment?= null;
    var applicationVersionWishData: PlayerApplicationVersionUpdate?= null;
    var applicationVersionWishState: PlayerHeartbeatApplicationVersionWishState?= null;
}
