/*
 * Builds a two-level map from each slide folder to its data-source folders, filling every entry
 * with a value from the supplied factory, in listing order.
 */
package com.elrino.view.services.base

import com.elrino.view.services.FileService

abstract class CleanUpService {

    fun <T> getSlideWidgetStructure(slidesPath:String, valueCreater:()->T): MutableMap<String, MutableMap<String, T>> {
        val slideWidgetStructure = LinkedHashMap<String, MutableMap<String, T>>()
        FileService.ensureDir(slidesPath)
        val slideGuids = FileService.readDir(slidesPath)
        for (slideGuid in slideGuids) {
            // Every slide gets an inner map, which stays empty when it has no data-sources folder.
            slideWidgetStructure[slideGuid] = LinkedHashMap<String, T>()
            val dataSourcesPath = "$slidesPath/$slideGuid/data-sources"
            if (FileService.pathExists(dataSourcesPath)) {
                val dataSourceGuids = FileService.readDir(dataSourcesPath)
                for (dataSourceGuid in dataSourceGuids) {
                    // The factory runs once per data source, so each entry gets its own call's
                    // result.
                    val value = valueCreater()
                    slideWidgetStructure[slideGuid]!![dataSourceGuid] = value
                }
            }
        }
        return slideWidgetStructure
    }

}
