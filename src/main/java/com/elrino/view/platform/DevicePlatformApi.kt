/*
 * Sends device diagnostics to the platform API, each tagged with a request id: the names of
 * available log files, log lines and a screenshot result. The base URL is read from
 * AuthorisationService when the object is built. Each call blocks on execute() and discards the
 * response.
 */
package com.elrino.view.platform

import com.elrino.view.models.system.Log
import com.elrino.view.platform.base.BaseInterceptorPlatformApi
import com.elrino.view.platform.retrofit.definition.IApiDefinitionPlatformApi
import com.elrino.view.services.AuthorisationService
import com.elrino.view.services.messaging.MessagingPlayerMessageScreenshot

class DevicePlatformApi : BaseInterceptorPlatformApi(AuthorisationService().getEndPointBase()) {
    private  val api = baseServiceRetrofit.create(IApiDefinitionPlatformApi::class.java);

    fun logAvailability(requestId: String, logFiles: List<String>){
        api.logAvailability(requestId, logFiles).execute();
    }

    fun logFile(requestId: String, logLines: List<Log>){
        api.logFile(requestId, logLines).execute();
    }

    fun screenshot(requestId: String, result: MessagingPlayerMessageScreenshot){
        api.screenShot(requestId, result).execute();
    }
}
