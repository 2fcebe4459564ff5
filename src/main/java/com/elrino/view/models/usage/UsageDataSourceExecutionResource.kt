/*
 * Usage state of one resource; only resource and locationBrowse are fixed, while output, orphan
 * status, update flags and other locations may be reassigned.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime

class UsageDataSourceExecutionResource(

    var output: String,
    var outputOrphaned: Boolean,
    var outputOrphanedSince: LocalDateTime?,

    val resource: String,

    var resourceLatestUpdateUsed: Boolean,
    var resourceLatestUpdateShouldDownload: Boolean,
    var resourceLatestUpdateShouldDownloadSuccessful: Boolean,

    var locationDisk: String?,
    val locationBrowse: String,
    var locationRemote: String,
    val locationRemoteHeaders: HashMap<String, String>?

)
