/*
 * Builds the value of a CSS background shorthand from a layer's styling fields. getBackground
 * always starts with one gradient layer from getGradient, adds an image layer when a URL is given,
 * and joins the layers with ", ". The object keeps no state between calls.
 */
package com.elrino.signagePlayerService.styling

import com.elrino.signagePlayerService.styling.layerStyle.BackgroundGradient

object StyleService {

    /**
     * converts styling properties to a web compatible css string
     */
    fun getBackground(
        backgroundColor: String?,
        backgroundGradientColor: String?,
        backgroundGradient: BackgroundGradient?,
        backgroundUrl: String?,
        backgroundImageRepeat: String?,
        backgroundImagePositioning: String?,
        backgroundImageObjectFit: String?
    ): String {
        // In a CSS background list the first layer paints on top, so the gradient is drawn over
        // the image; a transparent colour lets the image show through.
        val result = arrayListOf<String>()
        result.add(getGradient(backgroundColor, backgroundGradientColor, backgroundGradient))

        // A null or empty URL adds no image layer, so the result is the gradient alone.
        if (
            !backgroundUrl.isNullOrEmpty()
        ) {
            var backgroundImage = "url($backgroundUrl)"
            backgroundImage = "$backgroundImage $backgroundImageRepeat"

            val backgroundPosition = "top $backgroundImagePositioning"
            // With the LayerStyles defaults this yields "url(x) no-repeat top center / cover": the
            // image is pinned to the top and the positioning value sets the horizontal part.
            backgroundImage = "$backgroundImage $backgroundPosition / $backgroundImageObjectFit"

            result.add(backgroundImage)
        }

        return result.joinToString(", ")
    }

    /**
     * converts a gradient value (None, Linear, Radial) to a gradient.
     */
    fun getGradient(
        backgroundColor: String?,
        backgroundGradientColor: String?,
        backgroundGradient: BackgroundGradient?
    ): String {
        // Null or None still produces an image layer: a two-stop gradient in one colour paints a
        // solid fill. A plain colour would only be allowed in the last layer of the shorthand.
        return if (backgroundGradient != null && backgroundGradient != BackgroundGradient.None) {

            val gradient = when (backgroundGradient) {
                BackgroundGradient.Linear -> "linear-gradient"
                BackgroundGradient.Radial -> "radial-gradient"
                else -> ""
            }

            // example: radial-gradient(#000000, #ffffff)
            "$gradient($backgroundColor, $backgroundGradientColor)"
        } else {
            "linear-gradient($backgroundColor, $backgroundColor)"
        }
    }
}
