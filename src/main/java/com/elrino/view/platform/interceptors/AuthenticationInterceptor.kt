/*
 * Attaches a bearer access token to every request passing through OkHttp and, when the server
 * answers 401, refreshes the token and sends the request once more. Before each call it reads the
 * device record for its endpoint base, makes sure the access token is valid, and ensures an
 * identity if that token was just refreshed. Other failures are logged with status, headers and
 * body before the response is handed back.
 */
package com.elrino.view.platform.interceptors

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.platform.AuthenticationPlatformApi
import com.elrino.view.platform.IdentityPlatformApiToken
import com.elrino.view.services.AuthorisationService
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import unnamed.toJson

@Suppress("BlockingMethodInNonBlockingContext")
class AuthenticationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()

        // A new AuthorisationService is queried on each request; endPointBase must be set, because
        // the !! throws and aborts the call otherwise.
        val deviceId = AuthorisationService().get()
        val authenticationApi = AuthenticationPlatformApi(deviceId.endPointBase!!)

        // Make sure we've got a valid access token
        val token = authenticationApi.ensureValidAccessToken()!!

        // Insure we've got an identity now we've refreshed
        if (token.refreshed) {
            // The identity call runs only after a refresh, not on every request.
            IdentityPlatformApiToken(deviceId.endPointBase!!, token.token).ensureIdentity()
        }

        Logger.info(LogConstants.BackendRequest, "Started: ${request.url}")
        val originalResponse = chain.proceed(request.newBuilder()
            .addHeader("Authorization", "Bearer ${token.token}")
            .build())
        val newResponseBuilder = originalResponse.newBuilder()

        if (originalResponse.isSuccessful) {
            Logger.info(LogConstants.BackendRequest, "Done: ${request.url}")
        } else {
            // The retry is a single direct proceed whose result is returned unchecked, so a second
            // 401 reaches the caller without another refresh.
            if (originalResponse.code == 401 && originalResponse.request.header("Authorization") != null) {

                Logger.info(LogConstants.BackendRequest, "Request failed with a 401, trying again after token token: ${request.url}")

                // Request failed with unauthorized
                val deviceId2 = AuthorisationService().get()
                val authenticationApi2 = AuthenticationPlatformApi(deviceId2.endPointBase!!)
                val token2 = authenticationApi2.refreshToken()

                // Insure we've got an identity too
                IdentityPlatformApiToken(deviceId2.endPointBase!!, token2.accessToken).ensureIdentity()

                // Update the header
                request = request.newBuilder()
                    .addHeader("Authorization", "Bearer ${token2.accessToken}")
                    .build()
                // OkHttp requires the earlier response to be closed before proceed is called again
                // on the same chain.
                originalResponse.close()
                return chain.proceed(request)
            }

            // Request failed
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
