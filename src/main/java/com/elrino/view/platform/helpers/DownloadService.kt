/*
 * Copies stored files into a caller's OutputStream. downloadFromTenant reads the device's storage
 * mode from IdentityService. In FileSystem mode it gets a file-system token and downloads through
 * the authenticated Retrofit API at baseUrl. In Azure mode it gets a storage token and sends a
 * plain HTTP GET built from the token's uri and query string. downloadFromStore always uses a
 * store token and a direct GET under "/media/", and copy failures are logged and rethrown in every
 * branch.
 */
package com.elrino.view.platform.helpers

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList
import com.elrino.view.models.system.StorageConfigurationMode
import com.elrino.view.platform.IdentityPlatformApi
import com.elrino.view.platform.base.BaseInterceptorPlatformApi
import com.elrino.view.platform.retrofit.RetrofitWrapper
import com.elrino.view.platform.retrofit.definition.IApiDefinitionDownload
import com.elrino.view.services.IdentityService
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadService(url: String) : BaseInterceptorPlatformApi(url) {
  private val downloadApi: IApiDefinitionDownload =
    baseServiceRetrofit.create(IApiDefinitionDownload::class.java)
  private val downloadAzureApi: IApiDefinitionDownload =
    RetrofitWrapper.CreateWithoutAuthenticationInterceptor(
      baseUrl
    ).create(IApiDefinitionDownload::class.java)

  @Throws(IOException::class)
  fun downloadFromTenant(path: String, writeStream: OutputStream, azureDirectory: String?): Any? {
    val api = IdentityPlatformApi()
    val service = IdentityService()
    val device = service.get()
    // A null device throws NullPointerException here, before any token is fetched.
    val storageMode = device!!.storageMode
    when (storageMode) {
      StorageConfigurationMode.FileSystem -> {
        // The token's key is sent with the path, and the request goes through the authenticated
        // Retrofit API.
        val tokenResult = api.ensureValidStorageFileSystemToken()
        val downloadTokenResult = downloadApi.downloadFromFileSystem(
          path,
          tokenResult.key
        ).execute()
        // An error response has no body, so this throws NullPointerException outside the try below
        // and is not logged there.
        val body = downloadTokenResult.body()!!
        // Copy failures are logged and rethrown, so partial output is not returned as a
        // complete download.
        try {
          val inputSteam = body.byteStream()
          inputSteam.copyTo(writeStream)
        } catch (e: Throwable) {
          Logger.error(LogConstants.BackendApiPlatform, "Could not download medialibrary item", e)
          throw e
        } finally {
          body.close()
        }
      }
      StorageConfigurationMode.Azure -> {
        val tokenResult =
          api.ensureValidStorageAzureToken(device.organisationMediaLibraryDefaultId)
        // Try download the file from the tenant azure
        val azureFullPath =
          tokenResult.uri + "/" + azureDirectory + "/" + path + tokenResult.queryString
        val httpConnection = URL(azureFullPath).openConnection() as HttpURLConnection
        httpConnection.requestMethod = "GET"
        // An HTTP error status makes inputStream throw, and that is logged and rethrown below.
        httpConnection.connect()
        try {
          val inputSteam = httpConnection.inputStream
          // use closes the input stream, and disconnect in finally releases the connection even
          // when the copy fails.
          inputSteam.use { it.copyTo(writeStream) }
        } catch (e: Throwable) {
          Logger.error(LogConstants.BackendApiPlatform, "Could not download medialibrary item", e)
          throw e
        } finally {
          httpConnection.disconnect()
        }
      }
      else -> {}
    }
    // Runs for every mode on normal return, so the caller's stream is closed on
    // return.
    writeStream.flush()
    writeStream.close()
    return null
  }

  /**
   * Unlike downloadFromTenant, this neither flushes nor closes writeStream.
   */
  @Throws(Exception::class)
  fun downloadFromStore(mediaLibraryItem: MediaLibraryItemList, writeStream: OutputStream) {
    val api = IdentityPlatformApi()
    val mediaFilePath = mediaLibraryItem.fileNameWithExtension
    // Every "?" is removed from the token's query string and a single "?" is put before it, so
    // "?a=1" and "a=1" both give U/media/file?a=1.
    val tokenResult = api.ensureValidStoreAzureToken()

    // Try download the file from the store azure
    val azureFullPath =
      tokenResult.uri + "/media/" + mediaFilePath + "?" + tokenResult.queryString.replace(
        "?",
        ""
      )
    val httpConnection = URL(azureFullPath).openConnection() as HttpURLConnection
    httpConnection.requestMethod = "GET"
    httpConnection.connect()
    try {
      val inputSteam = httpConnection.inputStream
      inputSteam.use { it.copyTo(writeStream) }
    } catch (e: Throwable) {
      Logger.error(LogConstants.BackendApiPlatform, "Could not download store media item", e)
      throw e
    } finally {
      httpConnection.disconnect()
    }
  }
}
