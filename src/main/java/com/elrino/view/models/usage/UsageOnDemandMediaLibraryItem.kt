/*
 * Media library item with disk location and a nullable last-used time.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime

class UsageOnDemandMediaLibraryItem(

    var lastUsed: LocalDateTime?,

    var mediaLibraryItem:String,
    var locationDisk: String

)
