/*
 * Builds one Javalin HTTP server that serves three external device directories as static files and
 * mounts the device, file, log, player and system route groups plus FileServer. All configuration
 * runs when the instance is constructed; start binds the port and stop shuts the server down. Any
 * exception that escapes a handler is logged and answered with a bare 500.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import io.javalin.Javalin
import io.javalin.apibuilder.ApiBuilder
import io.javalin.core.compression.CompressionStrategy
import io.javalin.http.staticfiles.Location

class JavalinApi {
    /**
     * Javalin.create runs its config block immediately, so ViewApplication.device must already be
     * available when JavalinApi is constructed.
     */
    private val api = Javalin
            .create {
                it.enableCorsForAllOrigins()
                it.compressionStrategy(CompressionStrategy.GZIP)

                it.addStaticFiles { config ->
                    config.hostedPath = "/content"
                    config.directory = ViewApplication.device.directories.content
                    config.location = Location.EXTERNAL
                    // Returning false means no request is excluded from this static handler.
                    config.skipFileFunction = { false }
                    config.headers = mutableMapOf("Cache-Control" to "no-cache")
                }

                it.addStaticFiles { config ->
                    config.hostedPath = "/files"
                    config.directory = ViewApplication.device.directories.root
                    config.location = Location.EXTERNAL
                    config.skipFileFunction = { false }
                    config.headers = mutableMapOf("Cache-Control" to "no-cache")
                }

                it.addStaticFiles { config ->
                    config.hostedPath = "/"
                    config.directory = ViewApplication.device.directories.public
                    config.location = Location.EXTERNAL
                    config.skipFileFunction = { false }
                    config.headers = mutableMapOf("Cache-Control" to "no-cache")
                }
            }
            .routes {
                ApiBuilder.path("/device") {
                    DeviceApi()
                }
                ApiBuilder.path("/file") {
                    FileApi()
                }
                ApiBuilder.path("/log") {
                    LogApi()
                }
                ApiBuilder.path("/player") {
                    FrontendApi()
                }
                ApiBuilder.path("/system") {
                    SystemApi()
                }
            
                // FileServer is created outside any path block, so its routes are not under a
                // prefix.
                FileServer()
        }.exception(Exception::class.java) { e, ctx ->
        Logger.error(LogConstants.BackendApiPlatform, "An error occurred in the Javalin api.", e)
        // Only the status is set here, so the client receives a 500 with no error body.
        ctx.status(500)
    }

    fun start(port: Int, disableNetworkAccess: Boolean?) {
        // Only an explicit true binds to localhost; false or null listens on every interface.
        api.start(if (disableNetworkAccess == true) "localhost" else "0.0.0.0", port)
    }

    fun stop() {
        api.stop()
    }
}
