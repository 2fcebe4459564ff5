/*
 * Logs each OkHttp request without changing it: a start line, then either a done line on success
 * or one warning holding the URL, the status code, the headers if any and the body if present. The
 * caller receives a rebuilt copy of the response that came back.
 */
package com.elrino.view.platform.interceptors

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import unnamed.toJson

class DefaultInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        Logger.info(LogConstants.BackendRequest, "Started: ${request.url}")

        // No retry or header change happens here, unlike in the authenticating interceptor.
        val originalResponse = chain.proceed(request)
        val newResponseBuilder = originalResponse.newBuilder()

        if (originalResponse.isSuccessful) {
            Logger.info(LogConstants.BackendRequest, "Done: ${request.url}")
        } else {
            var message = "Failed: ${request.url}\n"
            message += "- Status: ${originalResponse.code}\n"
            if (originalResponse.headers.size > 0)
                message += "- Headers: ${originalResponse.headers.toJson()}\n"
            if (originalResponse.body != null)
                message += "- Data: ${originalResponse.body!!.toJson()}\n"
            Logger.warn(LogConstants.BackendRequest, message)
        }

        return newResponseBuilder.build()
    }
}
