/*
 * Describes one size variant of a slide: its width and height, its background colour, gradient and
 * image settings, and its own layers and optional organisation style.
 */
package com.elrino.view.models.slide

import com.elrino.signagePlayerService.styling.layerStyle.BackgroundGradient
import com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleBase
import com.elrino.view.models.IResolution
import com.elrino.view.models._base.DtoBase

/**
 * width and height override IResolution as vars, so they can change after construction.
 * backgroundImage is typed Any?, so it accepts any value, including null.
 */
class SlideFormResolution(
    id: String,
    override var width: Int,
    override var height: Int,
    val backgroundColor: String,
    val backgroundGradient: BackgroundGradient,
    val backgroundGradientColor: String,
    var backgroundImage: Any?,
    val backgroundImageRepeat: String,
    val backgroundImagePositioning: String,
    val backgroundImageObjectFit: String,
    val layers: ArrayList<SlideFormResolutionLayer>,
    val organisationStyle: OrganisationStyleBase?
) : DtoBase(id), IResolution
