package com.elrino.signagePlayerService.widgetExecution

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DefaultWidgetType(override var value: Int) : IEnumInt {
    Vimeo(0),
    Youtube(1),
    IFrame(2);
}
