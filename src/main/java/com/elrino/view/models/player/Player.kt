/*
 * Aggregates a player's profile, tags, external device configuration, fonts, resolutions, channels
 * and zones into one object.
 */
package com.elrino.view.models.player

import com.elrino.signagePlayerService.styling.organisationFont.OrganisationFontFamily
import com.elrino.view.models.ChannelList
import com.elrino.view.models.ZoneList
import java.util.ArrayList

/**
 * Only the two wish identifiers and fontsBrowseableLocation are var; fontsBrowseableLocation
 * defaults to null and may be omitted.
 */
class Player(
    var configurationVersionWishId: String?,
    var contentVersionWishId: String?,
    val profile: PlayerProfile?,
    val dstDeviceIdentifier: String?,
    val tags: PlayerTags,
    val externalDeviceConfiguration: PlayerExternalDeviceConfiguration,
    val fontFamilies: ArrayList<OrganisationFontFamily>,
    val resolutions: ArrayList<PlayerResolution>,
    val channels: ArrayList<ChannelList>?,
    val zones: ArrayList<ZoneList>?,
    var fontsBrowseableLocation: String? = null,
)
