package com.elrino.view.models.slide

import com.elrino.view.models._base.DtoBase

/**
 * Position, size, stacking index and rotation of one layer in one resolution; the id is the
 * layer's id.
 */
class SlideFormResolutionLayer(
    id: String,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val index: Int,
    val rotation: Int,
    val isHidden: Boolean,
    val widgets: ArrayList<SlideFormResolutionWidget>
) : DtoBase(id)
