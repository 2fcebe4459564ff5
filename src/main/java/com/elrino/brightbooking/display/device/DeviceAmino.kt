/*
 * Connects the app's device abstraction to a local management service reached over HTTP on the
 * loopback port, through a Retrofit API that is built lazily. During init it queues one step that
 * fetches the device serial number. Whatever that request yields, the step hands control on
 * through initRunNext so the base class's init chain keeps moving. Reboot and APK installation are
 * fire-and-forget requests through one helper that only logs the outcome. Screen, kiosk and LED
 * control are reported unsupported and do nothing.
 */
package com.elrino.brightbooking.display.device

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.device.amino.AminoSerialNumberResponse
import com.elrino.brightbooking.display.device.amino.IApiDefinitionDeviceAmino
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.utils.Command
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceAmino(context: Context):DeviceBase(context) {
    @Volatile
    private var deviceSerialNumber: String = "SERIAL_UNKNOWN"
    /**
     * Built on first access, which is normally when the queued init step runs or a reboot or
     * install is requested.
     */
    private val eelmApi by lazy {
        RetrofitWrapper.CreateWithoutAuthenticationInterceptor("http://127.0.0.1:8090/api/v2/")
            .create(IApiDefinitionDeviceAmino::class.java)
    }

    /**
     * The serial-number step is added to initRunnables before super.init is called. Every path out
     * of that step must call initRunNext exactly once, or later init steps never run.
     */
    override fun init(onDone: Command?) {
        initRunnables.add(Runnable {
            eelmApi.getSerialNumber().enqueue(object : Callback<AminoSerialNumberResponse> {
                override fun onResponse(
                    call: Call<AminoSerialNumberResponse>,
                    response: Response<AminoSerialNumberResponse>
                ) {
                    // The finally block makes initRunNext run on all three exits: HTTP error,
                    // rejected value and success. It also runs if reading the body throws.
                    try {
                        if (!response.isSuccessful) {
                            Log.e(
                                "AminoEELM",
                                "EELM serial-number request returned HTTP ${response.code()}; using SERIAL_UNKNOWN"
                            )
                            return
                        }

                        val serialNumber = response.body()?.getSerialNumber()?.trim()
                        // For example, a body of " Unknown " trims to "Unknown", which matches
                        // ignoring case, so it is rejected and deviceSerialNumber keeps its
                        // default.
                        if (serialNumber.isNullOrBlank() || serialNumber.equals("unknown", true)) {
                            Log.w(
                                "AminoEELM",
                                "EELM returned an empty or unknown serial number; using SERIAL_UNKNOWN"
                            )
                            return
                        }

                        deviceSerialNumber = serialNumber
                        Log.i("AminoEELM", "Retrieved device serial number")
                    } finally {
                        // Continue with the next init step whatever the outcome.
                        initRunNext()
                    }
                }

                // A transport failure bypasses onResponse and its finally block, so the chain has
                // to be advanced here as well.
                override fun onFailure(call: Call<AminoSerialNumberResponse>, t: Throwable) {
                    Log.e("AminoEELM", "EELM serial-number request failed; using SERIAL_UNKNOWN", t)
                    initRunNext()
                }
            })
        })

        super.init(onDone)
    }

    override fun getDisplayName(): String {
        return "Amino"
    }

    override fun reboot() {
        // Only the request outcome is logged. Nothing reports back to the caller.
        enqueueEelmRequest("reboot", eelmApi.reboot())
    }

    override fun rebootPossible(): Boolean {
        return true
    }

    override fun getSerialNumber(): String {
        return deviceSerialNumber
    }

    override fun applicationUpdate(apkLocation: String?) {
        // These checks all run before any upload. Each one logs and returns without contacting the
        // service.
        if (apkLocation.isNullOrBlank()) {
            Log.e("AminoEELM", "Cannot install APK: apkLocation is empty")
            return
        }

        val apkFile = File(apkLocation)
        if (!apkFile.isFile || !apkFile.canRead()) {
            Log.e("AminoEELM", "Cannot install APK: file is missing or unreadable")
            return
        }

        // Copied to a local value so the null check smart-casts for the calls below.
        val currentContext = context
        if (currentContext == null) {
            Log.e("AminoEELM", "Cannot determine installed app version: context is unavailable")
            return
        }

        val packageManager = currentContext.packageManager
        val installedPackage = try {
            packageManager.getPackageInfo(currentContext.packageName, 0)
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.e("AminoEELM", "Cannot determine installed app version", exception)
            return
        }

        val archivePackage = packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
        if (archivePackage == null) {
            Log.e("AminoEELM", "Cannot read app version from APK")
            return
        }
        // Only an APK for this same application is sent. Any other package is refused here.
        if (archivePackage.packageName != currentContext.packageName) {
            Log.e("AminoEELM", "APK package does not match the installed application")
            return
        }

        val installedVersionCode = getVersionCode(installedPackage)
        val archiveVersionCode = getVersionCode(archivePackage)
        // For example, installed versionCode 42 with APK versionCode 40 gives
        // "downgrade_keep_data". Equal or higher codes, such as 42 against 43, give null.
        val updateOption = if (archiveVersionCode < installedVersionCode) {
            "downgrade_keep_data"
        } else {
            null
        }
        // The file is streamed as the request body with the APK media type rather than being read
        // into memory first.
        val requestBody = apkFile.asRequestBody("application/vnd.android.package-archive".toMediaTypeOrNull())

        Log.i(
            "AminoEELM",
            "Uploading APK (${apkFile.length()} bytes) via EELM; installed versionCode=$installedVersionCode, APK versionCode=$archiveVersionCode, option=${updateOption ?: "none"}"
        )
        enqueueEelmRequest("APK installation", eelmApi.installApplication(updateOption, requestBody))
    }

    override fun applicationUpdatePossible(): Boolean {
        return true
    }

    private fun getVersionCode(packageInfo: PackageInfo): Long {
        // From API 28, longVersionCode is used because it also carries the major version bits.
        // Older releases only have the int versionCode, which is widened to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * These empty bodies match the capability methods below, which report NotSupported or false.
     */
    override fun screenControl(screenMode: ScreenMode?) {
    }

    override fun screenControlPossible(): ScreenControlMode {
        return ScreenControlMode.NotSupported
    }

    override fun kioskControl(kioskMode: KioskMode?) {
    }

    override fun kioskControlPossible(): Boolean {
        return false
    }

    override fun ledControl(ledMode: LedMode?) {
    }

    override fun ledControlPossible(): Boolean {
        return false
    }

    /**
     * Shared by reboot and APK installation. The optional onComplete runs exactly once, whether
     * the request succeeds, fails or its error body cannot be read.
     */
    private fun enqueueEelmRequest(
        operation: String,
        call: Call<Void>,
        onComplete: (() -> Unit)? = null
    ) {
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                try {
                    if (response.isSuccessful) {
                        Log.i("AminoEELM", "EELM $operation succeeded with HTTP ${response.code()}")
                    } else {
                        Log.e(
                            "AminoEELM",
                            "EELM $operation failed with HTTP ${response.code()}: ${response.errorBody()?.string().orEmpty()}"
                        )
                    }
                } catch (exception: IOException) {
                    Log.e("AminoEELM", "Could not read EELM $operation response", exception)
                } finally {
                    onComplete?.invoke()
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.e("AminoEELM", "EELM $operation failed", t)
                onComplete?.invoke()
            }
        })
    }
}
