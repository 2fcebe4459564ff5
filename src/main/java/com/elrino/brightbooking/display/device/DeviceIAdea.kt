/*
 * Adapts the generic DeviceBase to an IAdea player by driving the player's HTTP API through a
 * Retrofit service built with the IAdea authentication interceptor. Initialisation only queues
 * requests for player, model and firmware info, each handed to a callback that receives this
 * device. The nullable info fields are read by the support, serial and LED checks, which return
 * fixed answers while a field is null. Reboot, LED, screen and volume commands each build a fresh
 * service and enqueue an asynchronous call, printing construction errors instead of rethrowing
 * them. Network details come from connectionInformationJob, which is run to completion on the
 * calling thread.
 */
package com.elrino.brightbooking.display.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.common.ConnectionInformation
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.device.iadea.IAdeaFirmwareInfoResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaModelInfoResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaPlayerInfoResponse
import com.elrino.brightbooking.display.device.iadea.IApiDefinitionDeviceIAdea
import com.elrino.brightbooking.display.utils.Command
import com.elrino.brightbooking.display.utils.ContextUtils
import com.elrino.brightbooking.display.utils.DeviceNavigateTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.swiftzer.semver.SemVer
import java.util.Locale

class DeviceIAdea(context: Context) : DeviceBase(context) {
    internal var firmwareInfo : IAdeaFirmwareInfoResponse? = null
    internal var modelInfo : IAdeaModelInfoResponse? = null
    internal var playerInfo : IAdeaPlayerInfoResponse? = null

    override fun isSupported(): Boolean {
        if (firmwareInfo == null)
            return false

        // Reads false until the firmware info response has been stored; after that, only an
        // AddonId equal to "elrino" (any letter case) counts as supported.
        return firmwareInfo!!.AddonId.lowercase(Locale.getDefault()) == "elrino"
    }

    /**
     * Only Android 12 (API level S) is checked. There, the build's INCREMENTAL string is parsed as
     * a semantic version and must not rank below 4.0.3-66. For example, "4.0.3-65" fails because
     * pre-release 65 is below 66, while "4.0.3" passes because a release ranks above its
     * pre-releases. Every other SDK level passes.
     */
    override fun hasSupportedFirmware(): Boolean {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S){
            if (SemVer.parse(Build.VERSION.INCREMENTAL) < MINIMUM_ANDROID_TWELVE_FIRMWARE_VERSION){
                return false
            }
        }
        return true
    }

    /**
     * Requests are only wrapped as runnables here. Each one is added before super.init(onDone) is
     * called, so it is already in initRunnables when the base init runs. In debug builds the
     * AppStart request is queued first.
     */
    override fun init(onDone: Command) {
        val iApiDefinitionDeviceIAdea = RetrofitWrapper
            .CreateWithIAdeaAuthenticationInterceptor()
            .create(IApiDefinitionDeviceIAdea::class.java)

        // start the app (debug only)
        if (ContextUtils.inDebug(context))
            initRunnables.add {
                iApiDefinitionDeviceIAdea.AppStart("com.elrino.brightbooking.display","com.elrino.brightbooking.display.activities.general.StartActivity")
                    .enqueue(AppStartCallback(this))
            }

        // get PlayerInfo
        initRunnables.add {
            iApiDefinitionDeviceIAdea.PlayerInfo().enqueue(PlayerInfoCallback(this))
        }

        // get ModelInfo
        initRunnables.add {
            iApiDefinitionDeviceIAdea.ModelInfo().enqueue(ModelInfoCallback(this))
        }

        // get FirmwareInfo
        initRunnables.add {
            iApiDefinitionDeviceIAdea.FirmwareInfo().enqueue(FirmwareInfoCallback(this))
        }

        // initBase
        super.init(onDone)
    }

    /**
     * Exit sends a HOME intent, bringing the launcher to the front. For Exit the activity must be
     * non-null, because !! throws otherwise. Every other target is handled by the base.
     */
    override fun navigateTo(activity: Activity?, navigateTo: DeviceNavigateTo?) {
        if (navigateTo == DeviceNavigateTo.Exit) {
            activity!!.startActivity(
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else
            super.navigateTo(activity, navigateTo)
    }

    /**
     * Returns the placeholder "SERIAL_UNKNOWN" until playerInfo is non-null.
     */
    override fun getSerialNumber(): String {
        if (playerInfo != null)
            return playerInfo!!.SerialNumber

        return "SERIAL_UNKNOWN"
    }

    override fun getDisplayName(): String = "IAdea"

    /**
     * Blocks the calling thread until the job finishes on Dispatchers.IO, where its synchronous
     * execute() calls run. The job writes into the object from the base's connectionInformation
     * property, and that same object is returned. Fields the job does not set keep whatever that
     * object already held.
     */
    override fun getConnectionInformation(): ConnectionInformation {
        val connectionInformation = super.connectionInformation
        runBlocking {
            val job = launch(Dispatchers.IO) {
                connectionInformationJob(connectionInformation)
            }
            job.join()
        }

        return connectionInformation
    }

    /**
     * The reboot request is only enqueued; its outcome goes to RebootCallback, not to the caller.
     */
    override fun reboot() {
        try {
            val iApiDefinitionDeviceIAdea = RetrofitWrapper
                .CreateWithIAdeaAuthenticationInterceptor()
                .create(IApiDefinitionDeviceIAdea::class.java)
            iApiDefinitionDeviceIAdea.Reboot().enqueue(RebootCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun rebootPossible(): Boolean = true

    /**
     * LED control counts as possible while the model is unknown. Once the model is known, a model
     * name starting with "xmp-" in any letter case rules it out.
     */
    override fun ledControlPossible(): Boolean {
        return (modelInfo == null)
                || !modelInfo!!.ModelName.lowercase(Locale.getDefault()).startsWith("xmp-")
    }

    /**
     * Off sends enabled 0 with the default white, and Green, Red and Orange pick their own hex
     * colour. Any other mode lights the frame white. For example, Red sends ("frame", 1,
     * "#ff0000").
     */
    override fun ledControl(ledMode: LedMode) {
        val enabled = ledMode != LedMode.Off

        var color = "#ffffff"
        if (ledMode == LedMode.Green) color = "#00ff00"
        if (ledMode == LedMode.Red) color = "#ff0000"
        if (ledMode == LedMode.Orange) color = "#bf3600"

        try {
            val iApiDefinitionDeviceIAdea = RetrofitWrapper
                .CreateWithIAdeaAuthenticationInterceptor()
                .create(IApiDefinitionDeviceIAdea::class.java)
            iApiDefinitionDeviceIAdea.LedControl("frame", if (enabled) 1 else 0, color)
                .enqueue(LedControlCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun screenControlPossible(): ScreenControlMode = ScreenControlMode.Supported

    /**
     * Every mode other than Off turns screen 0 on.
     */
    override fun screenControl(screenMode: ScreenMode) {
        val enabled = screenMode != ScreenMode.Off

        try {
            val iApiDefinitionDeviceIAdea = RetrofitWrapper
                .CreateWithIAdeaAuthenticationInterceptor()
                .create(IApiDefinitionDeviceIAdea::class.java)
            iApiDefinitionDeviceIAdea.ScreenControl(0, if (enabled) "on" else "off")
                .enqueue(ScreenControlCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The base handles the level first. The device then receives "mute" for 0 and a percentage
     * otherwise, so 35 becomes "35%".
     */
    override fun volumeLevel(level: Int) {
        super.volumeLevel(level)

        try {
            val iApiDefinitionDeviceIAdea = RetrofitWrapper
                .CreateWithIAdeaAuthenticationInterceptor()
                .create(IApiDefinitionDeviceIAdea::class.java)
            iApiDefinitionDeviceIAdea.VolumeControl(0, if (level == 0) "mute" else "$level%")
                .enqueue(VolumeControlCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun applicationUpdate(apkLocation: String) {
    }

    override fun applicationUpdatePossible(): Boolean = true

    override fun kioskControl(kioskMode: KioskMode) {}

    override fun kioskControlPossible(): Boolean = false

    /**
     * Firmware threshold that hasSupportedFirmware uses on Android 12; it is parsed once per
     * instance.
     */
    private val MINIMUM_ANDROID_TWELVE_FIRMWARE_VERSION = SemVer.parse("4.0.3-66")
}
