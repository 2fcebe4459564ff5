/*
 * Holds the nullable outcome of a data source run: version, data, the raw and parsed caches (both
 * mutable), and settings.
 */
package com.elrino.signagePlayerService.dataSourceExecution

class DataSourceExecutionResult (
    val version: Int?,
    val data: Any?,
    var cache: Any?,
    var cacheParsed: DataSourceExecutionResultCacheParsed?,
    val settings: Settings?
){
    inner class Settings(
        val disableHttpsCertificateVerificationForCache: Boolean
    )
}
