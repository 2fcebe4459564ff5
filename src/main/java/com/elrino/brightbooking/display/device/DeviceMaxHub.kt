/*
 * Drives a display device through the UdiSdk. init queues a runnable that connects the SDK.
 * Reboot, screen on/off and silent app install are each sent as a JSON POST to a path that
 * UdiSdk.getFullUrl resolves. Every command goes through maxHubPostCall, which blocks the calling
 * thread until the response arrives and only logs the outcome, so callers never learn whether a
 * command succeeded. Firmware support is judged from a yyyyMMdd segment in Build.DISPLAY, and the
 * LED and kiosk methods report unsupported and do nothing.
 */
package com.elrino.brightbooking.display.device

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.net.ParseException
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.utils.Command
import com.google.gson.Gson
import com.obvenia.udi.sdk.IConnectCallback
import com.obvenia.udi.sdk.UdiSdk
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody

class DeviceMaxHub(context: Context) : DeviceBase(context) {
    override fun init(onDone: Command) {
        // The runnable calls initRunNext right after UdiSdk.init returns rather than from
        // onSuccess, so the init chain moves on before the SDK reports a connection; the callbacks
        // only log.
        initRunnables.add(Runnable {
            Log.d("brightbooking-device", "start udi init")
            UdiSdk.init(
                context,
                "YOUR_UDI_SDK_KEY",
                object : IConnectCallback {
                    override fun onSuccess() {
                        Log.d("brightbooking-device", "onSuccess")
                    }

                    override fun onFailed() {
                        Log.d("brightbooking-device", "onFailed")
                    }

                    override fun onDisconnect(e: Exception) {
                        Log.d("brightbooking-device", "onDisconnect")
                    }
                })
            initRunNext()
        })
        super.init(onDone)
    }

    override fun getDisplayName(): String {
        return "MaxHub"
    }

    // Firmware is supported when the build date in Build.DISPLAY is after 2025-05-26
    override fun hasSupportedFirmware(): Boolean {
        val buildDisplay = Build.DISPLAY;
        val parsedDate = extractFirstEightDigitSegment(buildDisplay)
        // A missing segment means unsupported. Both dates parse to local midnight and after is
        // strict, so a build stamped exactly on the minimum day returns false.
        val date = parsedDate ?: return false
        val minimumDate = SimpleDateFormat("yyyy-MM-dd").parse("2025-05-26");
        return date.after(minimumDate)
    }

    override fun isSupported(): Boolean {
        return super.isSupported()
    }

    // Parses the first standalone 8-digit segment (yyyyMMdd) of the build description as a date
    private fun extractFirstEightDigitSegment(buildDescription: String): Date? {
        // The 8 digits must start the string or follow whitespace or a dot, and must end the
        // string or be followed by a dot. For "V1.20250601.3" the group is 20250601, while a
        // 9-digit run such as 202506011, or a date followed by a space, never matches.
        val pattern = Pattern.compile("(?:^|[\\s.])(\\d{8})(?:\\.|$)")
        val m = pattern.matcher(buildDescription)
        if (m.find()) {
            val format = SimpleDateFormat("yyyyMMdd")
            val group = m.group(1)
            try {
                val returnValue = format.parse(group)
                return returnValue
            } catch (e: ParseException) {
                return null
            }
        }
        return null
    }

    override fun reboot() {
        maxHubPostCall("/v1/system/reboot", mapOf<String, Any>())
    }

    override fun rebootPossible(): Boolean {
        return true
    }

    override fun screenControlPossible(): ScreenControlMode {
        return ScreenControlMode.Supported
    }

    override fun screenControl(screenMode: ScreenMode) {
        val isOn = when (screenMode) {
            ScreenMode.Off -> false;
            else -> true;
        }
        // ScreenMode.Off sends isOn false with isMute true, every other mode sends isOn true with
        // isMute false, and isAllowIntercept is true in both cases.
        maxHubPostCall(
            "/v1/system/screen/status",
            mutableMapOf("isOn" to isOn, "isMute" to !isOn, "isAllowIntercept" to true)
        )
    }

    override fun ledControlPossible(): Boolean {
        return false
    }

    override fun ledControl(ledMode: LedMode) {

    }

    override fun applicationUpdatePossible(): Boolean {
        return true
    }

    override fun applicationUpdate(apkLocation: String) {
        // The APK at apkLocation is installed with isSilent true, and the intent action
        // com.elrino.brightbooking.START is passed in activityAction.
        maxHubPostCall(
            "/v1/system/app/install",
            mutableMapOf(
                "apkPath" to apkLocation,
                "activityAction" to "com.elrino.brightbooking.START",
                "isSilent" to true
            )
        )
    }

    override fun kioskControlPossible(): Boolean {
        return false
    }

    override fun kioskControl(kioskMode: KioskMode) {

    }

    /**
     * Gson serialises postBody, so a map of strings and booleans becomes a JSON object and the
     * empty map from reboot posts {}. Each call builds a fresh client from the UdiSdk builder, and
     * execute is synchronous, so this must not run on the Android main thread.
     */
    private fun maxHubPostCall(endpoint: String, postBody: Any) {
        val mediaType = "application/json;charset=utf-8".toMediaTypeOrNull()
        val bodyjson = Gson().toJson(postBody)
        val postBody = RequestBody.create(mediaType, bodyjson)
        val client = UdiSdk.newOkHttpClientBuilder().build()
        val request = Request.Builder()
            .url(UdiSdk.getFullUrl(endpoint))
            .post(postBody)
            .build()
        try {
            val response = client.newCall(request).execute()

            if (response.body == null) {
                Log.i(
                    "brightbooking-device",
                    "Body from MaxHub response from endpoint $endpoint is null"
                )
                return
            }

            val body: ResponseBody = response.body!!
            // string() reads the whole body and closes it, which releases the connection; the
            // status code is logged for every response, error codes included.
            val bodyString = body.string()

            Log.i(
                "brightbooking-device",
                "Maxhub response from endpoint $endpoint:${response.code}:${bodyString}"
            )
        } catch (e: Exception) {
            // Network and I/O failures are printed and swallowed, so a failed command leaves
            // nothing but the stack trace.
            e.printStackTrace()
        }
    }
}
