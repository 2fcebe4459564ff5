/*
 * Holds the Android version along with the application's integer version code and its version
 * name.
 */
package com.elrino.brightbooking.display.common

class ViewVersionsResult (
    val androidVersion: String,
    val applicationVersionCode: Int,
    val applicationVersionName: String
)
