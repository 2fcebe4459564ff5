package com.elrino.view.api.player

import com.elrino.view.helpers.ApiHelper
import com.elrino.view.services.AuthorisationService
import io.javalin.http.Context

object StateApi {
  /**
   * Gets the current device state from the [AuthorisationService].
   * @param ctx Javalin context
   */
  fun getState(ctx: Context) {
    val service = AuthorisationService()
    val authorisation = service.get()
    
    ApiHelper.returnOkResponseJson(ctx, authorisation)
  }
}
