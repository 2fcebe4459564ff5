/*
 * Obtains and renews the device's access token. refreshToken sends the stored refresh token as
 * URL-encoded form values, saves the new token through AuthorisationService on success, and on
 * failure throws with the reply's error body as the message. ensureValidAccessToken reads the
 * device state, returns null when the device is not activated, and otherwise returns the stored
 * token until it is within the ensurationAccesToken margin of expiry, when it calls refreshToken.
 * Its result's flag says which of the two happened. A companion counter, shared by all instances,
 * counts consecutive invalid_grant replies and schedules deactivation once it reaches the limit.
 */
package com.elrino.view.platform

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.device.DeviceState
import com.elrino.view.models.system.Token
import com.elrino.view.platform.base.BasePlatformApi
import com.elrino.view.platform.retrofit.definition.IApiDefinitionAuthentication
import com.elrino.view.services.AuthorisationService
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class AuthenticationPlatformApi(url: String) : BasePlatformApi(url) {

    private val authenticationApi = baseServiceRetrofit.create(IApiDefinitionAuthentication::class.java)
    /**
     * Holds the device state that both methods read, and refreshToken writes the new token into
     * it.
     */
    val stateService = AuthorisationService()

    fun refreshToken(): Token {
        Logger.info(LogConstants.BackendAuthentication, "Refreshing token");
        val state = stateService.get();

        // execute() is Retrofit's blocking call, so the calling thread waits for the token
        // endpoint.
        val refreshTokenResponse = authenticationApi.refreshToken(
                grantType=URLEncoder.encode("refresh_token", "utf-8"),
                scope=URLEncoder.encode("api offline_access", "utf-8"),
                deviceType=URLEncoder.encode("device", "utf-8"),
                clientId=URLEncoder.encode("00000000-0000-0000-0000-000000000000", "utf-8"),
                refreshToken=URLEncoder.encode(state.refreshToken, "utf-8")
        ).execute()

        if (refreshTokenResponse.isSuccessful) {
            // Any success resets the counter, so only an unbroken run of invalid_grant replies
            // leads to deactivation.
            refreshTokenRequestFailedCount = 0
            // A successful reply without a body throws here, before anything is stored.
            stateService.updateToken(refreshTokenResponse.body()!!);
            Logger.info(LogConstants.BackendAuthentication, "Refreshing token done");
            return refreshTokenResponse.body()!!
        }

        Logger.error(LogConstants.BackendAuthentication, "Refreshing token failed", null);

        // The error body can only be read once
        val errorBody = refreshTokenResponse.errorBody()!!.string()

        // A 400 reply with the body "invalid_grant" counts as a failed refresh token.
        // After refreshTokenRequestFailedRetries of these in a row the device gets deactivated.

        if (refreshTokenResponse.code() == 400) {
            if (errorBody == "invalid_grant") {
                // Trace with the limit of 3: the first failure makes the count 1 and logs retry 1
                // of 3. The third makes it 3, which reaches the limit and fires the deactivation
                // job.
                if (++refreshTokenRequestFailedCount >= refreshTokenRequestFailedRetries) {
                    Logger.error(LogConstants.BackendAuthentication, "Refresh token not found for $refreshTokenRequestFailedRetries times. Deactivating now.", null);
                    // Deactivation is only scheduled here, and the method still throws below.
                    ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Deactivate);
                } else {
                    Logger.error(LogConstants.BackendAuthentication, "Refresh token not found. Retry $refreshTokenRequestFailedCount out of $refreshTokenRequestFailedRetries.", null);
                }
            }
        }

        // Every failed reply ends here, including 400s with other bodies, which leave the counter
        // unchanged.
        throw Exception(errorBody)
    }

    fun ensureValidAccessToken(): EnsureValidAccessTokenResponse? {
        // The lock is on the companion, so all instances share it: one caller refreshes, and the
        // next caller reads the already updated state.
        synchronized(AuthenticationPlatformApi){
            val authorisationState: DeviceState = stateService.get()
            if (!authorisationState.activated) {
                return null
            }

            // Refresh is due once now is not before validTill minus the margin. With a five-minute
            // margin, a token valid till 12:00 is kept at 11:54 and refreshed from 11:55 on.
            val mustRefresh = !LocalDateTime
                    .now()
                    .isBefore(LocalDateTime.parse(
                            authorisationState.accessTokenValidTill,
                            DateTimeFormatter.ISO_DATE_TIME)
                            .minus(TimeAndNumberConstants.ensurationAccesToken))

            if (!mustRefresh) {
                return EnsureValidAccessTokenResponse(false, authorisationState.accessToken!!);
            }

            // The refresh runs inside the lock, so concurrent callers wait for the network call,
            // and any exception from refreshToken reaches the caller.
            val refreshedToken = refreshToken();
            return EnsureValidAccessTokenResponse(true, refreshedToken.accessToken!!);
        }

    }

    companion object {
        @JvmStatic
        var refreshTokenRequestFailedCount: Int = 0;
        @JvmStatic
        val refreshTokenRequestFailedRetries: Int = 3;
    }
}
