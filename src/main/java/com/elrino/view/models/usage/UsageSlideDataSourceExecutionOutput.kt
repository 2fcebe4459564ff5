/*
 * One widget's output string for a slide in a given channel and zone; only the updated timestamp
 * can be reassigned.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime

class UsageSlideDataSourceExecutionOutput(
        val channelId: String,
        val zoneId: String,
        val slideId: String,
        val slideIdentifier: String,
        val widgetId: String,
        val output: String,
        var updated: LocalDateTime
)
