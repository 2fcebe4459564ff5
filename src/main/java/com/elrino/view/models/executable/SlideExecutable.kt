/*
 * Assembles one slide for playback at a given resolution. Scaling mode, animations, play mode and
 * organisation-style references are copied straight from the slide form. The resolution's
 * background settings are collapsed by StyleService into a single background entry in styles. The
 * layer list starts empty.
 */
package com.elrino.view.models.executable

import com.elrino.signagePlayerService.scaling.ScalingMode
import com.elrino.signagePlayerService.styling.StyleService
import com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleBase
import com.elrino.view.models._base.DtoBaseName
import com.elrino.view.models.slide.SlideForm
import com.elrino.view.models.slide.SlideFormPlayMode
import com.elrino.view.models.slide.SlideFormResolution
import com.google.gson.reflect.TypeToken
import unnamed.mainJsonBuilder
import unnamed.toJson

/**
 * The non-null assertion throws NullPointerException when the slide form has no id, so only saved
 * forms can be converted.
 */
class SlideExecutable(slideForm: SlideForm, val resolution: SlideFormResolution) :
    DtoBaseName(slideForm.id!!, slideForm.name) {

    val scalingMode: ScalingMode
    val animationIn: String
    val animationOut: String
    val playMode: SlideFormPlayMode


    val layers = arrayListOf<LayerExecutable>()

    /**
     * The initializer sets only the "background" key.
     */
    val styles = hashMapOf<String, String>()

    val organisationStyleId: String?
    val organisationStyle: OrganisationStyleBase?
    val organisationStyleCssSource: String?

    init {
        scalingMode = slideForm.scalingMode

        animationIn = slideForm.animationIn
        animationOut = slideForm.animationOut

        playMode = slideForm.playMode

        organisationStyleId = slideForm.organisationStyleId
        organisationStyle = slideForm.organisationStyle
        organisationStyleCssSource = slideForm.organisationStyleCssSource


        // Styles
        val resolutionColor = resolution.backgroundColor
        val resolutionGradientColor = resolution.backgroundGradientColor

        val resolutionGradient = resolution.backgroundGradient
        // A null background image stays null because let is skipped, so getBackground receives
        // null rather than a converted value.
        val resolutionBackgroundImage =
            resolution.backgroundImage?.let {
                mainJsonBuilder.fromJson<String?>(it.toJson(), object : TypeToken<String>() {}.type)
            }

        val resolutionBackgroundImageRepeat = resolution.backgroundImageRepeat
        val resolutionBackgroundImagePositioning = resolution.backgroundImagePositioning
        val resolutionBackgroundImageObjectFit = resolution.backgroundImageObjectFit

        // The seven resolution settings are passed positionally, so their order must match
        // getBackground's parameter order.
        styles["background"] = StyleService.getBackground(
            resolutionColor,
            resolutionGradientColor,
            resolutionGradient,
            resolutionBackgroundImage,
            resolutionBackgroundImageRepeat,
            resolutionBackgroundImagePositioning,
            resolutionBackgroundImageObjectFit
        )
    }

}
