/*
 * Holds one layer's styling values with defaults: no borders or padding, a transparent background,
 * and no gradient or shadow. Border and padding fields have private setters and the rest are
 * read-only, apart from backgroundImage.
 */
package com.elrino.signagePlayerService.styling.layerStyle

class LayerStyles {
    /**
     * Width in pixels, shared by every side whose flag is set.
     */
    var borderWidth: Int = 0
        private set

    var borderTop: Boolean = false
        private set
    var borderRight: Boolean = false
        private set
    var borderBottom: Boolean = false
        private set
    var borderLeft: Boolean = false
        private set

    var borderRadius: Int = 0
        private set

    var paddingSize: Int = 0
        private set

    var paddingTop: Boolean = false
        private set
    var paddingBottom: Boolean = false
        private set
    var paddingLeft: Boolean = false
        private set
    var paddingRight: Boolean = false
        private set

    val borderStyle: String = "solid"
    val borderColor: String = "#ffffff"

    val borderShadow: BorderShadow = BorderShadow.None

    /**
     * A fully transparent colour, so the default gradient layer covers nothing beneath it.
     */
    val backgroundColor: String = "rgba(0, 0, 0, 0)"

    val backgroundGradient: BackgroundGradient = BackgroundGradient.None
    val backgroundGradientColor: String = "rgba(0, 0, 0, 1)"
    val backgroundImageRepeat: String = "no-repeat"
    val backgroundImagePositioning: String = "center"
    val backgroundImageObjectFit: String = "cover"

    /**
     * LayerStyleService takes the image URL as a separate argument instead of reading this field.
     */
    var backgroundImage: Any? = null
}
