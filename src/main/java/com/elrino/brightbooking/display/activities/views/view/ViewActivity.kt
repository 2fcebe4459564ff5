/*
 * Hosts the kiosk view player. On start it turns on kiosk mode, starts a ViewApplication,
 * refreshes the bundled web frontend on disk and loads the local player page into a WebView. As
 * the IViewListeners implementation it answers status queries from Android and device APIs, and it
 * carries out commands such as frontend reload, deactivation, application update and screen power.
 * onStop and onStart are paired through screenOffWakeLockActive: if the screen-off wake lock is
 * held at stop, teardown is skipped and the next start skips re-initialization.
 */
package com.elrino.brightbooking.display.activities.views.view

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.WindowManager
import android.webkit.WebView

import com.elrino.brightbooking.display.R
import com.elrino.brightbooking.display.activities._base.SettingsGestureActivity
import com.elrino.brightbooking.display.activities.general.ErrorActivity
import com.elrino.brightbooking.display.activities.general.StartActivity
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity
import com.elrino.brightbooking.display.activities.settings.ApplicationDeactivateTask
import com.elrino.brightbooking.display.activities.views.webApp.communication.CommunicationType
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.WebCommunicationReceiver
import com.elrino.brightbooking.display.activities.views.webApp.setup.BrowserWebView
import com.elrino.brightbooking.display.activities.views.webApp.setup.IBrowser
import com.elrino.brightbooking.display.application.MainApplication
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateIntentData
import com.elrino.brightbooking.display.common.ViewConnectionResult
import com.elrino.brightbooking.display.common.ViewFrontendVersion
import com.elrino.brightbooking.display.common.ViewGeneralResult
import com.elrino.brightbooking.display.common.ViewResolutionResult
import com.elrino.brightbooking.display.common.ViewScreenshotResult
import com.elrino.brightbooking.display.common.ViewScreenshotResultOrientation
import com.elrino.brightbooking.display.common.ViewStorageResult
import com.elrino.brightbooking.display.common.ViewVersionsResult
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager
import com.elrino.brightbooking.display.utils.ContextUtils
import com.elrino.brightbooking.display.utils.FileUtils
import com.elrino.brightbooking.display.utils.KioskUtils
import com.elrino.brightbooking.display.utils.SettingsUtils
import com.elrino.view.ConfigurationManager
import com.elrino.view.ViewApplication
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.device.DeviceHeartbeatConnectionMethodExtensions
import com.elrino.view.models.device.DeviceHeartbeatConnectionTypeExtensions
import com.elrino.view.services.messaging.player.handlers.KeyPressedHandler
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDateTime
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.concurrent.thread

class ViewActivity : SettingsGestureActivity(), IViewListeners {

    /**
     * Set by onStopNoWakeLock when a stop happens while the screen-off wake lock is held. Read and
     * cleared by the next onStartNoWakeLock.
     */
    private var screenOffWakeLockActive = false
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Initialized only on a full start. onKeyDown and onStop use it without checks, so they depend
     * on that start having run.
     */
    private lateinit var app: ViewApplication
    /**
     * Stays null until onStart builds it. restartOnlyFrontend dereferences it with !!, so it
     * throws if called before then.
     */
    private var browser: IBrowser? = null
    private lateinit var communicationType: CommunicationType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_view)

        // Get shared preferences of application
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Kiosk mode is turned on at every start. After that, the start either initializes everything
     * or, if it follows a wake-locked stop, only refreshes the last interaction time.
     */
    override fun onStart() {
        super.onStart()

        // Enable kiosk mode
        KioskUtils.setKioskMode(this, KioskMode.On)

        if(onStartNoWakeLock()) {
            // The application's working files live in a "view" folder under the app storage
            // directory. The folder is created if it is missing.
            val workingPath = FileUtils.getStorageDirectoryPath(this) + "/view"
            FileUtils.ensureDir(workingPath)

            val device = MainApplication.getDeviceWrapper()

            // The activity passes itself as the listener, so the application's queries and
            // commands come back to the overrides below.
            app = ViewApplication(device, workingPath, this)
            app.start()

            communicationType = CommunicationType.Chromium

            val webView = findViewById<WebView>(R.id.browserWebView)!!
            webView.setBackgroundColor(getColor(android.R.color.black))

            val webCommunicationReceiver = WebCommunicationReceiver()
            browser = BrowserWebView(this, webView, webCommunicationReceiver, false)

            // Runs before the page load so the public folder holds the bundled frontend version.
            // It may redirect to ErrorActivity when no public folder is left.
            updateFrontendIfNeeded()

            runOnUiThread {
                // Loads the player page from a local HTTP server on port 8082 in websocket socket
                // mode. restartOnlyFrontend loads the same URL.
                browser!!.loadUrl("http://localhost:8082/player?socketmode=websockets")
            }
        } else {
            // Nothing is rebuilt here because app and browser survived the wake-locked stop. Only
            // the time of the last user interaction is reset.
            KeyPressedHandler.lastUserInteractionAt = LocalDateTime.now()
        }
    }

    override fun onStop() {
        super.onStop()

        // Teardown is skipped while the screen-off wake lock is held, which keeps the application
        // running with the screen off.
        if(onStopNoWakeLock()) {
            app.stop()

            browser?.onDestroy()
        }
    }

    /**
     * Returns false exactly once after a wake-locked stop and clears the flag. Example: stop with
     * lock held sets the flag to true, the next start returns false and sets it to false, and a
     * later start returns true.
     */
    private fun onStartNoWakeLock(): Boolean {
        if(screenOffWakeLockActive) {
            screenOffWakeLockActive = false
            // Screen is off so no need to restart
            Log.d("brightbooking-methods", "OnStop was wake locked, so don't re-initialize, because everything is still initialized")
            return false
        }
        return true
    }

    /**
     * Returns false only when the shared screen-off wake lock exists and is currently held. It
     * records that in the flag for onStartNoWakeLock.
     */
    private fun onStopNoWakeLock(): Boolean {
        // The only exception is when we are in screen off mode we don't want to kill the application
        if(SettingsUtils.powerManagerWakeLockScreenOff != null && SettingsUtils.powerManagerWakeLockScreenOff.isHeld) {
            screenOffWakeLockActive = true
            Log.d("brightbooking-methods", "OnStop wake locked, because screen off wake lock is setted")
            return false
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The application decides what a key does. event is dereferenced with !!, so a null event
        // throws here.
        val result = app.onKeyDown(keyCode, event!!.isNumLockOn)
        if(result != null) {
            // A returned action runs on a new thread, off the UI thread, and the key counts as
            // handled. A null result falls through to the default handling.
            thread { result() }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Replaces the installed frontend with the bundled one when their version ids differ. It goes
     * public → public-old (backup), unzips into public-new, renames public-new → public, then
     * writes configuration. If the asset folder does not hold exactly one file, the method returns
     * before the final public-folder check.
     */
    private fun updateFrontendIfNeeded() {
        val assetPath = "view/frontend"
        val files = assets.list(assetPath)
        if(files == null || files.size != 1) {
            Log.i("brightbooking-context", "No View frontend found to extract")
            return
        }

        val directories = ViewApplication.device.directories
        val backupDirectory = "${directories.root}/public-old"
        val newDirectory = "${directories.root}/public-new"

        try {
            val fileName = files.first()
            val fullfileName = "$assetPath/$fileName"
            // The version id is the file name up to its first dot. For example,
            // "4711.frontend.zip" gives "4711".
            val assetVersionId = fileName.split(".").first()

            // Read frontend version if possible
            var frontendVersion: ViewFrontendVersion? = null
            // The installed version is read from version.json in the public folder. If the file is
            // missing, frontendVersion stays null and an install is forced.
            val installedFrontendInformationPath = "${directories.public}/version.json"
            if(File(installedFrontendInformationPath).exists()) {
                val content = FileUtils.fileToString(installedFrontendInformationPath)
                val json = Gson()
                frontendVersion = json.fromJson(content, ViewFrontendVersion::class.java)
            }

            if(frontendVersion != null && frontendVersion.versionId == assetVersionId) {
                // Correct frontend already installed
                Log.i("brightbooking-view", "View frontend already up to date")
            } else {
                // Move old public to backup
                if(File(backupDirectory).exists()) {
                    File(backupDirectory).deleteRecursively()
                }
                File(directories.public).renameTo(File(backupDirectory))

                // Extract asset to new public
                if(File(newDirectory).exists()) {
                    File(newDirectory).deleteRecursively()
                }
                FileUtils.unzipToDirectory(this, fullfileName, newDirectory)

                // Move new public to real public
                File(newDirectory).renameTo(File(directories.public))

                // Player configuration is written into the freshly installed public folder. An
                // up-to-date folder is left with what it already has.
                ConfigurationManager.writeConfigurationToPlayer(directories.public)
            }
        } catch (ex: Exception) {
            Log.e("brightbooking-context", "Failed to extract new frontend. Trying again next start", ex)

            // Move backup to public
            if(!File(directories.public).exists() && File(backupDirectory).exists()) {
                File(backupDirectory).renameTo(File(directories.public))
            }
        }

        // Runs after both the success and the failure paths. Without a public folder the player
        // cannot be served, so the activity moves to the error screen.
        if (!File(directories.public).exists()) {
            val data = Bundle()
            data.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_NO_VALID_VIEW_FRONTEND_ZIP)
            ContextUtils.redirect(this, ErrorActivity::class.java, data)
        }
    }

    /**
     * The deactivation task runs first, then the user is sent back to StartActivity.
     */
    override fun deactivate() {
        ApplicationDeactivateTask.deactivate(this)
        ContextUtils.redirect(this, StartActivity::class.java)
    }

    override fun setDisableValidationOfCertificate(enabled: Boolean) {
        browser?.setDisableValidationOfCertificate(enabled)
    }

    /**
     * The version code and name are fixed here. applicationUpdate compares requests against the
     * same 1520, so both places have to change together.
     */
    override fun getInstallationInformation(): ViewVersionsResult {
        val androidVersion = "${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
        val currentVersionCode = 1520
        val currentVersionName = "15.20"
        return ViewVersionsResult(androidVersion, currentVersionCode, currentVersionName)
    }

    override fun getGeneral(): ViewGeneralResult {
        val timeZone = TimeZone.getDefault()
        // The sign comes from the raw offset, while the magnitude comes from the current offset,
        // which includes daylight saving. Example: a zone at +1 h raw in summer gives "+" with
        // 7200 seconds passed to secondsToHHmm. A zero raw offset gives "+".
        val utcOffsetNegativeOrPositive = if (timeZone.rawOffset < 0) "-" else "+"
        val utcOffset = utcOffsetNegativeOrPositive + StringHelper.secondsToHHmm(timeZone.getOffset(Date().time) / 1000L)

        val deviceInfo = MainApplication.getDeviceWrapper().deviceInfo

        val androidVersion = "${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
        // Manufacturer and model are lowercased with the default locale. Serial number and
        // firmware are passed through unchanged.
        val manufacturer = deviceInfo.Manufacturer.lowercase(Locale.getDefault())
        val model = deviceInfo.Model.lowercase(Locale.getDefault())
        val serialNumber = deviceInfo.SerialNumber
        val firmware = deviceInfo.Firmware
        val timeZoneId = timeZone.id

        return ViewGeneralResult(androidVersion, manufacturer, model, serialNumber, firmware, timeZoneId, utcOffset)
    }

    override fun getConnection(): ViewConnectionResult {
        val connectionInformation = MainApplication.getDeviceWrapper().connectionInformation

        // The device's connection type and method are converted into the heartbeat enums. The
        // other fields are copied as they are.
        val type = DeviceHeartbeatConnectionTypeExtensions.fromConnectionInformationType(connectionInformation.type)
        val method = DeviceHeartbeatConnectionMethodExtensions.fromConnectionInformationMethod(connectionInformation.method)

        return ViewConnectionResult(
            type,
            connectionInformation.interfaceName,
            connectionInformation.address,
            connectionInformation.netmask,
            connectionInformation.gateway,
            method,
            connectionInformation.dns1,
            connectionInformation.dns2,
            connectionInformation.mac
        )
    }

    /**
     * Sizes for the data partition are always reported. The shared storage root is only available
     * from API 30 (R); on earlier versions its three fields are null.
     */
    override fun getStorage(): ViewStorageResult {
        val dataDirectory = Environment.getDataDirectory()
        val storageDirectory = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.getStorageDirectory()
        } else {
            null
        }

        return ViewStorageResult(
            dataDirectory.totalSpace,
            dataDirectory.usableSpace,
            dataDirectory.totalSpace - dataDirectory.usableSpace,
            storageDirectory?.totalSpace,
            storageDirectory?.usableSpace,
            storageDirectory?.let { it.totalSpace - it.usableSpace }
        )
    }

    override fun getResolution(): ViewResolutionResult {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        // getRealMetrics reports the full physical display size, with no system bars subtracted.
        defaultDisplay.getRealMetrics(displayMetrics)
        return ViewResolutionResult(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * The bitmap has the WebView's size and is filled from the window through PixelCopy. The
     * result is encoded as a Base64 PNG and passed to the callback on the main looper.
     */
    override fun getScreenshot(callback: (ViewScreenshotResult) -> Unit) {
        val currentThread = Thread.currentThread()
        runOnUiThread {
            val webView: WebView = findViewById<WebView>(R.id.browserWebView)!!
            val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(
                window,
                bitmap,
                { copyResult: Int ->
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val imageBytes = stream.toByteArray()
                    val base64Screenshot = Base64.getEncoder().encodeToString(imageBytes)
                    // Orientation is read from the system resources configuration, not from this
                    // activity's configuration.
                    val isPortrait = Resources.getSystem().configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    val orientation = if(isPortrait) ViewScreenshotResultOrientation.Portrait else ViewScreenshotResultOrientation.Landscape
                    callback(ViewScreenshotResult(base64Screenshot, orientation))
                },
                Handler(Looper.getMainLooper())
            )
        }
    }

    /**
     * Only the WebView page is reloaded. app keeps running.
     */
    override fun restartOnlyFrontend() {
        runOnUiThread {
            browser!!.loadUrl("http://localhost:8082/player?socketmode=websockets")
        }
    }

    /**
     * The method returns silently when the device cannot update or the request's versionCode
     * equals the installed 1520. Example: 1520 is ignored, while 1521 or a null versionCode opens
     * the update screen.
     */
    override fun applicationUpdate(applicationUpdateRequest: ViewApplicationUpdateRequest) {
        // Check if applicationUpdate is possible
        if(!MainApplication.getDeviceWrapper().applicationUpdatePossible()) {
            return
        }
        // Don't update if application version matches current installed version
        if(applicationUpdateRequest.versionCode != null && applicationUpdateRequest.versionCode == 1520) {
            return
        }

        val intentData = ApplicationVersionUpdateIntentData.getInstance(applicationUpdateRequest)
        ContextUtils.redirect(this, ApplicationVersionUpdateActivity::class.java, intentData.toIntentBundle())
    }

    override fun screenControl(on: Boolean) {
        // true maps to ScreenMode.On and false to ScreenMode.Off.
        SettingsUtils.screenMode(this, if(on) ScreenMode.On else ScreenMode.Off)
    }

    override fun heartbeat() {
        // Each heartbeat call passes the same fixed value to the watchdog.
        WatchdogManager.triggerHeartbeat(this, 70_000)
    }
}
