/*
 * Runs a Javalin WebSocket server on path / and bridges JSON messages to callbacks, one per key.
 * Each text frame is parsed as a key/data container, and its key is matched against
 * MessagingCoreMessageKey values. The callback for that key runs on a new thread with the data
 * string. send takes the reverse path to the most recently connected client. Construction only
 * wires the handlers, and start must be called before anything is received.
 */
package com.elrino.view.sockets

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingCoreMessageKey

import com.google.gson.reflect.TypeToken

import io.javalin.Javalin
import io.javalin.websocket.WsConnectContext

import java.io.IOException

import kotlin.concurrent.thread

import unnamed.mainJsonBuilder
import unnamed.toJson

class WebSocket (
    public val onStart: (ws: WebSocket, address: String) -> Unit
) {
    lateinit var javalinSocketServer: Javalin
    /**
     * Replaced on every connect, so send targets the newest session; null before the first
     * connection.
     */
    var webSocket: WsConnectContext? = null
    val callbacks: HashMap<MessagingCoreMessageKey, (data: String) -> Unit> = HashMap()

    init {
        // Must run first, because the ws registration below reads javalinSocketServer, a lateinit
        // that throws while unset.
        initJavalin()
        Logger.info(LogConstants.BackendSocketServerPlayer, "Starting websocket server")

        javalinSocketServer.ws("/") {
            it.onConnect {
                this.webSocket = it

                val address = it.session.remoteAddress.hostString

                // Hands the client's remote host to the owner's hook on every new connection.
                this.onStart(this, address)
            }
            it.onClose {
                Logger.info(LogConstants.BackendSocketServerPlayer, "Websocket closed because: ${it.reason()} with code ${it.status()}")
            }
            it.onMessage {
                try {
                    val message = it.message()

                    if (!message.isBlank()) {
                        val containerType = object : TypeToken<MessageContainer>() {}.type
                        val json = mainJsonBuilder.fromJson<MessageContainer>(message, containerType)

                        // Keys are matched by their value string; a message with an unknown key is
                        // dropped without logging.
                        val key = MessagingCoreMessageKey.values().firstOrNull { key -> key.value == json.key }

                        if (key != null) {
                            // Callbacks run off the socket thread, so messages may be processed
                            // concurrently. The callback is looked up only when the thread runs.
                            thread {
                                val callback = callbacks[key]

                                if (callback != null) {
                                    callback(json.data)
                                }
                            }
                        }
                    }
                } catch (ex: IOException) {
                    Logger.error(LogConstants.BackendSocketServerPlayer, "Error occurred in the websocket.", ex)
                }
            }
            it.onError {
                Logger.error(LogConstants.BackendSocketServerPlayer, "Error occurred in the websocket.", it.error())
            }
        }
    }

    fun initJavalin() {
        javalinSocketServer = Javalin.create { config ->
            config.wsFactoryConfig {
                it.policy.maxBinaryMessageSize = 1024 * 1024
                // Limits each frame to 1024 * 1024 = 1,048,576 bytes.
                it.policy.maxTextMessageSize = 1024 * 1024
            }
        }.exception(Exception::class.java) { ex, ctx ->
            Logger.error(LogConstants.BackendApiPlatform, "An error occurred in the Javalin Socket Server.", ex)
        }
    }

    public fun start(port: Int) {
        javalinSocketServer.start(port)
    }

    public fun stop() {
        javalinSocketServer.stop()
    }

    /**
     * A later registration for the same key replaces the earlier callback.
     */
    fun on(key: MessagingCoreMessageKey, callback: (data: String) -> Unit) {
        callbacks[key] = callback
    }

    public fun send(key: MessagingCoreMessageKey, data: Any) {
        try {
            // data is serialised to JSON first and then wrapped, so the container's data field
            // carries JSON text, as incoming data does.
            webSocket?.send(MessageContainer(key.value, data.toJson()).toJson())
        } catch (ex: Throwable) {
            Logger.error(LogConstants.BackendSocketServerPlayer, "Error occurred while sending message over websocket.", ex)
        }
    }

    inner class MessageContainer(val key: String, val data: String)
}
