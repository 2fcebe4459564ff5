/*
 * Adapts the app's device abstraction to a Qbic display by sending HTTP requests through a
 * Retrofit API built without an authentication interceptor. init first queues two settings writes.
 * It then adds a runnable to initRunnables that fetches device info, and only after that hands
 * over to the base init. The cached deviceInfo feeds getDeviceInfo, getFirmwareVersion,
 * getSerialNumber and getConnectionInformation, which fall back to base class values while it is
 * null. LED, screen, reboot, settings and update requests are enqueued asynchronously, and their
 * outcomes are only logged.
 */
package com.elrino.brightbooking.display.device

import android.content.Context
import android.os.Build
import android.util.Log
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.common.ConnectionInformation
import com.elrino.brightbooking.display.common.DeviceInfo
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.device.qbic.IApiDefinitionDeviceQbic
import com.elrino.brightbooking.display.device.qbic.QbicLedPosition
import com.elrino.brightbooking.display.device.qbic.QbicRequestBodyLedControl
import com.elrino.brightbooking.display.device.qbic.QbicResponseDeviceInfo
import com.elrino.brightbooking.display.device.qbic.QbicResponseDeviceInfoResults
import com.elrino.brightbooking.display.utils.Command
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class DeviceQbic(context: Context) : DeviceBase(context)
{
    /**
     * Holds the device report from the Qbic API. It stays null until the getDeviceInfo request in
     * init succeeds, and remains null after an error response or a transport failure.
     */
    private var deviceInfo: QbicResponseDeviceInfo? = null

    override fun init(onDone: Command)
    {
        // Each public method builds its own API instance, so no client object is shared between
        // calls.
        val api = RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic::class.java)

        // Mark no weekday as a scheduled off day
        setSetting(api, "schedule_off_days", mutableMapOf(
            "Monday" to false,
            "Tuesday" to false,
            "Wednesday" to false,
            "Thursday" to false,
            "Friday" to false,
            "Saturday" to false,
            "Sunday" to false
        ))

        // Point the display content at the start activity of this app
        setSetting(api, "content_url", "com.elrino.brightbooking.display/.activities.general.StartActivity")

        // Both callback paths end in initRunNext, so the init sequence moves on whether or not the
        // device info arrived.
        initRunnables.add(Runnable {
            GlobalScope.launch(Dispatchers.Default)
            {
                // enqueue returns at once, and the result arrives later in one of the two
                // callbacks below.
                api.getDeviceInfo().enqueue(object : Callback<QbicResponseDeviceInfoResults>
                {
                    override fun onResponse(call: Call<QbicResponseDeviceInfoResults>, response: Response<QbicResponseDeviceInfoResults>)
                    {
                        if (response.isSuccessful)
                        {
                            val results = response.body()!!
                            // Only the inner results object is cached, not the wrapper response.
                            deviceInfo = results.results
                        }
                        else
                            println("Failed to call getDeviceInfo: ${response.code()} - ${response.errorBody()!!.string()}")

                        initRunNext()
                    }

                    override fun onFailure(call: Call<QbicResponseDeviceInfoResults>, t: Throwable)
                    {
                        Log.e("brightbooking-device", "Failed to call getDeviceInfo", t)

                        initRunNext()
                    }
                })
            }
        })

        // The device-info runnable is added before this call, so it is already in initRunnables
        // when the base class init runs.
        super.init(onDone)
    }

    override fun reboot()
    {
        // The call returns before the device acts, and the caller gets no success or failure
        // signal.
        RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic::class.java).executeReboot().enqueue(object : Callback<Void>
        {
            override fun onResponse(call: Call<Void>, response: Response<Void>)
            {
                if (!response.isSuccessful)
                    println("Failed to call executeReboot: ${response.code()} - ${response.errorBody()!!.string()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable)
            {
                Log.e("brightbooking-device", "Failed to call executeReboot", t)
            }
        })
    }

    override fun rebootPossible(): Boolean
    {
        return true
    }

    /**
     * Left empty; kioskControlPossible reports false for this device.
     */
    override fun kioskControl(kioskMode: KioskMode)
    {
    }

    override fun kioskControlPossible(): Boolean
    {
        return false
    }

    override fun ledControl(ledMode: LedMode)
    {
        // Maps the mode to red, green and blue channel values. For example, Orange sends 255, 70,
        // 0, and any mode not listed here sends 0, 0, 0, which turns the LEDs dark.
        val requestBody = when (ledMode)
        {
            LedMode.Green -> QbicRequestBodyLedControl(0, 255, 0)
            LedMode.Red -> QbicRequestBodyLedControl(255, 0, 0)
            LedMode.Orange ->QbicRequestBodyLedControl(255, 70, 0)
            else -> QbicRequestBodyLedControl(0, 0, 0)
        }
        val api = RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic::class.java)

        // The same body goes to the front and side LEDs as two independent requests, so one can
        // fail while the other succeeds.
        setLedColor(api, QbicLedPosition.FRONT, requestBody)
        setLedColor(api, QbicLedPosition.SIDE, requestBody)
    }

    private fun setLedColor(apiQbic: IApiDefinitionDeviceQbic, position: QbicLedPosition, request: QbicRequestBodyLedControl)
    {
        apiQbic.setLedColor(position.value, request).enqueue(object : Callback<Void>
        {
            override fun onResponse(call: Call<Void>, response: Response<Void>)
            {
                if (!response.isSuccessful)
                    println("Failed to call setLedColor: ${response.code()} - ${response.errorBody()!!.string()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable)
            {
                // The position value is included so the log shows which LED request failed.
                Log.e("brightbooking-device", "Failed to call setLedColor: ${position.value}", t)
            }
        })
    }

    override fun ledControlPossible(): Boolean
    {
        return true
    }

    override fun screenControlPossible(): ScreenControlMode
    {
        return ScreenControlMode.Supported
    }

    override fun screenControl(screenMode: ScreenMode)
    {
        val api = RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic::class.java)

        // Only On and Off send a request; any other mode leaves the display state untouched.
        when (screenMode)
        {
            ScreenMode.On -> setSetting(api, "display_state", true)
            ScreenMode.Off -> setSetting(api, "display_state", false)
            else -> {}
        }
    }

    /**
     * The value is wrapped by encapsulateValue before sending. For example, screenControl(Off)
     * posts setting "display_state" with a map of "value" to false.
     */
    private fun setSetting(apiQbic: IApiDefinitionDeviceQbic, setting: String, request: Any?)
    {
        apiQbic.setSetting(setting, encapsulateValue(request)).enqueue(object : Callback<Void>
        {
            override fun onResponse(call: Call<Void>, response: Response<Void>)
            {
                if (!response.isSuccessful)
                    println("Failed to call setSetting for $setting: ${response.code()} - ${response.errorBody()!!.string()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable)
            {
                Log.e("brightbooking-device", "Failed to call setSetting for $setting", t)
            }
        })
    }

    override fun applicationUpdatePossible(): Boolean
    {
        return true
    }

    override fun applicationUpdate(apkLocation: String)
    {
        val api = RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic::class.java)
        // The APK is sent as a multipart part named "file1", carrying the file's own name and the
        // Android package archive media type.
        val file = File(apkLocation)
        val requestBody = file.asRequestBody("application/vnd.android.package-archive".toMediaTypeOrNull())
        val requestImage: MultipartBody.Part = MultipartBody.Part.createFormData("file1", file.name, requestBody)

        api.updateApplication(requestImage).enqueue(object : Callback<ResponseBody>
        {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                if (response.isSuccessful)
                    // Success only means the device accepted the upload; the installation itself
                    // follows later.
                    println("Successfully called updateApplication, update will start soon")
                else
                    println("Failed to call updateApplication: ${response.code()} - ${response.errorBody()!!.string()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable)
            {
                Log.e("brightbooking-device", "Failed to call updateApplication", t)
            }
        })
    }

    override fun getDeviceInfo(): DeviceInfo
    {
        // Copying the field to a local lets the null check and the reads below use the same
        // snapshot.
        val info = deviceInfo
        if (info != null)
            // Firmware, model and serial come from the device report, while the manufacturer
            // always comes from Build.
            return DeviceInfo(info.fwVersion, Build.MANUFACTURER, info.modelId, info.serialNumber)

        // The base class values, read directly: the overrides below come back here.
        return DeviceInfo(super.getFirmwareVersion(), Build.MANUFACTURER, Build.MODEL, super.getSerialNumber())
    }

    override fun getFirmwareVersion(): String
    {
        // Routing through getDeviceInfo makes the cached device value win whenever it is present.
        return getDeviceInfo().Firmware
    }

    override fun getSerialNumber(): String
    {
        return getDeviceInfo().SerialNumber
    }

    override fun getDisplayName(): String
    {
        return "Qbic"
    }

    override fun getConnectionInformation(): ConnectionInformation
    {
        // Starts from the base class values and overwrites address and MAC only when the device
        // reports a usable interface.
        val connectionInformation = super.getConnectionInformation()

        val info = deviceInfo
        if (info != null)
        {
            if (info.ethernetIp != "0.0.0.0")
            {
                connectionInformation.address = info.ethernetIp
                connectionInformation.mac = info.ethMac
            }
            else if (info.wifiIp != "0.0.0.0")
            {
                connectionInformation.address = info.wifiIp
                connectionInformation.mac = info.wifiMac
            }
        }

        return connectionInformation
    }

    private fun encapsulateValue(value: Any?): Any
    {
        // Every setting is sent as a fresh single-entry map keyed "value", whatever the type of
        // the value.
        return mutableMapOf("value" to value)
    }

    override fun getWebViewScale(): Int
    {
        // Qbic 1070 models use a fixed scale override
        return if (Build.MODEL.contains("1070"))
            // Any model without "1070" in its name uses the base class scale.
            150
        else
            super.getWebViewScale()
    }
}
