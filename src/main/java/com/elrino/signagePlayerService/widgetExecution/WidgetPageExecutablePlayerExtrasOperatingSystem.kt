package com.elrino.signagePlayerService.widgetExecution

/**
 * type is the operating system type's value and name its entry name; version may be any text.
 */
class WidgetPageExecutablePlayerExtrasOperatingSystem(
    val type: Int,
    val name: String,
    val version: String,
)
