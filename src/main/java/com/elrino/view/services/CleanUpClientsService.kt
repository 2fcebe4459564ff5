/*
 * Deletes stale per-client folders under the clients folder of the content directory. A folder is
 * stale when it has no client information file, or when its parsed lastSeen is null or not after
 * now minus clientConnectionOutdated. If any step of that check or the removal throws, a fallback
 * judges the folder by its creation time against clientConnectionOutdatedAtFailure instead. When
 * the creation time cannot be read, the fallback removes the folder. Failures inside the fallback
 * are only logged, so the folder is examined again on a later execute call.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.client.ClientInformation
import com.elrino.view.services.base.CleanUpService
import com.google.gson.reflect.TypeToken
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.attribute.FileTime
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import unnamed.isSameOrBefore
import unnamed.mainJsonBuilder

class CleanUpClientsService : CleanUpService() {
    val clientsDirectory = "${ViewApplication.device.directories.content}/clients"

    fun execute() {
        // Creates the folder before listing it; a null listing skips the loop entirely.
        FileService.ensureDir(this.clientsDirectory)

        FileService.readDir(this.clientsDirectory)?.forEach { directory ->
            var clientDirectory = "${this.clientsDirectory}/$directory"
            var clientFileLocation =
                    "$clientDirectory/${FileNameConstants.clientInformation}"
            var clientDirectoryOutdated = false

            try {
                // A missing state file alone marks the folder outdated, and parsing is then
                // skipped.
                clientDirectoryOutdated =
                        (!FileService.pathExists(clientFileLocation))
                                .also {
                                    if (it) {
                                        Logger.info(
                                                LogConstants.BackendSocketServerPlayer,
                                                "Removing folder of client $directory (no state file found)",
                                        )
                                    }
                                }
                if (!clientDirectoryOutdated) {
                    // !! throws when the file cannot be read, which sends this folder to the
                    // creation-time fallback in the catch block.
                    val clientInformation =
                            FileService.readFile(clientFileLocation)
                                    ?.let { json ->
                                        mainJsonBuilder.fromJson<ClientInformation>(
                                                json,
                                                object : TypeToken<ClientInformation>() {}.type,
                                        )
                                    }!!
                    // A client that was never seen counts as outdated
                    clientDirectoryOutdated =
                            (clientInformation.lastSeen == null ||
                                            clientInformation.lastSeen!!.isSameOrBefore(
                                                    LocalDateTime.now()
                                                            .minus(
                                                                    TimeAndNumberConstants
                                                                            .clientConnectionOutdated,
                                                            ),
                                            ))
                                    .also {
                                        if (it) {
                                            Logger.info(
                                                    LogConstants.BackendSocketServerPlayer,
                                                    "Removing folder of client $directory (last seen at: ${clientInformation.lastSeen})",
                                            )
                                        }
                                    }
                }
                // A failed removal here is caught as well, so the fallback may attempt the removal
                // a second time.
                if (clientDirectoryOutdated) FileService.remove(clientDirectory)
            } catch (exception: Exception) {
                try {
                    Logger.error(
                            LogConstants.BackendSocketServerPlayer,
                            "Determing state of client $directory failed, trying to determine how old the directory is by the client directory created time",
                            exception,
                    )

                    // Any exception while reading the attribute yields null instead of ending the
                    // fallback.
                    var fileTimeCreated: FileTime? =
                            try {
                                val path = Paths.get(clientDirectory)
                                Files.getAttribute(path, "creationTime") as FileTime
                            } catch (exceptionGetFileTime: Exception) {
                                Logger.error(
                                        LogConstants.BackendSocketServerPlayer,
                                        "Could not determine creation time",
                                        exceptionGetFileTime,
                                )

                                null
                            }

                    // FileTime.toString is in UTC, so it is compared with the current UTC time. A
                    // folder created before now minus clientConnectionOutdatedAtFailure is
                    // outdated, and an unknown creation time also counts as outdated.
                    clientDirectoryOutdated =
                            if (fileTimeCreated != null)
                                    LocalDateTime.parse(
                                                    fileTimeCreated.toString(),
                                                    DateTimeFormatter.ISO_DATE_TIME,
                                            )
                                            .isBefore(
                                                    LocalDateTime.now(ZoneOffset.UTC)
                                                            .minus(
                                                                    TimeAndNumberConstants
                                                                            .clientConnectionOutdatedAtFailure,
                                                            ),
                                            )
                            else true

                    if (clientDirectoryOutdated) {
                        // The exception from the first check is logged again alongside the
                        // deletion notice.
                        Logger.error(
                                LogConstants.BackendSocketServerPlayer,
                                "Client directory of client $directory is outdated, trying to delete it now",
                                exception,
                        )
                        FileService.remove(clientDirectory)
                    }
                } catch (_: Exception) {
                    // Any exception in the fallback, including a parse or removal failure, ends
                    // here with only an info log. Nothing is rethrown, so the loop moves on to the
                    // next folder.
                    Logger.info(
                            LogConstants.BackendSocketServerPlayer,
                            "Deleting client directory of client $directory failed, hopefully next time it succeeds",
                    )
                }
            }
        }
    }
}
