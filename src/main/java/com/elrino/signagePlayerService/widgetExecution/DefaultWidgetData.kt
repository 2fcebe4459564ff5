/*
 * Pairs a default widget type with an untyped, nullable state object.
 */
package com.elrino.signagePlayerService.widgetExecution

class DefaultWidgetData(
    val type: DefaultWidgetType,
    val state: Any?
)
