/*
 * Routes media library item downloads through a DownloadService bound to the MediaLibraryItem
 * endpoint. Items flagged fromStore come from store storage; all others, and bare file names, take
 * the tenant path with the "items" directory.
 */
package com.elrino.view.platform

import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList
import com.elrino.view.platform.helpers.DownloadService
import com.elrino.view.services.AuthorisationService
import java.io.IOException
import java.io.OutputStream

class MediaLibraryItemPlatformApi {
  private val downloadService = DownloadService(
    AuthorisationService().getEndPointBase() + "/api/v1.0/MediaLibraryItem/"
  )

  @Throws(Exception::class)
  fun downloadMediaLibraryItem(mediaLibraryItem: MediaLibraryItemList, writeStream: OutputStream) =
    if (mediaLibraryItem.fromStore) {
      downloadService.downloadFromStore(mediaLibraryItem, writeStream)
    } else {
      // downloadFromTenant flushes and closes writeStream on return, while downloadFromStore does
      // not close it, so the stream's state afterwards depends on the branch.
      downloadService.downloadFromTenant(mediaLibraryItem.fileNameWithExtension, writeStream, "items")
    }

  @Throws(IOException::class)
  fun downloadMediaLibraryItem(fileNameWithExtension: String, writeStream: OutputStream) =
    downloadService.downloadFromTenant(fileNameWithExtension, writeStream, "items")
}
