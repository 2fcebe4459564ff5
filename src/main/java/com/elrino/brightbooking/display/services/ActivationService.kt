/*
 * Activates the display by exchanging a stored activation code for a token and records each
 * outcome in SharedPreferences. requestAccessToken first probes the entry API. On success, the
 * activation-code lookup supplies the tenant type and API URL; otherwise the saved web API URL and
 * an X-TenantType header decide them. It then builds a client for that tenant, requests the token
 * and, on 200, stores it and for View tenants sets up device state. The returned ActivationAction
 * tells the caller to check authentication now, retry after the interval or handle an error.
 */
package com.elrino.brightbooking.display.services

import android.content.Context
import android.content.SharedPreferences
import com.elrino.brightbooking.display.IViewDevice
import com.elrino.brightbooking.display.R
import com.elrino.brightbooking.display.api.IApiDefinitionAuthenticationEntry
import com.elrino.brightbooking.display.api.IApiDefinitionBase
import com.elrino.brightbooking.display.api.IApiDefinitionDevices
import com.elrino.brightbooking.display.application.MainApplication
import com.elrino.brightbooking.display.common.ActivationAction
import com.elrino.brightbooking.display.common.ActivationActionType
import com.elrino.brightbooking.display.common.TenantType
import com.elrino.brightbooking.display.common.TokenLogin
import com.elrino.brightbooking.display.utils.FileUtils
import com.elrino.brightbooking.display.utils.StringUtils
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.ViewDevice
import com.elrino.view.models.device.DeviceState
import com.elrino.view.models.system.Token
import com.elrino.view.platform.IdentityPlatformApiToken
import com.elrino.view.platform.retrofit.definition.IApiDefinitionDeviceActivationCode
import com.elrino.view.services.AuthorisationService
import com.elrino.view.services.FileService
import java.io.File
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import retrofit2.Call
import com.elrino.view.platform.retrofit.RetrofitWrapper

/**
 * Holds the APIs and preferences that requestAccessToken reads and writes. It keeps no state of
 * its own between calls.
 */
class ActivationService(
    val context: Context,
    val authenticationEntryApi: IApiDefinitionAuthenticationEntry,
    val devicesApi: IApiDefinitionDevices,
    val sharedPreferences: SharedPreferences,
    val baseApi: IApiDefinitionBase
) {
    /**
     * Every call here runs synchronously through execute(), so Android requires this method to run
     * off the main thread. An IOException from the entry or lookup calls propagates to the caller.
     * Only failures in the token call come back as ErrorHandling.
     */
    @Throws(IOException::class)
    fun requestAccessToken(): ActivationAction {
        // This is set on every path that reaches the token call, either from the lookup body's
        // UrlApi or from the saved web API URL.
        lateinit var connectingWithEntryUrlApiTenant: String
        // These are local clients, and only the one matching the tenant type is built. The token
        // call below dereferences that one.
        var baseApi: IApiDefinitionBase? = null
        var activationCodeApi: IApiDefinitionDeviceActivationCode? = null
        var codeValidTill: String?
        val response = authenticationEntryApi.Available().execute()

        // A successful entry probe means the activation-code lookup decides the tenant. Any other
        // entry response falls back to saved settings and headers in the else branch.
        if (response.isSuccessful) {
            // Looks up the saved activation code. When none is stored, an empty string is sent.
            val url = devicesApi.GetActivationCodeActivated(
                sharedPreferences.getString(
                    context.getString(R.string.shared_preferences_activation_code),
                    ""
                )
            ).execute()

            // Elrino.Platform: API - Display - Activation Code not activated
            if (url.code() == 400) {
                // A missing header becomes an empty string, which still overwrites any previously
                // stored valid-till value.
                codeValidTill =
                    url.headers()["OwinContextDisplayActivationCodeValidTill"]
                        ?: ""
                sharedPreferences.edit().putString(
                    context.getString(R.string.shared_preferences_activation_code_valid_till),
                    codeValidTill
                ).commit()
                return ActivationAction(ActivationActionType.CheckAuthenticationInterval)
            }

            // Elrino.Platform: API - Device Group - Activation Code Deleted
            else if (url.code() == 412) {

                //Bestaat niet meer dus opnieuw een activatie-code vragen
                sharedPreferences.edit().putString(
                    context.getString(R.string.shared_preferences_activation_code),
                    ""
                ).putString(
                    context.getString(R.string.shared_preferences_activation_code_valid_till), ""
                ).commit()

                // Both keys are cleared before returning, so the next pass starts without an
                // activation code.
                return ActivationAction(ActivationActionType.CheckAuthentication)
            }

            //Display API
            // Any other status has no body. Retry on the interval without changing preferences.
            if (url.body() == null) return ActivationAction(ActivationActionType.CheckAuthenticationInterval)
            // The tenant type is written before any client is built. The token step reads it back
            // from preferences rather than from the body.
            sharedPreferences.edit().putInt(
                context.getString(R.string.shared_preferences_tenant_type),
                url.body()!!.Type
            ).commit()
            connectingWithEntryUrlApiTenant = url.body()!!.UrlApi
            // MeetWorkVisit uses this app's RetrofitWrapper with platform authentication. View
            // uses the library wrapper without authentication and honours the
            // disable-certificate-verification setting.
            when (url.body()!!.Type) {
                TenantType.MeetWorkVisit.value -> {
                    baseApi =
                        com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor(
                            connectingWithEntryUrlApiTenant
                        ).create(IApiDefinitionBase::class.java)
                }

                TenantType.View.value -> {
                    activationCodeApi =
                        RetrofitWrapper.CreateWithoutAuthenticationInterceptor(
                            connectingWithEntryUrlApiTenant,
                            sharedPreferences.getBoolean(
                                context.getString(R.string.settings_device_disable_https_certificate_verification),
                                false
                            )
                        ).create(
                            IApiDefinitionDeviceActivationCode::class.java
                        )
                }
            }
        }

        else {
            // Het kan zijn dat we naar een andere API moeten om de tokens op te halen.
            // We bewaren de url al voor de web api die het eerst gebruikt wordt. Dit is de mlw api.
            // Als headers OK dan een Display API of een View, anders mlw API.

            // Welke API moeten we gebruiken.
            connectingWithEntryUrlApiTenant = sharedPreferences.getString(
                MainApplication.getInstanceContext()
                    .getString(R.string.shared_preferences_web_api_url), ""
            )!!
            // The header is text, so it is compared against the enum values converted with
            // toString().
            val tenantType = response.headers()["X-TenantType"]

            // Display Type
            if (tenantType != null && tenantType != TenantType.MeetWorkVisit.value.toString()) {
                when (tenantType) {
                    TenantType.View.value.toString() -> {
                        // controle op https validatiie
                        val disableHttps = sharedPreferences.getBoolean(
                            context.getString(R.string.settings_device_disable_https_certificate_verification),
                            false
                        )
                        activationCodeApi =
                            RetrofitWrapper.CreateWithoutAuthenticationInterceptor(
                                connectingWithEntryUrlApiTenant,
                                disableHttps
                            ).create(
                                IApiDefinitionDeviceActivationCode::class.java
                            )
                        // In this path the tenant type comes from the header rather than from a
                        // lookup body.
                        sharedPreferences.edit()
                            .putInt(
                                context.getString(R.string.shared_preferences_tenant_type),
                                TenantType.View.value
                            ).commit()
                    }
                }
            }

            // Default value
            else {
                // The default branch always uses the saved web API URL with the
                // platform-authenticated client and records MeetWorkVisit as the tenant type.
                baseApi =
                    com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor(
                        connectingWithEntryUrlApiTenant
                    ).create(IApiDefinitionBase::class.java)
                sharedPreferences.edit().putInt(
                    context.getString(R.string.shared_preferences_tenant_type),
                    TenantType.MeetWorkVisit.value
                ).commit()
            }

        }


        // Reads back the tenant type committed above. The MeetWorkVisit default applies only if no
        // value has ever been stored.
        val tenantType = TenantType.fromInt(
            sharedPreferences.getInt(
                context.getString(R.string.shared_preferences_tenant_type),
                TenantType.MeetWorkVisit.value
            )
        )

        val tokenLogin = TokenLogin(tenantType)

        // The activation code serves as the username for both token calls.
        tokenLogin.Username = sharedPreferences.getString(
            context.getString(R.string.shared_preferences_activation_code),
            ""
        )


        // Typing this as Call<*> lets either client's call share one execute path. The body is
        // cast to Token only for the View tenant.
        val call: Call<*> = when (tenantType) {
            TenantType.MeetWorkVisit -> {
                baseApi!!.GetTokenWithDisplayActivationCode(
                    tokenLogin.Username,
                    tokenLogin.Password,
                    tokenLogin.GrantType,
                    tokenLogin.ClientId,
                    tokenLogin.ClientSecret
                )
            }

            // View passes an empty string where MeetWorkVisit passes tokenLogin.Password, plus the
            // fixed string "api offline_access".
            TenantType.View -> {
                activationCodeApi!!.activate(
                    tokenLogin.Username,
                    "",
                    tokenLogin.GrantType,
                    "api offline_access",
                    tokenLogin.ClientId,
                    tokenLogin.ClientSecret
                )
            }
        }


        // Only the token call and its handling sit inside the try. Any exception here, including a
        // failed cast of the body, becomes ErrorHandling carrying that exception.
        try {
            val responseToken = call.execute()

            when (responseToken.code()) {

                200 -> {

                    // This editor is committed only at the end, so the token and the web API URL
                    // are written together.
                    var editor = sharedPreferences.edit().putString(
                        context.getString(R.string.shared_preferences_token),
                        StringUtils.toJson(responseToken.body())
                    )
                    // remove the current file directory
                    val rootDirectoryName = FileUtils.getStorageDirectoryPath(context) + "/view"
                    // The view directory under storage is deleted for every tenant type. The same
                    // path is then handed to ViewDevice for View tenants.
                    val deleteLogDirectory = File(rootDirectoryName)
                    FileUtils.deleteDirectoryOrFile(deleteLogDirectory)

                    when (tenantType) {
                        TenantType.View -> {
                            val deviceWrapper = MainApplication.getDeviceWrapper()
                            ViewApplication.device =
                                ViewDevice(deviceWrapper, rootDirectoryName, null) as IViewDevice
                            FileService.init()
                            Logger.init()

                            // The unchecked cast to Token is why this branch is limited to the
                            // View tenant's activate call.
                            val token = responseToken.body() as Token
                            // Expiry is the current local time plus expiresIn seconds, formatted
                            // as ISO date-time. For example, expiresIn 3600 taken at 10:00:00
                            // gives a value ending in 11:00:00.
                            val deviceState = DeviceState(
                                activated = true,
                                refreshToken = token.refreshToken,
                                accessToken = token.accessToken,
                                accessTokenValidTill = LocalDateTime.now()
                                    .plusSeconds(token.expiresIn)
                                    .format(DateTimeFormatter.ISO_DATE_TIME),
                                endPointBase = connectingWithEntryUrlApiTenant

                            )
                            // The device state is saved first, then ensureIdentity is called with
                            // its endpoint and access token.
                            AuthorisationService().save(deviceState)
                            IdentityPlatformApiToken(
                                deviceState.endPointBase!!,
                                deviceState.accessToken!!
                            ).ensureIdentity()

                        }

                        else -> {}
                    }

                    // The URL is stored only after a successful entry probe. In the fallback path
                    // it was just read from this same key.
                    if (response.isSuccessful) {
                        editor = editor.putString(
                            context.getString(R.string.shared_preferences_web_api_url),
                            connectingWithEntryUrlApiTenant
                        )
                    }
                    editor.commit()
                    return ActivationAction(ActivationActionType.CheckAuthentication)
                }

                // Handled the same way as the lookup's 400: store the valid-till header and retry
                // on the interval.
                400 -> {
                    codeValidTill =
                        responseToken.headers()["OwinContextDisplayActivationCodeValidTill"]
                            ?: ""
                    sharedPreferences.edit().putString(
                        context.getString(R.string.shared_preferences_activation_code_valid_till),
                        codeValidTill
                    ).commit()
                    return ActivationAction(ActivationActionType.CheckAuthenticationInterval)
                }

                // Handled the same way as the lookup's 412: clear the code and its validity so a
                // new one is requested.
                412 -> {

                    //Bestaat niet meer dus opnieuw een activatie-code vragen
                    sharedPreferences.edit().putString(
                        context.getString(R.string.shared_preferences_activation_code),
                        ""
                    ).putString(
                        context.getString(R.string.shared_preferences_activation_code_valid_till),
                        ""
                    ).commit()

                    return ActivationAction(ActivationActionType.CheckAuthentication)
                }

                else -> {
                    // Any other status retries on the interval without touching preferences.
                    return ActivationAction(ActivationActionType.CheckAuthenticationInterval)
                }
            }
        } catch (e: Exception) {
            return ActivationAction(ActivationActionType.ErrorHandling, e)
        }
    }
}
