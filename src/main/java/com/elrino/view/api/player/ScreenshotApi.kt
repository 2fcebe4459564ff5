/*
 * Decodes the device's base64 screenshot into raw bytes and streams them back as PNG. A malformed
 * base64 string makes the decoder throw before any response is written.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.ContentType
import io.javalin.http.Context
import java.io.ByteArrayInputStream
import java.util.Base64

object ScreenshotApi {
  /**
   * Gets a screenshot from the device.
   * @param context Javalin context
   */
  fun getScreenshot(context: Context) {
    val result = ViewApplication.device.screenshot
    val rawResult = Base64.getDecoder().decode(result.base64)
    
    ApiHelper.newInputStreamResponse(context, ByteArrayInputStream(rawResult), ContentType.IMAGE_PNG.mimeType)
  }
}
