/*
 * Holds amount and number pairs for layer pages, layer widgets, period slides, playlist slides and
 * widget pages.
 */
package com.elrino.signagePlayerService.widgetExecution

class WidgetPageExecutablePlayerPaging {
    /**
     * Every field starts null, so readers must handle the unset case; nothing checks that a number
     * lies within its amount.
     */
    var layerPageAmount: Int? = null
    var layerPageNumber: Int? = null

    var layerWidgetAmount: Int? = null
    var layerWidgetNumber: Int? = null

    var periodSlideAmount: Int? = null
    var periodSlideNumber: Int? = null

    var playlistSlideAmount: Int? = null
    var playlistSlideNumber: Int? = null

    var widgetPageAmount: Int? = null
    var widgetPageNumber: Int? = null
    var widgetPageSize: Int? = null
    var widgetPageDuration: Float? = null
}
