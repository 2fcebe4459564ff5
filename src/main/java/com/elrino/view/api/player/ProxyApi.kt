/*
 * Relays an HTTP request, described by the JSON body of the incoming call, to another URL and
 * returns the upstream response to the caller. postProxy parses the same raw body twice: once into
 * PostBody for typed fields, and once into a JsonObject so that params and form bodies can be
 * serialized through ObjectExtensions. It then builds the URL, opens an HttpURLConnection, copies
 * the method, content type and headers, and can turn off certificate and hostname checks. Next it
 * writes any body and reads the response. A write or read failure, or a non-2xx status, ends with
 * an empty response; video and results over 10 MiB are refused, images return as a base64 data
 * URI, and everything else returns as raw bytes.
 */
package com.elrino.view.api.player

import com.elrino.brightbooking.display.special.EnhancedTLSSocketFactory
import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.helpers.ObjectExtensions
import com.elrino.view.services.PlayerService
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import io.javalin.http.Context
import io.javalin.http.HttpCode
import java.io.BufferedInputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import unnamed.mainJsonBuilder
import unnamed.toJson

object ProxyApi {
  fun postProxy(context: Context) {
    context.headerMap()
    
    val rawBody = context.bodyAsBytes()
    // PostBody gives typed access to the fields, while the JsonObject parse below keeps params and
    // body as JSON trees for ObjectExtensions.serialize.
    val json = mainJsonBuilder.fromJson<PostBody>(rawBody.decodeToString(), object : TypeToken<PostBody>() {}.type)
    val body = mainJsonBuilder.fromJson<JsonObject>(rawBody.decodeToString(), object : TypeToken<JsonObject>() {}.type)
    
    var url = json.url
    var content: Any? = null
    
    // The query string is appended only when params is non-empty, and content is set only when
    // body is non-null, so a request with neither sends the URL unchanged and no body.
    if (!json.params.isNullOrEmpty() || json.body != null) {
      if (!json.params.isNullOrEmpty()) {
        val data = body.getAsJsonObject("params")
        url += "?" + ObjectExtensions.serialize(data)
      }
      
      if (json.body != null) {
        // A form-encoded body is re-serialized from its JSON tree; any other content type keeps
        // the parsed body object, which is turned into text only when it is written.
        content = when (json.contentType) {
          "application/x-www-form-urlencoded" -> {
            val data = body.getAsJsonObject("body")
            ObjectExtensions.serialize(data)
          }
          
          else -> json.body
        }
      }
    }
    
    val requestUrl = URL(url)
    val isHttps = requestUrl.protocol.equals("https")
    
    val connection = requestUrl.openConnection() as HttpURLConnection
    // The method is required: `!!` throws a NullPointerException when it is absent from the JSON.
    connection.requestMethod = json.method!!.uppercase()
    
    // Only PATCH, PUT and POST enable output, so a body sent with GET or DELETE is never written,
    // because the write step also checks doOutput.
    if (listOf("PATCH", "PUT", "POST").contains(connection.requestMethod)) {
      connection.doOutput = true
    }
    
    connection.setRequestProperty("Accept", "*/*")
    
    if (json.contentType != null) {
      connection.setRequestProperty("Content-Type", json.contentType)
    }
    
    // Caller headers are set after Accept and Content-Type, so a header with the same name
    // replaces those values.
    if (json.headers != null) {
      for ((k, v) in json.headers.entries) {
        connection.setRequestProperty(k, v)
      }
    }
    
    Logger.info(LogConstants.BackendSystemProxy, "Proxying $url")
    
    // Either the profile in the configuration file or the per-request settings can switch
    // verification off; a null configuration or null settings counts as not set.
    val configuration = PlayerService().getConfigurationFromFile()
    val disableHttpsCertificateVerification =
      configuration?.profile?.disableHttpsCertificateVerification == true ||
        json.settings?.disableHttpsCertificateVerification == true
    
    // The flag only affects HTTPS connections; plain HTTP requests ignore it.
    if (connection is HttpsURLConnection && disableHttpsCertificateVerification) {
      Logger.info(LogConstants.BackendSystemProxy, "Proxying $url: Skipping certificate validation")
      
      connection.sslSocketFactory = EnhancedTLSSocketFactory(true);
      
      // The above disables certificate validation, the below changes a hostname verifier
      connection.hostnameVerifier = HostnameVerifier { _, _ -> true }
    }
    
    // For application/json the content goes through toJson, and otherwise through toString (for
    // example, the serialized form string), always encoded as UTF-8; any failure returns an empty
    // 500 response.
    if (content != null && connection.doOutput) {
      try {
        val outputStream = connection.outputStream
        val writer = OutputStreamWriter(outputStream, "UTF-8")
        
        if (json.contentType == "application/json") {
          writer.write(content.toJson())
        } else {
          writer.write(content.toString())
        }
        
        writer.flush()
        writer.close()
      } catch (e: Exception) {
        Logger.error(LogConstants.BackendApiPlatform, "Error in proxy while trying to write body: " + e.message, e)
        ApiHelper.newFixedLengthResponse(context, null)
        context.status(HttpCode.INTERNAL_SERVER_ERROR)
        return
      }
    }
    
    // Stays empty unless a 2xx response body is read successfully.
    var rawResult = ByteArray(0)

    try {
      connection.connect()
      
      val responseCode = connection.responseCode
      
      // A non-2xx upstream status is passed through to the caller with an empty body, so the
      // upstream error text is not forwarded.
      if (responseCode !in 200..299) {
        Logger.error(
          LogConstants.BackendApiPlatform,
          "Error in proxy while with status code: $responseCode",
          null
        )
        context.status(responseCode)
        ApiHelper.newFixedLengthResponse(context, null)
        return
      }
      
      val `is` = BufferedInputStream(connection.getInputStream())
      rawResult = `is`.use { it.readBytes() }
    } catch (e: Exception) {
      Logger.error(LogConstants.BackendApiPlatform, "Error in proxy while trying to read response: " + e.message, e)
      ApiHelper.newFixedLengthResponse(context, null)
      context.status(HttpCode.INTERNAL_SERVER_ERROR)
      return
    }

    
    val contentType = connection.contentType
    
    // The video check runs before the size check, so an oversized video gets 415 rather than 413.
    if (contentType.contains("video/")) {
      context.status(HttpCode.UNSUPPORTED_MEDIA_TYPE)
      ApiHelper.newFixedLengthResponse(context, "Video is not supported by the proxy")
      return
    }
    
    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, checked only after the whole response has
    // been read into memory.
    if (rawResult.size > 10 * 1024 * 1024) {
      context.status(HttpCode.PAYLOAD_TOO_LARGE)
      ApiHelper.newFixedLengthResponse(context, "Result is too big for the proxy to handle")
      return
    }
    
    // Images come back as text, for example "data:image/png;base64,…", and the upstream content
    // type is kept.
    if (contentType.contains("image/")) {
      val imageSource = "data:${contentType};base64," + Base64.getEncoder()
        .encodeToString(rawResult)
      
      ApiHelper.newFixedLengthResponse(context, imageSource, contentType)
      return
    }
    
    ApiHelper.newByteArrayResponse(context, rawResult, contentType)
  }
  
  /**
   * A per-request option, read next to the profile setting when choosing whether to skip
   * certificate checks.
   */
  class Settings(
    val disableHttpsCertificateVerification: Boolean
  )
  
  /**
   * Gson fills these from the request JSON by field name, so the JSON keys must match the property
   * names exactly.
   */
  class PostBody(
    val url: String?,
    val method: String?,
    val headers: LinkedTreeMap<String, String>?,
    val params: LinkedTreeMap<String, Any?>?,
    var contentType: String?,
    val body: Any?,
    val settings: Settings?,
    val proxyUrl: String?,
    val data: Any?
  )
}
