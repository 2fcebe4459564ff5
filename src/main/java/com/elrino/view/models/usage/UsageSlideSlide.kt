/*
 * Slide reference: a required version id with optional name and file location.
 */
package com.elrino.view.models.usage

class UsageSlideSlide(
        var versionId: String,
        var name: String?,
        var fileLocationWithVersion: String?
)
