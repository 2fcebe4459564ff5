/*
 * Groups the tags on a player: exactly one device tag, plus lists of device group tags and
 * user-defined tags.
 */
package com.elrino.view.models.player

class PlayerTags(device: PlayerDeviceTag, deviceGroups: List<PlayerDeviceGroupTag>, userDefined: List<PlayerUserDefinedTag>) {
    var device: PlayerDeviceTag;
    var deviceGroups: List<PlayerDeviceGroupTag>;
    var userDefined: List<PlayerUserDefinedTag>;

    init {
        this.device = device
        this.deviceGroups = deviceGroups
        this.userDefined = userDefined
    }
}
