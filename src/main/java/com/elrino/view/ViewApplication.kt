/*
 * Starts and stops the player backend on top of a wrapped device. The constructor builds the
 * shared ViewDevice, and start() then sets up files and logging, registers the key handler,
 * promotes a pending configuration, loads the configuration and network, creates the task
 * scheduler, and starts the API and socket servers. The companion fields hold process-wide state
 * that start() fills in, so start() must run before anything reads them. If a server fails to
 * start, a device restart is scheduled one minute later. stop() shuts the servers and scheduler
 * down one at a time.
 */
package com.elrino.view

import com.elrino.brightbooking.display.IViewDevice
import com.elrino.brightbooking.display.activities.views.view.IViewListeners
import com.elrino.brightbooking.display.device.IDevice
import com.elrino.view.api.player.JavalinApi
import com.elrino.view.constants.LogConstants
import com.elrino.view.io.Network
import com.elrino.view.models.system.Directories
import com.elrino.view.services.FileService
import com.elrino.view.services.PlayerService
import com.elrino.view.services.messaging.MessagingPlayerMessageType
import com.elrino.view.services.messaging.platform.PlatformHandlerFactory
import com.elrino.view.services.messaging.player.PlayerHandlerFactory
import com.elrino.view.services.messaging.player.handlers.KeyPressedHandler
import com.elrino.view.sockets.SocketServerPlayer
import com.elrino.view.taskScheduler.TaskScheduler
import com.google.gson.reflect.TypeToken
import java.time.OffsetDateTime
import java.util.Timer
import java.util.TimerTask
import unnamed.mainJsonBuilder
import unnamed.toJson

/**
 * Constructing an instance overwrites the shared companion device, so a second instance replaces
 * it for every reader.
 */
class ViewApplication(deviceWrapper: IDevice, basePath: String, private val viewListeners: IViewListeners) {

    /**
     * Every field here is lateinit, so reading one before the constructor or start() assigns it
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        @JvmStatic
        lateinit var device: IViewDevice
        @JvmStatic
        lateinit var platformHandler: PlatformHandlerFactory
        @JvmStatic
        lateinit var playerHandler: PlayerHandlerFactory
        @JvmStatic
        lateinit var socketServerFrontend: SocketServerPlayer
        @JvmStatic
        lateinit var taskScheduler: TaskScheduler
        @JvmStatic
        lateinit var startUpTime: OffsetDateTime
    }

    /**
     * Assigned only inside start()'s try block, so it stays uninitialized if JavalinApi() throws.
     */
    private lateinit var apiServer: JavalinApi
    private var directories: Directories

    init {
        device = ViewDevice(deviceWrapper, basePath, viewListeners)
        directories = device.directories
    }

    fun start() {
        // Recorded first, before any step that can throw.
        startUpTime = OffsetDateTime.now()

        FileService.init()
        Logger.init()

        Logger.simple("Starting")

        platformHandler = PlatformHandlerFactory()
        playerHandler = PlayerHandlerFactory()

        playerHandler.registerFromCore(MessagingPlayerMessageType.KeyPressed, KeyPressedHandler())

        var directoriesText = "Using the following directories:\n"
        directoriesText += "- Root: ${directories.root}\n"
        directoriesText += "- Content: ${directories.content}\n"
        directoriesText += "- Logs: ${directories.logs}\n"
        directoriesText += "- Public: ${directories.public}\n"

        Logger.info(LogConstants.BackendGeneral, directoriesText)

        val installationInformation = viewListeners.getInstallationInformation()
        val initialText = "Android ${installationInformation.androidVersion} | Application version: ${installationInformation.applicationVersionName}"

        Logger.info(LogConstants.BackendGeneral, initialText)
        Logger.simple(initialText)
        Logger.info(LogConstants.BackendGeneral, "Loading configuration")

        // A pending configuration replaces the current one before the manager loads it
        if (FileService.pathExists("${directories.root}/configuration-new.json")) {
            Logger.info(LogConstants.BackendGeneral, "New configuration available")

            val oldJson = FileService.readFile("${directories.root}/configuration-new.json")
            val mapType = object : TypeToken<Configuration>() {}.type
            // If readFile returns null, the !! throws here and start() ends before any
            // configuration is loaded.
            val oldConfiguration: Configuration = mainJsonBuilder.fromJson(oldJson!!, mapType)

            // Deep copy through a JSON round trip
            val cloneType = object : TypeToken<Configuration>() {}.type
            val clonedConfiguration: Configuration = mainJsonBuilder.fromJson(oldConfiguration.toJson(), cloneType)

            // If writeJSON throws, remove is not reached and the pending file stays for the next
            // start.
            FileService.writeJSON("${directories.root}/configuration.json", clonedConfiguration)
            FileService.remove("${directories.root}/configuration-new.json")
        }

        // Runs after the promotion above, so it loads the promoted configuration.json.
        ConfigurationManager.init(directories)

        Network.init()

        // Throws if ConfigurationManager.init left value null.
        val config = ConfigurationManager.value!!

        var configurationText = "Basic configuration settings: \n"
        configurationText += "- Endpoint initial: ${config.endPointInitial}\n"
        configurationText += "- Backend api: ${config.backendApiBaseUrl}\n"
        configurationText += "- Backend socket: ${config.backendSocketBaseUrl}\n"
        configurationText += "- Frontend: ${config.frontendBaseUrl}\n"

        Logger.info(LogConstants.BackendGeneral, configurationText)

        // Created before the servers, so stop() can still reach stopScheduledJobs when a server
        // failed to start.
        taskScheduler = TaskScheduler()

        Logger.info(LogConstants.BackendGeneral, "Starting api and file serving")

        // A null profile passes null as the network-access flag.
        val profile = PlayerService().getProfile()

        // Both servers share one try block, so a failure in the API server leaves
        // socketServerFrontend unassigned.
        try {
            apiServer = JavalinApi()
            apiServer.start(ConfigurationManager.value!!.backendApiPort, profile?.disableNetworkAccess)

            socketServerFrontend = SocketServerPlayer()
            socketServerFrontend.start(ConfigurationManager.value!!.backendSocketPort)
        }
        catch (e: Throwable) {
            Logger.error(LogConstants.BackendGeneral, "Failed to start server", e)

            // Restart the device after a minute so the servers get another chance
            Timer().schedule(object: TimerTask() {
                override fun run() {
                    device.restart()
                }
            }, 60 * 1000)
        }
    }

    /**
     * Each step has its own try block, so one failure does not skip the rest. Touching a lateinit
     * field that start() never set throws, and that error is caught and logged the same way.
     */
    fun stop(){
        Logger.info(LogConstants.BackendGeneral, "Stopping application")

        try {
            apiServer.stop()
        }
        catch (e: Throwable) {
            Logger.error(LogConstants.BackendGeneral, "Failed to stop api server", e)
        }

        try {
            socketServerFrontend.stop()
        }
        catch (e: Throwable) {
            Logger.error(LogConstants.BackendGeneral, "Failed to stop socket server frontend", e)
        }

        try {
            taskScheduler.stopScheduledJobs()
        }
        catch (e: Throwable) {
            Logger.error(LogConstants.BackendGeneral, "Failed to stop Task scheduler", e)
        }
    }

    /**
     * Forwards to the shared device and returns its optional action without running it.
     */
    fun onKeyDown(keyCode: Int, numLockOn: Boolean): (() -> Unit)? {
        return device.onKeyDown(keyCode, numLockOn)
    }
}
