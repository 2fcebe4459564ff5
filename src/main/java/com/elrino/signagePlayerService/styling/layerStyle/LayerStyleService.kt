/*
 * Turns one LayerStyles into two maps of camelCase CSS properties. The first covers the layer's
 * inner content: shadow and background, with the background built by StyleService. The second
 * covers an absolutely placed border box, shrunk and shifted by half of each active border width.
 * Both functions are stateless and can be called in either order.
 */
package com.elrino.signagePlayerService.styling.layerStyle

import com.elrino.signagePlayerService.styling.StyleService
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import unnamed.mainJsonBuilder
import unnamed.toJson

class LayerStyleService {

    companion object {
        /**
         * non-border styles
         * This is the inner content of the layer
         */
        fun generateStyleObject(
            styles: LayerStyles,
            backgroundUrl: String?
        ): HashMap<String, Any> {
            val result = HashMap<String, Any>()

            // For None the boxShadow key is left out entirely rather than set to an empty string.
            if (styles.borderShadow != BorderShadow.None) {
                result["boxShadow"] = borderShadowConstants(styles.borderShadow)
            }

            val backgroundParsed = StyleService.getBackground(
                backgroundColor = styles.backgroundColor,
                backgroundGradientColor = styles.backgroundGradientColor,
                backgroundGradient = styles.backgroundGradient,
                backgroundUrl = backgroundUrl,
                backgroundImageRepeat = styles.backgroundImageRepeat,
                backgroundImagePositioning = styles.backgroundImagePositioning,
                backgroundImageObjectFit = styles.backgroundImageObjectFit
            )
            // Always set, because getBackground returns at least a gradient layer.
            result["background"] = backgroundParsed

            return result
        }

        /**
         * border-styling (on top)
         * This is the outer ring (or none) of the layer
         */
        fun generateBorderStyleObject(styles: LayerStyles): HashMap<String, Any> {
            // A side uses the shared borderWidth only when its flag is on; otherwise it counts as
            // 0.
            var borderTop = if (styles.borderTop) styles.borderWidth else 0
            val borderRight = if (styles.borderRight) styles.borderWidth else 0
            val borderBottom = if (styles.borderBottom) styles.borderWidth else 0
            var borderLeft = if (styles.borderLeft) styles.borderWidth else 0

            val result = HashMap<String, Any>()
            result["overflow"] = "hidden"
            result["position"] = "absolute"
            result["top"] = 0
            result["left"] = 0

            // Integer division halves each side separately. With width 5 on left and right, 5/2 +
            // 5/2 = 4, giving "calc(100% - 4px)", so each odd width drops half a pixel.
            val popSpaceX = borderLeft / 2 + borderRight / 2
            result["width"] = "calc(100% - ${popSpaceX}px)"

            val popSpaceY = borderTop / 2 + borderBottom / 2
            result["height"] = "calc(100% - ${popSpaceY}px)"

            // Kotlin division truncates toward zero, so a width of 5 gives 5 / -2 = -2 and
            // marginLeft "-2px". This pulls the box left and up by half the left and top borders.
            result["marginLeft"] = "${borderLeft / -2}px"
            result["marginTop"] = "${borderTop / -2}px"
            // With content-box the width and height exclude the border, so the border is drawn
            // outside the computed size.
            result["boxSizing"] = "content-box"

            val borderRadius = styles.borderRadius
            result["borderRadius"] = "${borderRadius}px"


            // result border styles

            val borderSides = arrayOf("borderTop", "borderRight", "borderBottom", "borderLeft")

            // round-trip the styles through json to look up the border flags by name
            val stylesJson = styles.toJson()
            // The TypeToken keeps the generic map type so Gson builds a LinkedTreeMap instead of
            // an unknown type.
            val toJsonType = object : TypeToken<LinkedTreeMap<String, Any?>>() {}.type
            val stylesMap = mainJsonBuilder.fromJson<LinkedTreeMap<String, Any?>>(stylesJson, toJsonType)

            for (borderSide in borderSides) {
                // Matches only a value that is exactly Boolean true; a missing key or null adds no
                // side. An enabled side gets, for example, "4px solid #ffffff".
                if (stylesMap[borderSide] == true) {
                    result[borderSide] = "${styles.borderWidth}px ${styles.borderStyle} ${styles.borderColor}"
                }
            }

            return result
        }
    }
}
