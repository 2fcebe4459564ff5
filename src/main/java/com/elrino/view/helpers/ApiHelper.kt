/*
 * Writes HTTP responses onto a Javalin Context. Each helper first adds wildcard CORS headers, then
 * sets the status, content type and body. JSON responses are built with toJson, while text, bytes
 * and streams are passed to result as given.
 */
package com.elrino.view.helpers

import io.javalin.http.Context
import io.javalin.http.HttpCode
import java.io.InputStream
import unnamed.toJson

object ApiHelper {
    fun <T> returnOkResponseJson(ctx: Context, response: T?) = with(ctx) {
        addCorsHeaders()
        // A null response sends an empty body without setting the status or content type, so both
        // keep whatever value the context already holds.
        if (response != null) {
            status(HttpCode.OK)
            contentType("application/json")
            result(response.toJson())
        } else {
            result("")
        }
    }

    fun newFixedLengthResponse(ctx: Context, msg: String?) = with(ctx) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType("text/html")
        // A null message becomes an empty body instead of failing.
        if (msg != null) result(msg) else result("")
    }

    fun newFixedLengthResponse(ctx: Context, msg: String?, contentType: String) = with(ctx) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        if (msg != null) result(msg) else result("")
    }

    fun newByteArrayResponse(ctx: Context, byteArray: ByteArray, contentType: String) = with(ctx) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        result(byteArray)
    }

    fun newInputStreamResponse(ctx: Context, inputStream: InputStream, contentType: String) = with(ctx) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        result(inputStream)
    }

    fun returnUnauthorizedResponse(ctx: Context) = with(ctx) {
        addCorsHeaders()
        status(HttpCode.UNAUTHORIZED)
        contentType("application/json")
        // Unauthorized replies still carry CORS headers and a JSON content type, but their body is
        // empty.
        result("")
    }

    /**
     * Allows any origin, method and header, and every public helper here calls it first.
     */
    private fun Context.addCorsHeaders() {
        header("Access-Control-Allow-Origin", "*")
        header("Access-Control-Allow-Methods", "*")
        header("Access-Control-Allow-Headers", "*")
    }
}
