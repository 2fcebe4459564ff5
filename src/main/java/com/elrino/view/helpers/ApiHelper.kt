package com.elrino.view.helpers

import io.javalin.http.Context
import io.javalin.http.HttpCode
import java.io.InputStream
import unnamed.toJson

object ApiHelper {
    fun <T> Context.returnOkResponseJson(response: T?) {
        addCorsHeaders()
        if (response != null) {
            status(HttpCode.OK)
            contentType("application/json")
            result(response.toJson())
        } else {
            result("")
        }
    }

    fun Context.newFixedLengthResponse(msg: String?) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType("text/html")
        if (msg != null) result(msg) else result("")
    }

    fun Context.newFixedLengthResponse(msg: String?, contentType: String) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        if (msg != null) result(msg) else result("")
    }

    fun Context.newByteArrayResponse(byteArray: ByteArray, contentType: String) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        result(byteArray)
    }

    fun Context.newInputStreamResponse(inputStream: InputStream, contentType: String) {
        addCorsHeaders()
        status(HttpCode.OK)
        contentType(contentType)
        result(inputStream)
    }

    fun Context.returnUnauthorizedResponse() {
        addCorsHeaders()
        status(HttpCode.UNAUTHORIZED)
        contentType("application/json")
        result("")
    }

    private fun Context.addCorsHeaders() {
        header("Access-Control-Allow-Origin", "*")
        header("Access-Control-Allow-Methods", "*")
        header("Access-Control-Allow-Headers", "*")
    }
}
