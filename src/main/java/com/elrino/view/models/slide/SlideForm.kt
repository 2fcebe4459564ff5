/*
 * Describes a versioned slide: its styling, play and network settings, plus lists of its layers,
 * resolutions and the widget versions, data source versions and media items it uses. Every list
 * starts empty and must be filled after construction, since none is a constructor parameter.
 */
package com.elrino.view.models.slide

import com.elrino.signagePlayerService.scaling.ScalingMode
import com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleBase
import com.elrino.view.models._base.DtoBaseContentVersion

/**
 * id, name, versionId and versionNumber are not stored here but passed on to
 * DtoBaseContentVersion.
 */
class SlideForm(
    id: String,
    name: String,
    versionId: String,
    versionNumber: Int,
    var type: SlideFormType? = SlideFormType.Standard,
    val scalingMode: ScalingMode,
    val animationIn: String,
    val animationOut: String,
    val playMode: SlideFormPlayMode,
    var organisationStyleId: String,
    var organisationStyle: OrganisationStyleBase,
    val organisationStyleCssSource: String,
    var networkMode: SlideFormNetworkMode = SlideFormNetworkMode.Any
) : DtoBaseContentVersion(id, name, versionId, versionNumber) {
    val usedWidgetVersions = ArrayList<String>()
    val usedDataSourceVersions = ArrayList<String>()
    val usedMediaLibraryItems = ArrayList<String>()

    val layers = ArrayList<SlideFormLayer>()
    val resolutions = ArrayList<SlideFormResolution>()
}
