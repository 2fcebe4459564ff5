/*
 * Describes a named slide layer with its play mode, styles and widgets. The widget list is a var,
 * so it can be replaced as a whole.
 */
package com.elrino.view.models.slide

import com.elrino.signagePlayerService.styling.layerStyle.LayerStyles
import com.elrino.view.models._base.DtoBaseName

class SlideFormLayer(
    id: String,
    name: String,
    val playMode: SlideFormLayerPlayMode,
    var widgets: List<SlideFormWidget>,
    val styles: LayerStyles
) : DtoBaseName(id, name)
