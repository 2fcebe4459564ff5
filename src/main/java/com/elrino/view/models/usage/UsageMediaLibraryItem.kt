/*
 * Mutable usage record for a media library item: orphan state with nullable times, two download
 * flags, disk location and slides.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime

class UsageMediaLibraryItem(

    var orphaned: Boolean,
    var orphanedSince: LocalDateTime?,
    var orphanedCleanUpAt: LocalDateTime?,

    var mediaLibraryItem: String,
    var mediaLibraryItemLatestUpdateShouldDownload: Boolean,
    var mediaLibraryItemLatestUpdateShouldDownloadSuccessful: Boolean,

    var locationDisk: String,
    var slides: ArrayList<String>

)
