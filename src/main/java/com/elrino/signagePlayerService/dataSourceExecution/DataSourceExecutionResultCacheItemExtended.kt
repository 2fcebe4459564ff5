/*
 * Holds a cache item's URL with an optional map of header names to values.
 */
package com.elrino.signagePlayerService.dataSourceExecution

class DataSourceExecutionResultCacheItemExtended (
    val url: String,
    val headers: HashMap<String, String>?
)
