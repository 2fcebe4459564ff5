/*
 * Builds a playback-ready snapshot of one slide layer at one resolution. Size, position, stacking
 * index and rotation come from the resolution entry, while the play mode and styling come from the
 * layer itself. All values are fixed in the initializer, and the styling is bundled into a Style.
 * The widget list starts empty and the player starts null.
 */
package com.elrino.view.models.executable

import com.google.gson.reflect.TypeToken
import com.elrino.signagePlayerService.styling.layerStyle.LayerStyleService
import com.elrino.signagePlayerService.widgetExecution.WidgetExecutable
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayer
import com.elrino.view.models._base.DtoBase
import com.elrino.view.models.slide.SlideFormLayer
import com.elrino.view.models.slide.SlideFormLayerPlayMode
import com.elrino.view.models.slide.SlideFormResolutionLayer
import unnamed.mainJsonBuilder
import unnamed.toJson

class LayerExecutable(resolution: SlideFormResolutionLayer, layer: SlideFormLayer) : DtoBase(layer.id) {

    val width: Int
    val height: Int

    val x: Int
    val y: Int

    val index: Int
    val rotation: Int

    val playMode: SlideFormLayerPlayMode


    /**
     * Starts empty, and nothing in this class adds to it.
     */
    val widgets = arrayListOf<WidgetExecutable>()
    val styles: Style

    init {
        width = resolution.width
        height = resolution.height

        x = resolution.x
        y = resolution.y

        index = resolution.index
        rotation = resolution.rotation

        playMode = layer.playMode

        // Round-trip the background image through JSON to get it as a string
        val backgroundImage = layer.styles.backgroundImage?.let {
            mainJsonBuilder.fromJson<String?>(it.toJson(), object : TypeToken<String>() {}.type)
        }
        val layerStyle = LayerStyleService.generateStyleObject(layer.styles, backgroundImage)
        // Each side gets paddingSize only when its flag is set; with paddingSize 8 and only top
        // and left flagged, this yields Container(8, 0, 8, 0). The arguments follow Container's
        // order: top, right, left, bottom.
        val padding = Container(
            if (layer.styles.paddingTop) layer.styles.paddingSize else 0,
            if (layer.styles.paddingRight) layer.styles.paddingSize else 0,
            if (layer.styles.paddingLeft) layer.styles.paddingSize else 0,
            if (layer.styles.paddingBottom) layer.styles.paddingSize else 0
        )
        val borderStyle = LayerStyleService.generateBorderStyleObject(layer.styles)
        // The layer and border maps come from LayerStyleService, and the padding is computed
        // above.
        styles = Style(layerStyle, padding, borderStyle)

    }

    /**
     * Being inner, each Container keeps a reference to its enclosing LayerExecutable.
     */
    inner class Container(val paddingTop: Int, val paddingRight: Int, val paddingLeft: Int, val paddingBottom: Int)


    inner class Style(val layer: HashMap<String, Any>, val container: Container, val border: HashMap<String, Any>)

    /**
     * Stays null until something outside this class assigns it.
     */
    var player: WidgetPageExecutablePlayer? = null

}
