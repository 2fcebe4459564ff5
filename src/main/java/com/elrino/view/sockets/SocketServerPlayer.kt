/*
 * Runs a WebSocket server that tracks one player client in the shared CLIENT slot and exchanges
 * typed JSON messages with it. When the socket callback runs, it resets SystemTask, stores a
 * client with a generated id and sends that id. The client's reply triggers an information
 * request, and the answer is kept on the client and written to disk under the content directory's
 * clients folder. Requests that need an answer register the calling thread as a Sleeper under a
 * unique id, send, and then sleep. The matching Result or data source response goes to
 * asyncResolverHelper.wakeUp, an interrupt of the sleeping thread counts as the reply, and a full
 * sleep ends in a TimeoutException.
 */
package com.elrino.view.sockets

import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutable
import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.AsyncResolverHelper
import com.elrino.view.helpers.Sleeper
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.client.ClientInformation
import com.elrino.view.services.FileService
import com.elrino.view.services.messaging.MessagingCoreMessage
import com.elrino.view.services.messaging.MessagingCoreMessageAction
import com.elrino.view.services.messaging.MessagingCoreMessageActionType
import com.elrino.view.services.messaging.MessagingCoreMessageClientResponse
import com.elrino.view.services.messaging.MessagingCoreMessageDataSourceExecutionRequest
import com.elrino.view.services.messaging.MessagingCoreMessageDataSourceExecutionResponse
import com.elrino.view.services.messaging.MessagingCoreMessageInformationResponse
import com.elrino.view.services.messaging.MessagingCoreMessageKey
import com.elrino.view.services.messaging.MessagingCoreMessageMessagePlatform
import com.elrino.view.services.messaging.MessagingPlayerMessage
import com.elrino.view.services.messaging.MessagingPlayerMessageMode
import com.elrino.view.services.messaging.MessagingPlayerMessageType
import com.elrino.view.taskScheduler.tasks.SystemTask
import com.google.gson.reflect.TypeToken

import java.io.File
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.TimeoutException

import unnamed.mainJsonBuilder
import unnamed.isSameOrBefore
import unnamed.toJson

class SocketServerPlayer {

    companion object {
        @JvmStatic
        var CLIENT: SocketServerPlayerClient? = null;

        @JvmStatic
        val client get() = CLIENT

        /**
         * True only when clientId, once both paths are canonicalised so that '..' segments and
         * links are resolved, lands strictly inside clientsDir. For example 'abc' passes, '../abc'
         * resolves outside the folder and '.' resolves to the folder itself, so both of those
         * fail.
         */
        private fun isWithinClientsDir(clientsDir: String, clientId: String): Boolean {
            val base = File(clientsDir).canonicalFile
            val target = File(base, clientId).canonicalFile
            return target != base && target.toPath().startsWith(base.toPath())
        }

        /**
         * Create client info when no info exists
         * Return client info when info exists
         */
        @JvmStatic
        fun validateClient(clientId: String): ClientInformation {
            val clientsDir = ViewApplication.device.directories.content + "/clients"
            // Rejects identifiers that would escape the clients folder before any directory or
            // file is created from them.
            if (!isWithinClientsDir(clientsDir, clientId)) {
                throw IllegalArgumentException("Invalid client identifier")
            }
            val clientDir = "$clientsDir/$clientId"
            val filePath = "$clientDir/${FileNameConstants.clientInformation}"

            // Ensure client dir exists
            FileService.ensureDir(clientsDir)
            FileService.ensureDir(clientDir)

            // A missing file yields a new record stamped with the current time, which is written
            // and returned at once.
            if (!FileService.pathExists(filePath)) {
                val clientJSON = ClientInformation(
                    clientId,
                    null,
                    LocalDateTime.now(),
                    null
                )

                // Create information file
                FileService.writeJSON(filePath, clientJSON)
                return clientJSON
            } else {
                // Compare with file
                val fileContent = FileService.readFile(
                    filePath
                )
                // When the file read returns null or empty content, a fresh record without
                // lastSeen is used, so it is written below.
                val badClientJSON: ClientInformation? = when (fileContent != null) {
                    // The elvis after the when covers both a null read and a parse that produces
                    // null, so badClientJSON is never null past this point.
                    true -> mainJsonBuilder.fromJson(
                        fileContent,
                        object : TypeToken<ClientInformation>() {}.type
                    )
                    false -> null
                } ?: ClientInformation(clientId, null, null, null)

                // Rewrites the file only when lastSeen is absent or at least
                // clientConnectionLastSeenUpdateInterval old, which limits disk writes. With a
                // ten-minute interval, a lastSeen eleven minutes ago is refreshed and saved, while
                // one three minutes ago is returned exactly as read.
                if (
                    badClientJSON!!.lastSeen == null || (
                        badClientJSON!!.lastSeen!!.isSameOrBefore(
                            LocalDateTime.now()
                                .minus(TimeAndNumberConstants.clientConnectionLastSeenUpdateInterval)
                        )
                    )
                ) {
                    // Update last seen
                    badClientJSON.lastSeen = LocalDateTime.now()
                    FileService.writeJSON(filePath, badClientJSON)
                }
                return badClientJSON
            }
        }
    }


    /**
     * The callback receives the socket and its IP. It logs the configured port, resets SystemTask
     * and announces a new client. It then registers one handler per message key, and each handler
     * decodes the JSON payload into its typed message and passes it to the matching method below.
     */
    private val ws = WebSocket({ ws, ip ->
        val cfg = ConfigurationManager.value!!
        Logger.info(
            LogConstants.BackendSocketServerPlayer,
            "Socket started on [$ip]:${cfg.backendSocketPort}"
        )
        SystemTask.reset()

        run {
            clientRequest(ws)

            ws.on(MessagingCoreMessageKey.Client) {
                val message = mainJsonBuilder.fromJson<MessagingCoreMessageClientResponse>(
                    it, object : TypeToken<MessagingCoreMessageClientResponse>() {}.type
                )
                clientResponse(message)
            }
            ws.on(MessagingCoreMessageKey.Information) {
                val message = mainJsonBuilder.fromJson<MessagingCoreMessageInformationResponse>(
                    it, object : TypeToken<MessagingCoreMessageInformationResponse>() {}.type
                )
                informationResponse(message)
            }
            ws.on(MessagingCoreMessageKey.MessagePlatform) {
                val message = mainJsonBuilder.fromJson<MessagingCoreMessageMessagePlatform>(
                    it, object : TypeToken<MessagingCoreMessageMessagePlatform>() {}.type
                )
                messagePlatformResponse(message)
            }
            ws.on(MessagingCoreMessageKey.MessagePlayer) {
                // Unlike the other handlers, this one catches any Throwable from decoding or
                // handling a player message and drops it.
                try {
                    val message = mainJsonBuilder.fromJson<MessagingPlayerMessage>(
                        it, object : TypeToken<MessagingPlayerMessage>() {}.type
                    )
                    messagePlayerResponse(message)
                } catch (e: Throwable) {}
            }
            ws.on(MessagingCoreMessageKey.DataSourceExecution) {
                val message = mainJsonBuilder.fromJson<MessagingCoreMessageDataSourceExecutionResponse>(
                    it, object : TypeToken<MessagingCoreMessageDataSourceExecutionResponse>() {}.type
                )
                dataSourceExecutionResponse(message)
            }
        }
    });

    fun start(@Suppress("SameParameterValue") port: Int) {
        ws.start(port)
    }

    fun stop() {
        ws.stop()
    }

    var latestConnectedClientHeartbeatConfirmed: SocketServerPlayerClient? = null

    /**
     * True as soon as clientRequest has stored a client, because it sets connectedAt;
     * clientResponse only refreshes that time later.
     */
    fun getHasConnectedClient() = CLIENT?.connectedAt != null

    fun getLatestConnectedClient(): SocketServerPlayerClient {
        return CLIENT ?: throw Error("No clients connected")
    }

    fun getLatestConnectedClientWithInfo(): SocketServerPlayerClient? {
        // Throws while no client is stored or its info is still unset, and info stays unset until
        // informationResponse has run.
        if (CLIENT?.info == null) {
            throw Error("No client connected")
        }

        return CLIENT
    }

    fun send(key: MessagingCoreMessageKey, action: MessagingCoreMessage) {
        // Throws an Error through getLatestConnectedClient when no client is stored, and fails on
        // the !! when the client has no connection.
        this.getLatestConnectedClient().connection!!.send(key, action)
    }

    // region Identification

    var asyncResolverHelper: AsyncResolverHelper = AsyncResolverHelper()

    fun clientRequest(connection: WebSocket) {
        // Ten random characters; the client may replace this id by sending newId in its Client
        // response.
        val id = StringHelper.randomString(10)
        val now = LocalDateTime.now()
        CLIENT = SocketServerPlayerClient(
            id = id,
            connectedAt = now,
            connection = connection,
            heartbeat = now
        )
        Logger.info(
            LogConstants.BackendSocketServerPlayer,
            "Client incoming, generated identifier $id for this client"
        )
        // The id is sent as the message body, and the reply comes back through the Client handler
        // into clientResponse.
        this.send(MessagingCoreMessageKey.Client, MessagingCoreMessage(id))
    }

    fun clientResponse(message: MessagingCoreMessageClientResponse) {
        val client = CLIENT

        if (message.newId != null) {
            // The client can rename itself, and later requests then carry the new id.
            client!!.id = message.newId!!
            Logger.info(
                LogConstants.BackendSocketServerPlayer,
                "Client ${message.id} response received, wants identifier " +
                        "to be changed to ${message.newId}"
            )
        } else {
            Logger.info(
                LogConstants.BackendSocketServerPlayer,
                "Client ${message.id} response received"
            )
        }
        // Stamps the handshake time and continues the sequence by asking the client for its
        // information.
        client!!.connectedAt = LocalDateTime.now()
        this.informationRequest(client)
    }
    // endregion

    fun informationRequest(client: SocketServerPlayerClient) {
        this.send(MessagingCoreMessageKey.Information, MessagingCoreMessage(client.id))
    }

    fun informationResponse(message: MessagingCoreMessageInformationResponse) {
        // Ignored when no client is stored.
        val client = CLIENT ?: return

        // General and resolution data come from this device's own ViewApplication.device, not from
        // the message. Only the id is taken from the reply, and a null id throws on the !!.
        val general = ViewApplication.device.general
        val resolution = ViewApplication.device.resolution
        val information = ClientInformation(
            message.id!!,
            general,
            LocalDateTime.now(),
            resolution
        )

        client.info = general
        client.resolution = resolution

        val clientsDir = ViewApplication.device.directories.content + "/clients"
        // An id that escapes the clients folder skips the file write without any error, even
        // though the in-memory client was already updated above.
        if (!isWithinClientsDir(clientsDir, information.id)) {
            return
        }
        val infoPath = ViewApplication.device.directories.content +
                "/clients/${information.id}"
        FileService.ensureDir(infoPath)
        FileService.writeJSON(
            "$infoPath/${FileNameConstants.clientInformation}", information
        )
    }

    fun messagePlatformResponse(data: MessagingCoreMessageMessagePlatform) {
        ViewApplication.platformHandler.handle(data)
    }

    // region Control player
    fun messagePlayerRequestFireAndForget(type: MessagingPlayerMessageType, data: Any?) {
        // Ids take the form '<MessagePlayer key value>_<random UUID>'. No Sleeper is registered,
        // so nothing waits for a reply.
        val id = MessagingCoreMessageKey.MessagePlayer.value + "_" + UUID.randomUUID()
        val message = MessagingPlayerMessage()
        message.id = id
        message.mode = MessagingPlayerMessageMode.Request
        message.type = type
        message.data = data
        this.send(MessagingCoreMessageKey.MessagePlayer, message)
    }

    /**
     * Blocks the calling thread for up to timeout milliseconds, 20000 by default, waiting for a
     * Result message with the same id, then decodes its stored result into T. Being reified lets
     * TypeToken<T> carry the real type.
     */
    inline fun <reified T : MessagingCoreMessage> messagePlayerRequestWithResponse(
        type: MessagingPlayerMessageType, data: Any?,
        timeout: Int = 20000
    ): T {
        val id = MessagingCoreMessageKey.MessagePlayer.value + "_" + UUID.randomUUID()
        val message = MessagingPlayerMessage()
        message.id = id
        message.mode = MessagingPlayerMessageMode.Request
        message.type = type
        message.data = data
        return try {
            val description = "SocketServerPlayer.messagePlayerRequest with type $type"
            // Register the current thread so a response can wake it up
            synchronized(asyncResolverHelper.sleepers) {
                if (asyncResolverHelper.sleepers[id] == null) {
                    asyncResolverHelper.sleepers[id] = Sleeper(Thread.currentThread())
                }
            }
            this.send(MessagingCoreMessageKey.MessagePlayer, message)
            try {
                // A sleep that runs to the end means no reply arrived, and control falls through
                // to the TimeoutException.
                Thread.sleep(timeout.toLong())
                Logger.verbose(
                    LogConstants.BackendSocketServerPlayer,
                    "Promise $id timed out in $timeout ms: $description"
                )
            } catch (i: InterruptedException) {
                // An interrupt is treated as the reply arriving. The result stored on this id's
                // Sleeper is read and returned in place of the timeout; without one, the interrupt
                // is rethrown.
                val result = synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers[id]?.result } ?: throw i
                // The result is serialised back to JSON and parsed again as T, converting whatever
                // shape it was stored in into the requested type.
                return mainJsonBuilder.fromJson<T>(result.toJson(), object : TypeToken<T>() {}.type)
            }
            throw TimeoutException()
        } catch (e: Exception) {
            // Timeouts, missing results and decode errors are all logged with the client id and
            // rethrown. getLatestConnectedClient throws its own Error here if the client slot is
            // empty.
            Logger.error(
                LogConstants.BackendSocketServerPlayer,
                "SocketServerPlayer error, client ${this.getLatestConnectedClient().id}",
                e
            )
            throw e
        } finally {
            // Runs on success, timeout and error alike, so no Sleeper outlives its request,
            // including after the early return above.
            synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers.remove(id) }
        }
    }

    fun messagePlayerResponse(message: MessagingPlayerMessage) {
        // Events go to the player handler, Result messages wake the waiting request and Log
        // messages are only logged. Request, any other mode and a null mode are all dropped.
        when (message.mode) {
            MessagingPlayerMessageMode.Event -> {
                ViewApplication.playerHandler.handle(message)
            }
            MessagingPlayerMessageMode.Result -> {
                asyncResolverHelper.wakeUp(message)
            }
            MessagingPlayerMessageMode.Log -> {
                Logger.info(
                    LogConstants.BackendSocketServerPlayer,
                    "Type = ${message.type}: ${message.data}"
                )
            }
            else -> {
                // Do nothing
            }
        }
    }
    // endregion Control player

    // region Resolve datasources

    fun dataSourceExecutionRequest(
        slideId: String, widgetId: String, dataSourceExecutable: DataSourceExecutable
    ): MessagingCoreMessageDataSourceExecutionResponse {
        // Example: slide 's1' and widget 'w2' give '<DataSourceExecution key
        // value>_s_s1_w_w2_<UUID>'.
        val promiseId = MessagingCoreMessageKey.DataSourceExecution.value +
                "_s_" + slideId + "_w_" + widgetId + "_" +
                UUID.randomUUID()
        val data = MessagingCoreMessageDataSourceExecutionRequest(dataSourceExecutable)
        data.id = promiseId
        // Register the current thread before the request goes out, so a fast response can wake it up
        synchronized(asyncResolverHelper.sleepers) {
            if (asyncResolverHelper.sleepers[promiseId] == null) {
                asyncResolverHelper.sleepers[promiseId] = Sleeper(Thread.currentThread())
            }
        }

        val description = "SocketServerPlayer.dataSourceExecutionRequest for widget $widgetId on slide $slideId"
        // Waits for the fixed dataSourceExecutionExecutionTime rather than for a timeout given by
        // the caller.
        val sleepTime = TimeAndNumberConstants.dataSourceExecutionExecutionTime
        try {
            // The send is inside the try, so a failing send still reaches the finally and removes
            // the Sleeper.
            this.send(MessagingCoreMessageKey.DataSourceExecution, data)
            Thread.sleep(sleepTime.toLong())
            Logger.verbose(
                LogConstants.BackendSocketServerPlayer,
                "Promise $promiseId timed out in $sleepTime ms: $description"
            )
        } catch (e: InterruptedException) {
            // Same wake-up rule as messagePlayerRequestWithResponse: the interrupt means the
            // response is stored on the Sleeper; without one, the interrupt is rethrown.
            val result = synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers[promiseId]?.result } ?: throw e
            return mainJsonBuilder.fromJson<MessagingCoreMessageDataSourceExecutionResponse>(
                result.toJson(),
                object : TypeToken<MessagingCoreMessageDataSourceExecutionResponse>() {}.type
            )
        } finally {
            synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers.remove(promiseId) }
        }
        // Reached only after a full sleep. Unlike messagePlayerRequestWithResponse, nothing is
        // logged as an error before the throw.
        throw TimeoutException()
    }

    fun dataSourceExecutionResponse(message: MessagingCoreMessageDataSourceExecutionResponse) {
        // Passes the response to asyncResolverHelper.wakeUp, the counterpart of the Sleeper
        // registered in dataSourceExecutionRequest.
        asyncResolverHelper.wakeUp(message)
    }
    // endregion Resolve datasources

    fun actionRequest(type: MessagingCoreMessageActionType, data: Any? = null) {
        // Sent without waiting for any reply; data defaults to null.
        val action = MessagingCoreMessageAction(type)
        action.data = data
        this.send(MessagingCoreMessageKey.Action, action)
    }
}
