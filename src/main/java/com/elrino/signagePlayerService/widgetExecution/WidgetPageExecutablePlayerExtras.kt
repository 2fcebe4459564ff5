/*
 * Bundles operating system, time and settings details; all three are required at construction.
 */
package com.elrino.signagePlayerService.widgetExecution

class WidgetPageExecutablePlayerExtras(
    val os: WidgetPageExecutablePlayerExtrasOperatingSystem,
    val time: WidgetPageExecutablePlayerExtrasTime,
    val settings: WidgetPageExecutablePlayerExtrasSettings,
)
