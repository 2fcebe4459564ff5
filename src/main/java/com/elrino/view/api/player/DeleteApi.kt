/*
 * Deletes a file named in the request URL after mapping it onto the content or root directory and
 * checking the resolved path. The part after "/file/delete/" must begin with CONTENT/ or FILES/;
 * anything else is refused. The normalized absolute path must start with FileApi.rootDir and with
 * the content or logs directory, and must not equal either of those two directories. Success and
 * every failure reply with plain text, all failures as "Could not delete".
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.services.FileService
import io.javalin.http.Context
import java.io.File
import java.net.URLDecoder

object DeleteApi {
    fun delete(ctx: Context) {
        // Plus signs are escaped to %2B before decoding so URLDecoder keeps them as a literal '+'
        // instead of turning them into spaces; for example CONTENT/a+b.mp4 stays CONTENT/a+b.mp4.
        var file = URLDecoder.decode(
            ctx
                .req
                .requestURL
                .substring(ctx.req.requestURL.indexOf("/file/delete/") + "/file/delete/".length)
                .replace("+", "%2B"),
            "UTF-8"
        )

        Logger.info(LogConstants.BackendSystem, "Starting deletion '$file'")

        var fileToDelete: String? = null

        // Example: CONTENT/video/x.mp4 maps to <content>/video/x.mp4, and FILES/a/b.txt maps to
        // <root>/a/b.txt.
        if (file.startsWith("CONTENT/")) {
            file = file.substring("CONTENT/".length)

            fileToDelete = "${ViewApplication.device.directories.content}/$file"
        } else if (file.startsWith("FILES/")) {
            file = file.substring("FILES/".length)

            fileToDelete = "${ViewApplication.device.directories.root}/$file"
        }

        if (fileToDelete != null) {
            val fileToDeleteFile = File(fileToDelete)

            // Both directories are normalized and made absolute the same way as the target, so the
            // prefix comparisons below compare paths in the same form.
            val contentDirFile =
                File(ViewApplication.device.directories.content).toPath().normalize().toAbsolutePath().toString()

            val logsDirFile =
                File(ViewApplication.device.directories.logs).toPath().normalize().toAbsolutePath().toString()

            // The file should be in the available root dir
            if (fileToDeleteFile.toPath().normalize().toAbsolutePath().toString()
                    .startsWith(FileApi.rootDir.absolutePath)
            ) {
                // The file should be in the content or logs dir
                if (fileToDeleteFile.toPath().normalize().toAbsolutePath().toString().startsWith(contentDirFile) ||
                    fileToDeleteFile.toPath().normalize().toAbsolutePath().toString().startsWith(logsDirFile)
                ) {
                    // The file shouldn't be exactly the directories that should not be deleted
                    if (fileToDeleteFile.toPath().normalize().toAbsolutePath()
                            .toString() != contentDirFile && fileToDeleteFile.toPath().normalize().toAbsolutePath()
                            .toString() != logsDirFile
                    ) {
                        try {
                            FileService.remove(fileToDelete)
                            Logger.info(LogConstants.BackendSystem, "Successfully deleted '$fileToDelete'")
                            ApiHelper.newFixedLengthResponse(ctx, "Successfully deleted '$fileToDelete'")
                        } catch (e: Exception) {
                            Logger.error(
                                LogConstants.BackendSystem,
                                "Could not delete '$fileToDelete'. Error message: ${e.message}. Stacktrace: ${e.stackTrace}",
                                e
                            )
                            ApiHelper.newFixedLengthResponse(ctx, "Could not delete")
                        }

                        // Returning here keeps the generic failure reply at the end from also
                        // being sent.
                        return
                    }
                }
            }

        }

        ApiHelper.newFixedLengthResponse(ctx, "Could not delete")
    }
}
