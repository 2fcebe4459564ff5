/*
 * Data source paging options, each nullable, plus a mutable parameter map.
 */
package com.elrino.signagePlayerService.widgetExecution

import java.util.HashMap

class WidgetExecutableDataSource(
    val pagingEnabled: Boolean?,
    val pagingSize: Int?,
    val parameters: HashMap<String, Any?>,
)
