/*
 * Holds a screenshot as a base64 string together with its orientation.
 */
package com.elrino.brightbooking.display.common

class ViewScreenshotResult (
    var base64: String,
    var orientation: ViewScreenshotResultOrientation
)
