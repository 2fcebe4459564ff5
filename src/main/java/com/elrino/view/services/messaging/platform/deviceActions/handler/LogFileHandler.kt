/*
 * Answers a log-file action by looking up the named log and sending the result to the platform API
 * under the action's id. The payload must be a non-null object that carries a fileName entry.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.platform.DevicePlatformApi
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import unnamed.getMainJsonBuilder
import unnamed.toJson

class LogFileHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        val api = DevicePlatformApi()
        // The payload is converted back to JSON and parsed as a string-keyed map, so fileName can
        // be read without a dedicated payload type.
        val data = getMainJsonBuilder().fromJson<LinkedTreeMap<String, Any>>(
            message.data!!.toJson(),
            object : TypeToken<LinkedTreeMap<String, Any>>() {}.type
        )
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Log file ${data["fileName"]} requested")
        // If fileName is missing, the map returns null, and null.toString() turns it into the text
        // "null", which is then used as the lookup name.
        val files = Logger.getFile(data["fileName"].toString())
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Found ${files.size} log files")
        // A null action id throws only here, after the file lookup has already run.
        api.logFile(message.id!!, files)
    }
}
