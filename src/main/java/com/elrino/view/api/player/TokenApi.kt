/*
 * Reads the stored endpoint base, asks the authentication platform for a valid access token and
 * returns that token as JSON.
 */
package com.elrino.view.api.player

import com.elrino.view.helpers.ApiHelper
import com.elrino.view.platform.AuthenticationPlatformApi
import com.elrino.view.services.AuthorisationService

import io.javalin.http.Context

import java.io.IOException

object TokenApi {
    @Throws(IOException::class)
    fun getToken(ctx: Context) {
        val endPointBase = AuthorisationService().get().endPointBase;
        // Both !! operators throw a NullPointerException if the stored endpoint base or the token
        // result is null.
        val result = AuthenticationPlatformApi(endPointBase!!).ensureValidAccessToken();
        ApiHelper.returnOkResponseJson(ctx, result!!.token);
    }
}
