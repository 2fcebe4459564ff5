/*
 * One log entry as strings; level defaults to null when omitted.
 */
package com.elrino.view.models.system

class Log(

    val timestamp: String,
    val message: String,
    val level: String? = null

)
