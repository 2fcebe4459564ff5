/*
 * Holds an update request. ViewActivity.applicationUpdate ignores versionCode 1520 and continues
 * when versionCode is null.
 */
package com.elrino.brightbooking.display.activities.views.view

class ViewApplicationUpdateRequest (
    val versionCode: Int?,
    val versionName: String?,
    val downloadLocation: String,
    val fileHash: String?
)
