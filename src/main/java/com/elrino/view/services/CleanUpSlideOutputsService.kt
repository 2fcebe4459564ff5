/*
 * Deletes data-source execution output files that no client references, keeping one per widget.
 * execute first merges every client's usage file into one list and registers each referenced
 * output under its slide and widget in the map from getSlideWidgetStructure. It then lists each
 * widget's outputs directory, sets aside the last name in sorted order, and queues every other
 * file the widget's list does not contain. Deletions happen only after all widgets are scanned.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.models.usage.UsageSlideDataSourceExecutionOutput
import com.elrino.view.services.base.CleanUpService
import com.google.gson.reflect.TypeToken
import unnamed.mainJsonBuilder

class CleanUpSlideOutputsService : CleanUpService() {

    fun execute() {
        val clientsDir = "${ViewApplication.device.directories.content}/clients"
        val slidesDir = "${ViewApplication.device.directories.content}/slides"
        val usages = ArrayList<UsageSlideDataSourceExecutionOutput>()

        FileService.ensureDir(clientsDir)
        for (client in FileService.readDir(clientsDir))
            // Each client is read in its own try, so an unreadable file for one client is logged
            // and skipped; a null read fails at usage!! and is caught here too.
            try {
                val usageFilePath = "$clientsDir/$client/${FileNameConstants.clientUsageSlideDataSourceExecutionOutputs}"
                if (FileService.pathExists(usageFilePath)) {
                    val usageFile = FileService.readFile(usageFilePath)
                    val usage = usageFile?.let { mainJsonBuilder.fromJson<ArrayList<UsageSlideDataSourceExecutionOutput>>(it, object : TypeToken<ArrayList<UsageSlideDataSourceExecutionOutput>>() {}.type) }
                    usages.addAll(usage!!)
                }
            } catch (e: Throwable) {
                Logger.error(LogConstants.BackendCleanUpSlideOutputs, "Failed to read usages of slides for client $client, the client cleanup will solve this problem", e)
            }

        val slideWidgetStructure = getSlideWidgetStructure(slidesDir) { arrayListOf<String>() }
        Logger.info(LogConstants.BackendCleanUpSlideOutputs, "Found ${usages.size} slide usage(s) files with data source execution output(s)")

        for (usage in usages)
            // Usages for slides or widgets not present in the map are ignored.
            if (slideWidgetStructure[usage.slideId] != null && slideWidgetStructure[usage.slideId]!![usage.widgetId] != null)
                slideWidgetStructure[usage.slideId]!![usage.widgetId]!!.add(usage.output)

        val outputs = mutableMapOf<String, String>()

        for ((slideId, widgets) in slideWidgetStructure) {
            val dataSourcesDir = "$slidesDir/$slideId/data-sources"
            for ((widgetId, widgetOutputs) in widgets) {
                val widgetOutputsDir = "$dataSourcesDir/$widgetId/outputs"
                if (FileService.pathExists(widgetOutputsDir))
                    // The newest output (last in sorted order) is always kept
                    for (output in FileService.readDir(widgetOutputsDir).toMutableList().also { it.sort(); it.removeLastOrNull() })
                        // Names are compared exactly against the referenced outputs collected
                        // above.
                        if (slideWidgetStructure[slideId]!![widgetId]!!.firstOrNull { it == output } == null)
                            outputs["$slideId/$widgetId/$output"] = "$widgetOutputsDir/$output"
            }
        }

        Logger.info(LogConstants.BackendCleanUpSlideOutputs, "Going to remove ${outputs.size} not used data source execution output(s)")

        for ((key, value) in outputs) {
            Logger.info(LogConstants.BackendCleanUpSlideOutputs, "- Removing $key")
            FileService.remove(value)
        }
    }
}
