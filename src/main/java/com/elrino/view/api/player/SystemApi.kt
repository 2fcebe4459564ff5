/*
 * Registers the player's system routes with Javalin's ApiBuilder and supplies a helper that
 * reshapes messaging results for display. Constructing the class runs the init block, which calls
 * the static get and post functions. Javalin only accepts these calls while an ApiBuilder routes
 * block is running, and the paths are relative to whatever path group encloses that block. Each
 * route passes its Context straight to a handler object's method. The response for each request is
 * written by that handler, not here.
 */
package com.elrino.view.api.player

import com.elrino.view.services.messaging.MessagingPlayerMessage

import io.javalin.apibuilder.ApiBuilder.get
import io.javalin.apibuilder.ApiBuilder.post

import unnamed.toJson

class SystemApi {
    /**
     * The wildcard on update-application lets its tail contain slashes, which a single {param}
     * segment cannot. UpdateApplicationApi parses the raw URL for "/system/update-application/",
     * so this group is expected to be mounted under "system".
     */
    init {

        // General
        get("general") { ctx -> GeneralApi.getGeneralInformation(ctx) }

        // Connection
        get("connection") { ctx -> ConnectionApi.getConnectionInformation(ctx) }

        // Storage
        get("storage") { ctx -> StorageApi.getStorageInformation(ctx) }

        // Resolution
        get("resolution") { ctx -> ResolutionApi.getResolution(ctx) }

        // Update application
        get("update-application/*") { ctx -> UpdateApplicationApi.updateApplication(ctx) }

        // Update firmware
        get("update-firmware/{epkPath}") { ctx -> UpdateFirmwareApi.updateFirmware(ctx) }

        // Screenshot
        get("screenshot") { ctx -> ScreenshotApi.getScreenshot(ctx) }

        // Reboot
        get("reboot") { ctx -> RebootApi.reboot(ctx) }

        // Deactivate
        get("deactivate") { ctx -> DeactivateApi.deactivate(ctx) }

        // Screen off
        get("screen-off") { ctx -> ScreenOffApi.screenOff(ctx) }

        // Screen on
        get("screen-on") { ctx -> ScreenOnApi.screenOn(ctx) }

        // Channel switch
        get("channel-switch/{idOrName}") { ctx -> ChannelSwitchApi.switchChannel(ctx) }

        // Update end point initial
        get("update-end-point-initial/{endPointInitial}") { ctx -> UpdateEndPointInitialApi.updateEndPointInitial(ctx) }

        // Update own ip
        get("update-own-ip/{ownIp}") { ctx -> UpdateOwnIpApi.updateOwnIp(ctx) }

        // Proxy
        post("proxy") { ctx -> ProxyApi.postProxy(ctx) }

        // Tasks
        post("task/{taskId}") { ctx -> TaskApi.postTask(ctx) }

    }

    companion object {
        @JvmStatic
        fun modifyDeviceResult(result: MessagingPlayerMessage): String {
            result.id = null
            result.mode = null
            result.type = null
            return "<pre>" + result.toJson() + "</pre>"
        }
    }
}
