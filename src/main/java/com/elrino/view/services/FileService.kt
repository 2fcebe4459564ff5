/*
 * Keeps the app's working directories in place and offers file helpers over java.io and java.nio
 * paths. All other calls expect init to have run first, because it sets and creates the temp
 * folder. JSON writes go through that folder: the JSON is written to a unique temp file, read back
 * and parsed to check it, then moved over the target. The move step uses the recursive move helper
 * with overwrite on.
 */
package com.elrino.view.services

import com.google.gson.reflect.TypeToken
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import java.util.UUID
import unnamed.mainJsonBuilder
import unnamed.toJson

object FileService {
    /**
     * Set only by init; createTempPath builds on it, so it must be set before any JSON write.
     */
    private var tempPath: String? = null

    fun init() {
        val dirHolder = ViewApplication.device.directories
        ensureDir(dirHolder.root)
        ensureDir(dirHolder.content)
        ensureDir(dirHolder.logs)
        ensureDir(dirHolder.public)

        // The guard means only the first init empties the temp folder; later calls keep files that
        // are still in use.
        if (this.tempPath == null) {
            this.tempPath = "${dirHolder.content}/_temp"

            // Files left in the temp folder by an earlier run are deleted before the folder is
            // created again.
            if (pathExists(this.tempPath!!)) remove(this.tempPath!!)
            ensureDir(this.tempPath!!)
        }
    }

    private fun createTempPath(): String {
        // Each call adds a random UUID, so two writes in progress never share a temp file.
        return "$tempPath/${UUID.randomUUID()}"
    }

    // Read directory
    fun readDir(path: String): List<String> {
        val file = File(path)
        // Any path that is not a directory throws, and that includes a missing path.
        if (!file.isDirectory) throw Exception("DirectoryNotFound")

        // Returns bare entry names, not full paths, so callers must join them with the folder
        // again.
        return file.listFiles()!!.map { it.name }
    }

    fun ensureDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    // Existence
    fun pathExists(path: String): Boolean {
        val file = File(path)

        return file.exists()
    }

    // Remove
    fun remove(path: String) {
        try {
            // Delete file or directory recursively
            File(path).deleteRecursively()
        } catch (err: Exception) {
            Logger.error(LogConstants.BackendGeneral, "Removing the file with path: $path, failed", err)
        }
    }

    // move
    fun move(source: String, destination: String, overwrite: Boolean = false): Boolean {
        // Directories are handled entry by entry, moving each through a recursive call. Example:
        // if folder a holds x and y, and b/x already exists with overwrite off, then y moves, x
        // stays, a is kept, and the result is false.
        val file = File(source)

        // If it is a directory, move all files, then remove directory.
        if (file.isDirectory) {
            ensureDir(destination)

            var success = true

            file.listFiles()!!.forEach { subFile ->
                val subSuccess = move("$source/${subFile.name}", "$destination/${subFile.name}", overwrite)
                if (!subSuccess) success = false
            }

            // The directory is deleted only when every entry moved; entries that failed stay, so the
            // function can be called again.
            if (success) this.remove(source)

            return success
        }

        val destinationFile = File(destination)

        // Without this check, REPLACE_EXISTING below would overwrite the file even when overwrite
        // is false.
        if (destinationFile.exists() && !overwrite) {
            Logger.info(
                LogConstants.BackendGeneral,
                "File: ${file.name} at source: $source, could not be moved to destination: $destination. Because file already exists and overwrite is Off"
            )

            return false
        }

        try {
            val movePath = Paths.get(source)
            val newDestination = Paths.get(destination)
            Files.move(movePath, newDestination, StandardCopyOption.REPLACE_EXISTING)

            return true
        } catch (err: IOException) {
            Logger.error(
                LogConstants.BackendGeneral,
                "File $source could not be moved to destination $destination",
                err
            )

            // Only IOException is caught and turned into false. Other exceptions reach the caller.
            return false
        }
    }

    // ReadFile
    fun readFile(
        path: String,
        encoding: String = "utf-8",
    ): String {
        return File(path).readText()
    }

    class FileWithStats(
        val file: File,
        val stats: FileWithStats.FileStats,
    ) {
        class FileStats(
            val birthTime: FileTime,
            val lastModifiedTime: FileTime,
            val isDirectory: Boolean,
            val size: Long,
        )
    }

    fun readFilesWithStat(paths: List<String>): List<FileWithStats> =
        paths.map {
            val file = File(it)
            // Reads creation time, modified time, type and size in one call. A missing path
            // throws, which stops the whole list.
            val attr = Files.readAttributes(Paths.get(file.path), BasicFileAttributes::class.java)
            FileWithStats(
                file,
                FileWithStats.FileStats(attr.creationTime(), attr.lastModifiedTime(), attr.isDirectory, attr.size()),
            )
        }

    inline fun <reified T> readJSON(path: String): T? {
        val str = this.readFile(path) ?: return null

        // The anonymous TypeToken subclass keeps the reified T, so Gson can parse generic types
        // such as lists.
        val type = object : TypeToken<T>() {}.type

        return mainJsonBuilder.fromJson(str, type)
    }

    // Write
    fun writeJSON(
        path: String,
        jsonObject: Any,
    ): Boolean {
        // A retry budget of 1 allows at most two attempts. Each attempt writes a new temp file.
        return writeJSONWithRetry(path, jsonObject, 1)
    }

    private fun writeJSONWithRetry(
        path: String,
        jsonObject: Any,
        retryAttemptsRemaining: Int,
    ): Boolean {
        val tempPath = this.createTempPath()

        try {
            FileOutputStream(tempPath).use { out ->
                val bytes = jsonObject.toJson().toByteArray()
                out.write(bytes)
                out.flush()
            }
        } catch (err: Exception) {
            Logger.error(LogConstants.BackendGeneral, "Failed to write json to path: $path", err)
            // Any failed step uses up one retry and starts again from the beginning with a new
            // temp path.
            return if (retryAttemptsRemaining > 0) {
                this.writeJSONWithRetry(path, jsonObject, retryAttemptsRemaining - 1)
            } else {
                false
            }
        }

        try {
            // Verify that the written file can be parsed again
            this.readJSON<Any>(tempPath)
        } catch (err: Exception) {
            Logger.error(LogConstants.BackendGeneral, "Reading file: $path from temp path: $tempPath failed.", err)
            return if (retryAttemptsRemaining > 0) {
                this.writeJSONWithRetry(path, jsonObject, retryAttemptsRemaining - 1)
            } else {
                false
            }
        }

        // The target is replaced only after the temp copy has parsed, so a failed write does not
        // leave a partly written file at path.
        if (this.move(tempPath, path, true)) {
            return true
        }

        // Try again
        return if (retryAttemptsRemaining > 0) {
            this.writeJSONWithRetry(path, jsonObject, retryAttemptsRemaining - 1)
        } else {
            false
        }
    }

    fun createWriteStream(path: String): OutputStream {
        return FileOutputStream(path)
    }
}
