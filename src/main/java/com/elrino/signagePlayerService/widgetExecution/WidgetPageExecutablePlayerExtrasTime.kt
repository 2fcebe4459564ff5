/*
 * Time details kept as strings; only the offset may be null.
 */
package com.elrino.signagePlayerService.widgetExecution

class WidgetPageExecutablePlayerExtrasTime(
    val now: String,
    val zone: String,
    val offset: String?,
)
