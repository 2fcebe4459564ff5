/*
 * Downloads a slide file through a DownloadService bound to the Slide endpoint, via the tenant
 * path with the "slides" directory.
 */
package com.elrino.view.platform

import com.elrino.view.models.usage.UsageSlideSlide
import com.elrino.view.platform.helpers.DownloadService
import com.elrino.view.services.AuthorisationService
import java.io.IOException
import java.io.OutputStream

class SlidePlatformApi {
    private val downloadService = DownloadService(
            AuthorisationService().getEndPointBase() + "/api/v1.0/Slide/"
    )

    /**
     * A null fileLocationWithVersion throws NullPointerException before any request is made.
     */
    @Throws(IOException::class)
    fun downloadSlide(scheduleSlideVersion: UsageSlideSlide, writeStream: OutputStream) =
            downloadService.downloadFromTenant(
                    scheduleSlideVersion.fileLocationWithVersion!!,
                    writeStream,
                    "slides"
            )
}
