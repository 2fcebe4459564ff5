/*
 * Adapts the DeviceBase contract to a Sony display controlled through an authenticated local HTTP
 * API reached via Retrofit. Init queues two asynchronous steps on initRunnables: the first loads
 * system information (serial, MAC address), the second lists installed apps to detect the
 * DeviceOwnerApp and, if found, binds to its AIDL service. Screen, volume and reboot commands are
 * fire-and-forget calls on GlobalScope background coroutines that only print stack traces on
 * failure. App updates go either to the bound DeviceOwnerApp as a FileProvider intent, or through
 * a three-step Sony upload: prepare to get an assetId, upload the APK as multipart, then install.
 */
package com.elrino.brightbooking.display.device

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import androidx.core.content.FileProvider

import com.elrino.brightbooking.deviceowner.IDeviceAppCommunication
import com.elrino.brightbooking.display.api.IApiDefinitionDeviceSony
import com.elrino.brightbooking.display.api.retrofit.RetrofitInterceptorSonyAuthentication
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper.CreateWithSonyAuthenticationInterceptor
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper.sharedClient
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.common.ConnectionInformation
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyGetApplicationList
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyInstallApp
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyPowerSavingMode
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyPrepareAppUpload
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyRequestReboot
import com.elrino.brightbooking.display.device.sony.SonyRequestBodySystemInformation
import com.elrino.brightbooking.display.device.sony.SonyRequestBodyVolumeLevel
import com.elrino.brightbooking.display.device.sony.SonyResponseBody
import com.elrino.brightbooking.display.device.sony.SonyResponseBodySystemInformation
import com.elrino.brightbooking.display.utils.Command

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("LogNotTimber")
class DeviceSony(context: Context) : DeviceBase(context) {
    /**
     * The int value travels as the "AppType" extra of the update intent, so DeviceApp is sent as
     * 1.
     */
    private enum class AppType(var value: Int) {
        DeviceApp(1)
    }

    /**
     * Stays null until the system-information init step succeeds; the serial and MAC getters fall
     * back while it is null.
     */
    var systemInformation: SonyResponseBodySystemInformation? = null


    /**
     * Remains SERIAL_UNKNOWN if the system-information request failed, returned 403 or has not
     * completed yet.
     */
    override fun getSerialNumber(): String =
        if (systemInformation == null) SERIAL_UNKNOWN else systemInformation!!.serial

    override fun getDisplayName(): String = "Sony"

    /**
     * Only the MAC address is replaced, and only once Sony system information is loaded; otherwise
     * the base values are returned unchanged.
     */
    override fun getConnectionInformation(): ConnectionInformation {
        val ci = super.getConnectionInformation()
        if (systemInformation != null)
            ci.mac = systemInformation!!.macAddr
        return ci
    }

    override fun screenControlPossible(): ScreenControlMode {
        return ScreenControlMode.Supported
    }

    override fun screenControl(screenMode: ScreenMode) {
        // Only ScreenMode.Off maps to "pictureOff"; every other mode sends "off" as the
        // power-saving value.
        val sonyScreenMode = when (screenMode) {
            ScreenMode.Off -> "pictureOff"
            else -> "off"
        }

        // execute() blocks, so the call runs off the caller's thread; a new API instance is built
        // per call, and the caller never learns whether the request succeeded.
        GlobalScope.launch(Dispatchers.Default) {
            try {
                CreateWithSonyAuthenticationInterceptor()
                    .create(IApiDefinitionDeviceSony::class.java).systemAny(
                        SonyRequestBodyPowerSavingMode(sonyScreenMode)
                    ).execute()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The level is sent as a string with no range check, so out-of-range values are left for the
     * device to handle.
     */
    override fun volumeLevel(level: Int) {
        GlobalScope.launch(Dispatchers.Default) {
            try {
                CreateWithSonyAuthenticationInterceptor()
                    .create(IApiDefinitionDeviceSony::class.java).audioAny(
                        SonyRequestBodyVolumeLevel(level.toString())
                    ).execute()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Like the other commands, success is not checked; a non-2xx response is silently ignored.
     */
    override fun reboot() {
        // do a reboot
        GlobalScope.launch(Dispatchers.Default) {
            try {
                CreateWithSonyAuthenticationInterceptor()
                    .create(IApiDefinitionDeviceSony::class.java).systemAny(
                        SonyRequestBodyRequestReboot()
                    ).execute()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun kioskControlPossible(): Boolean {
        return false
    }

    override fun kioskControl(kioskMode: KioskMode) {
        // not supported via Sony API
    }

    override fun ledControlPossible(): Boolean {
        return false
    }

    override fun ledControl(ledMode: LedMode) {
        // not supported via Sony API
    }

    override fun rebootPossible(): Boolean {
        return true
    }

    /**
     * Which path runs depends on deviceOwnerAppInstalled, which is false until the app-list init
     * step or a service connection sets it, so an update requested before init completes takes the
     * Sony upload path.
     */
    override fun applicationUpdate(apkLocation: String?) {

        if (apkLocation == null) return

        val f = File(apkLocation)
        // the DeviceOwnerApp installs the update if present, otherwise the Sony API is used
        if (deviceOwnerAppInstalled) {

            sendAppUpdateIntent(f, AppType.DeviceApp)

        } else {

            installAppViaSony(f)
        }
    }

    override fun applicationUpdatePossible(): Boolean = true

    /**
     * Assigned only in onServiceConnected; reading it before the bind completes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iDeviceAppCommunication: IDeviceAppCommunication
    /**
     * Can be true before iDeviceAppCommunication is assigned, because the app-list step sets it
     * before the asynchronous bind completes.
     */
    var deviceOwnerAppInstalled = false
    /**
     * Filled in from the bound service on connect and currently only logged.
     */
    private var deviceOwnerAppVersion: Int? = null

    /**
     * One API instance is shared by both queued steps. Each callback either calls initRunNext or
     * calls initDone. The runnables are added before super.init(onDone) runs.
     */
    override fun init(onDone: Command) {
        val api = CreateWithSonyAuthenticationInterceptor().create(
            IApiDefinitionDeviceSony::class.java
        )

        initRunnables.add(Runnable {
            api.systemSystemInformation(
                SonyRequestBodySystemInformation()
            ).enqueue(object :
                    Callback<SonyResponseBody<SonyResponseBodySystemInformation>> {
                    override fun onResponse(
                        call: Call<SonyResponseBody<SonyResponseBodySystemInformation>>,
                        response: Response<SonyResponseBody<SonyResponseBodySystemInformation>>
                    ) {
                        // Handled separately from other errors so a missing password is logged at
                        // info level; other failing codes fall through to the null-body check
                        // below.
                        if (!response.isSuccessful && response.code() == 403) {
                            Log.i("brightbooking-device", "Sony api returned 403 Forbidden. Most likely the password is not configured.")
                            initDone()
                            return
                        }

                        // Retrofit returns a null body for any non-successful response, so this
                        // branch covers every other HTTP error.
                        val result = response.body()
                        if (result == null) {
                            Log.e("brightbooking-device", "Failed to call getSystemInformation, HTTP ${response.code()}")
                            initDone()
                            return
                        }
                        // Only the first entry of the result list is kept.
                        systemInformation = result.result[0]
                        initRunNext()
                    }

                    override fun onFailure(
                        call: Call<SonyResponseBody<SonyResponseBodySystemInformation>>,
                        t: Throwable
                    ) {
                        Log.e("brightbooking-device", "Failed to call getSystemInformation", t)
                        initDone()
                    }
                })
        })

        initRunnables.add(Runnable {
            api.appControlApplicationList(SonyRequestBodyGetApplicationList()).enqueue(
                object : Callback<SonyResponseBody<List<Map<String, String>>>> {
                    override fun onResponse(call: Call<SonyResponseBody<List<Map<String, String>>>>, response: Response<SonyResponseBody<List<Map<String, String>>>>) {
                        // A failed or empty response is treated as "not installed", but init still
                        // proceeds to the next step instead of stopping.
                        if (!(response.isSuccessful && response.body() != null)) {
                            Log.w("brightbooking-device", "Failed to check whether the DeviceOwnerApp is installed")
                            deviceOwnerAppInstalled = false
                            initRunNext()
                            return
                        }

                        val result = response.body()!!

                        // The first result element is the app list, and each app is a map of
                        // string fields. An app matches if its uri contains the package name or
                        // its title contains "DeviceOwnerApp". The == true comparisons treat a
                        // missing key as no match. The first match binds and returns, so later
                        // entries are not examined.
                        for (a in result.result.firstOrNull() ?: emptyList()) {
                            if ((a["uri"]?.contains(DEVICE_OWNER_PACKAGENAME) == true) ||
                                (a["title"]?.contains("DeviceOwnerApp") == true)) {
                                deviceOwnerAppInstalled = true
                                bindDeviceOwnerApp()
                                initRunNext()
                                return
                            }
                        }

                        deviceOwnerAppInstalled = false
                        Log.i("brightbooking-device", "DeviceOwnerApp is not installed; ignoring it")
                        initRunNext()
                    }

                    override fun onFailure(call: Call<SonyResponseBody<List<Map<String, String>>>>, t: Throwable) {
                        Log.w("brightbooking-device", "Failed to check whether the DeviceOwnerApp is installed", t)
                        deviceOwnerAppInstalled = false
                        initRunNext()
                    }
                }
            )
        })

        super.init(onDone)
    }

    /**
     * Binds by the action name, restricted to the DeviceOwnerApp package; BIND_AUTO_CREATE starts
     * the service if needed. The bindService result is ignored and the connection arrives
     * asynchronously in mConnection.
     */
    internal fun bindDeviceOwnerApp() {
        val i = Intent("DeviceAppCommunicationService")
        i.setPackage(DEVICE_OWNER_PACKAGENAME)
        context.bindService(i, mConnection, BIND_AUTO_CREATE)
    }

    var mConnection: ServiceConnection = object : ServiceConnection {
        // Wraps the binder, marks the app as installed and synchronously queries its version
        // through the AIDL interface.
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {

            iDeviceAppCommunication = IDeviceAppCommunication.Stub.asInterface(service)
            deviceOwnerAppInstalled = true
            deviceOwnerAppVersion = iDeviceAppCommunication.deviceOwnerAppVersion
            Log.i("brightbooking-device", "DeviceOwnerApp is installed, version: $deviceOwnerAppVersion")
        }

        // Nothing is reset on disconnect, so deviceOwnerAppInstalled and the stale interface
        // reference remain in place.
        override fun onServiceDisconnected(className: ComponentName?) {}
    }

    /**
     * Runs on the IO dispatcher because all three steps block. Each step must succeed before the
     * next runs; a failing step logs and ends the coroutine.
     */
    private fun installAppViaSony(f: File) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val api = getSonyApi()
                val prepareCallResponse = api.appControlPrepareAppUpload(SonyRequestBodyPrepareAppUpload()).execute()
                if (!prepareCallResponse.isSuccessful || prepareCallResponse.body() == null) {
                    Log.e("brightbooking-device", "Failed to prepare Sony app upload")
                    return@launch
                }

                // The assetId comes from the first result map; a missing or empty value stops the
                // install before any upload.
                val assetId = prepareCallResponse.body()!!.result.firstOrNull()?.get("assetId")
                if (assetId.isNullOrEmpty()) {
                    Log.e("brightbooking-device", "Sony app upload did not return an assetId")
                    return@launch
                }

                // uploadAppViaSony has already logged the reason when it returns false.
                if (!uploadAppViaSony(f, assetId)) return@launch

                val installResponse = api.appControlAny(SonyRequestBodyInstallApp(assetId)).execute()
                // Only the HTTP status is checked; the Sony response body is not inspected.
                if (!installResponse.isSuccessful) {
                    Log.e("brightbooking-device", "Sony app installation request failed with HTTP ${installResponse.code()}")
                }
            } catch (exception: Exception) {
                Log.e("brightbooking-device", "Failed to install application via Sony API", exception)
            }
        }
    }

    /**
     * Returns true only for a successful HTTP status; any exception, including an unreadable file,
     * is logged and turned into false.
     */
    private fun uploadAppViaSony(f: File, assetId: String): Boolean {
        return try {
            val client = createSonyHttpClient()
            val requestBody = f.asRequestBody("application/vnd.android.package-archive".toMediaTypeOrNull())
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", f.name, requestBody)
                .build()
            val request = Request.Builder()
                .url("http://localhost/sony/appupload/$assetId")
                .post(multipartBody)
                .build()

            // use closes the response body after reading the status, which releases the connection
            // back to the pool.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e("brightbooking-device", "Sony app upload failed with HTTP ${response.code} ${response.message}")
                }
                response.isSuccessful
            }
        } catch (exception: Exception) {
            Log.e("brightbooking-device", "Failed to upload application to Sony", exception)
            false
        }
    }

    /**
     * Builds a fresh Retrofit API with the Sony authentication interceptor on each call.
     */
    private fun getSonyApi(): IApiDefinitionDeviceSony {
        return CreateWithSonyAuthenticationInterceptor()
            .create(IApiDefinitionDeviceSony::class.java)
    }

    /**
     * The raw OkHttp upload bypasses the Retrofit wrapper, so the Sony authentication interceptor
     * is added here; newBuilder keeps the shared client's connection pool and dispatcher.
     */
    private fun createSonyHttpClient(): OkHttpClient {
        return sharedClient.newBuilder()
            .addInterceptor(RetrofitInterceptorSonyAuthentication.getInstance())
            .build()
    }

    private fun sendAppUpdateIntent(f: File, appType: AppType) {
        // The FileProvider authority is the app's package name, so a provider with that authority
        // must cover the APK's directory, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName, f)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.component = ComponentName(
            DEVICE_OWNER_PACKAGENAME,
            "$DEVICE_OWNER_PACKAGENAME.services.UpdateService"
        )
        // Grants the DeviceOwnerApp temporary read access to the content URI; without it the
        // update service could not open the APK.
        intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("AppType", appType.value)
        context.startService(intent)
    }

    /**
     * Returned as the serial number while no Sony system information is loaded.
     */
    private val SERIAL_UNKNOWN = "SERIAL_UNKNOWN"
    /**
     * Used both to detect the app in the Sony app list and to address its communication and update
     * services.
     */
    internal val DEVICE_OWNER_PACKAGENAME = "com.elrino.brightbooking.deviceowner"
}
