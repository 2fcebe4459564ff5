/*
 * Downloads an organisation font file through a DownloadService bound to the
 * OrganisationFontFamilyFont endpoint, using the tenant path with the "fonts" directory.
 */
package com.elrino.view.platform

import com.elrino.view.platform.helpers.DownloadService
import com.elrino.view.services.AuthorisationService
import java.io.IOException
import java.io.OutputStream

class OrganisationFontFamilyFontPlatformApi {
  /**
   * Unlike the other download wrappers, this is a public var and can be reassigned from outside.
   */
  var downloadService = DownloadService(
    AuthorisationService().getEndPointBase() + "/api/v1.0/OrganisationFontFamilyFont/"
  )

  @Throws(IOException::class)
  fun downloadOrganisationFontFamilyFont(organisationFontFamilyFontNameWithExtension: String, writeStream: OutputStream) =
    downloadService.downloadFromTenant(
      organisationFontFamilyFontNameWithExtension,
      writeStream,
      "fonts"
    )
}
