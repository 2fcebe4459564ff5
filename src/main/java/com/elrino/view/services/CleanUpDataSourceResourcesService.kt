/*
 * Reconciles each widget's data-source resource files with the usage record stored beside them,
 * then deletes what is stale. For every slide and widget given by getSlideWidgetStructure, execute
 * loads the usage record and lists the outputs and resources directories. It then matches each
 * recorded resource against those listings. Resources whose output is gone are marked orphaned and
 * deleted once the outdating period has passed, files the record never names are deleted at once,
 * and the record is written back so orphan timestamps carry over between runs.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.usage.UsageDataSourceExecution
import com.elrino.view.services.base.CleanUpService
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import unnamed.isSameOrBefore
import unnamed.mainJsonBuilder

class CleanUpDataSourceResourcesService : CleanUpService() {

    /**
     * Per-widget state for one run; resourcesOnDisk starts as the directory listing and shrinks as
     * recorded resources are matched, so what remains are unreferenced files.
     */
    inner class SlideWidgetStructure(
        var usage: UsageDataSourceExecution? = null,
        var outputs: ArrayList<String>? = null,
        var resourcesOnDisk: ArrayList<String>? = null
    )

    fun execute() {
        val slidesDir = "${ViewApplication.device.directories.content}/slides"

        /**
         * Map of slide id to map of widget id, each widget given a fresh SlideWidgetStructure by
         * the factory.
         */
        val slideWidgetStructure = getSlideWidgetStructure(slidesDir) { SlideWidgetStructure() }

        for ((slideId, widgets) in slideWidgetStructure) {
            val dataSourcesDir = "$slidesDir/$slideId/data-sources"
            for ((widgetId, slideWidgetStructure) in widgets) {
                val dataSourceUsageResourcesFileDir = "$dataSourcesDir/$widgetId/${FileNameConstants.dataSourceUsageResources}"
                val outputsDir = "$dataSourcesDir/$widgetId/outputs"
                val resourcesDir = "$dataSourcesDir/$widgetId/resources"

                when {
                    // A widget without a usage file is skipped entirely: its directories are not
                    // created and none of its files are removed.
                    !FileService.pathExists(dataSourceUsageResourcesFileDir) -> continue
                    else -> {
                        val usageFile = FileService.readFile(dataSourceUsageResourcesFileDir)
                        // If readFile returns null, usage stays null and the widget leaves at the
                        // continue below, after its directories have been ensured.
                        slideWidgetStructure.usage = usageFile?.let { mainJsonBuilder.fromJson(it, object : TypeToken<UsageDataSourceExecution>() {}.type) }
                    }
                }

                FileService.ensureDir(outputsDir)
                slideWidgetStructure.outputs = ArrayList(FileService.readDir(outputsDir))

                FileService.ensureDir(resourcesDir)
                slideWidgetStructure.resourcesOnDisk = ArrayList(FileService.readDir(resourcesDir))

                val usage = slideWidgetStructure.usage
                if (usage != null) {
                    for (resource in usage.resources) {
                        val resourcePlace = slideWidgetStructure.resourcesOnDisk!!.indexOfFirst { "$resourcesDir/$it" == resource.locationDisk }
                        when {
                            resourcePlace >= 0 -> {
                                slideWidgetStructure.resourcesOnDisk!!.removeAt(resourcePlace)

                                // Starting the orphan clock only once keeps the first timestamp,
                                // so later runs don't push the deletion date forward.
                                if (!resource.outputOrphaned) {
                                    val output = slideWidgetStructure.outputs!!.firstOrNull { it == resource.output }
                                    if (output.isNullOrEmpty()) {
                                        resource.outputOrphaned = true
                                        resource.outputOrphanedSince = LocalDateTime.now()
                                    }
                                }
                            }
                            else -> {
                                // The resource file is missing, so the timestamp is backdated by
                                // exactly the outdating period; now minus the period is then at or
                                // after it, so the filter below selects it in this same run, and
                                // clearing locationDisk means no file removal is attempted.
                                resource.outputOrphaned = true
                                resource.outputOrphanedSince = LocalDateTime.now().minus(TimeAndNumberConstants.frontendUsageOutdatingOfDateSourceExecutionResources)
                                resource.locationDisk = null
                            }
                        }
                    }
                }

                // Selects orphans whose grace period has run out: one marked at time t is kept
                // while now is before t plus the period and selected from then on.
                val resources = (usage ?: continue).resources.filter { it.outputOrphaned && it.outputOrphanedSince!!.isSameOrBefore(LocalDateTime.now().minus(TimeAndNumberConstants.frontendUsageOutdatingOfDateSourceExecutionResources)) }

                if (slideWidgetStructure.resourcesOnDisk!!.isNotEmpty() || resources.isNotEmpty()) {
                    Logger.info(LogConstants.BackendCleanUpDataSourceResources, "Slide $slideId, Widget $widgetId")
                }

                if (resources.isNotEmpty()) {
                    Logger.info(LogConstants.BackendCleanUpDataSourceResources, "Going to remove ${resources.size} orphaned data source execution resource(s)")

                    for (resource in resources) {
                        slideWidgetStructure.usage!!.resources.remove(resource)
                        Logger.info(LogConstants.BackendCleanUpDataSourceResources, "- Removing ${resource.resource}")

                        if (!resource.locationDisk.isNullOrEmpty()) {
                            FileService.remove(resource.locationDisk!!)
                        }
                    }
                }

                // Whatever the matching loop left in resourcesOnDisk is a file no recorded
                // resource points to; these go without any grace period.
                if (slideWidgetStructure.resourcesOnDisk!!.isNotEmpty()) {
                    Logger.info(LogConstants.BackendCleanUpDataSourceResources, "Going to remove ${slideWidgetStructure.resourcesOnDisk?.size} data source execution resource(s) that are not in the usage file")
                    for (resource in slideWidgetStructure.resourcesOnDisk!!) {
                        Logger.info(LogConstants.BackendCleanUpDataSourceResources, "- Removing $resource")
                        FileService.remove("$resourcesDir/$resource")
                    }
                }
                // Writing back persists both the removals and any newly set orphan timestamps,
                // which the next run relies on.
                FileService.writeJSON(dataSourceUsageResourcesFileDir, slideWidgetStructure.usage!!)
            }
        }
    }
}
