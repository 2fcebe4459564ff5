/*
 * Writes application logs through two file services, one storing timestamp, level and message and
 * one storing timestamp and message only, and echoes every entry to standard output. init must run
 * before any logging call, because the logging methods dereference both services with !!. getFiles
 * lists the .log files oldest first by modification time, and getFile splits one file on the
 * record separator and rebuilds Log entries from its tab-separated fields.
 */
package com.elrino.view

import com.elrino.view.constants.LogConstants
import com.elrino.view.models.system.Log
import com.elrino.view.services.FileService
import com.elrino.view.services.LogFileService
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object Logger {

    /**
     * Log contains up to 2 internal loggers
     *  - Advanced logs:  with timestamp, message, level
     *  - Simple logs: just timestamp and message
     *
     */
    private var internalLoggerDefault: LogFileService? = null
    private var internalLoggerSimple: LogFileService? = null

    fun init() {

        // The null checks let init be called more than once; later calls keep the services already
        // created.
        if (internalLoggerDefault == null) {
            // Fields are joined with tabs, which is the layout getFile splits on when reading
            // entries back.
            internalLoggerDefault = LogFileService(2097152L, 1048576L, 14, ViewApplication.device.directories.logs, stringFormatter = { log: Log -> "${log.timestamp}\t${log.level}\t${log.message}" })
        }

        if (internalLoggerSimple == null) {
            internalLoggerSimple = LogFileService(2097152L, 1048576L, 14, ViewApplication.device.directories.logs, logSuffix = "simple", { log: Log -> "${log.timestamp}\t${log.message}" })
        }
    }

    fun log(tag: LogConstants, message: String, level: String) {
        println("[$tag] $message")
        // Throws NullPointerException if init has not run yet.
        internalLoggerDefault!!.addLog(Log(getFormattedTime(), "[$tag] $message", level))
    }

    fun simple(message: String) {
        println(message)
        internalLoggerSimple!!.addLog(Log(getFormattedTime(), message))
        // Every simple message is also copied into the default log at INFO with a [Simple] prefix,
        // so the default log holds all entries.
        internalLoggerDefault!!.addLog(Log(getFormattedTime(), "[Simple] $message", "INFO"))
    }

    fun error(tag: LogConstants, message: String, error: Throwable? = null) {
        var newMessage = message
        if (error != null) {
            // The stack trace follows a newline, so one entry can span several lines.
            newMessage += "\n${error.stackTraceToString()}"
        }
        log(tag, newMessage, "ERROR")
    }

    fun warn(tag: LogConstants, message: String) {
        log(tag, message, "WARN")
    }

    fun info(tag: LogConstants, message: String) {
        log(tag, message, "INFO")
    }

    fun verbose(tag: LogConstants, message: String) {
        log(tag, message, "VERB")
    }

    private fun getFormattedTime(): String {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))
    }

    fun getFiles(): List<String> {
        val dir = ViewApplication.device.directories.logs

        val filesInPath = FileService.readDir(dir)

        val filteredFiles = filesInPath.filter { it.contains(".log") }.map { "$dir/$it" }

        val files = FileService.readFilesWithStat(filteredFiles).toMutableList()
        files.sortWith { a, b ->
            val aTime = LocalDateTime.parse(a.stats.lastModifiedTime.toString(), DateTimeFormatter.ISO_DATE_TIME)
            val bTime = LocalDateTime.parse(b.stats.lastModifiedTime.toString(), DateTimeFormatter.ISO_DATE_TIME)
            aTime.compareTo(bTime)
        }

        return files.map { it.file.name }
    }

    fun getFile(fileNameInput: String): List<Log> {
        val filePath = ViewApplication.device.directories.logs + "/" + fileNameInput

        // An empty name or one such as "../x" resolves to the log directory or outside it and is
        // rejected, so the caller gets an empty list after the warning.
        if (!isInsideLogDirectory(filePath) || !FileService.pathExists(filePath)) {
            warn(LogConstants.BackendGeneral, "Log file $filePath not found")
            return mutableListOf()
        }

        val fileContent = FileService.readFile(filePath)!!

        // Entries are separated by the ASCII record separator (0x1E)
        return fileContent.split(fromCharCode(30)).map {
            try {
                if (it.trim().isEmpty() || !it.contains("\t")) null
                val elements = it.split("\t")
                // For example, "t\tWARN\ta\tb" splits into four parts, giving level "warn" and
                // message "a\tb". A chunk with one part throws in the else branch, so it is caught
                // and dropped.
                if (elements.size >= 3) {
                    val timestamp = elements[0]
                    // Levels are written in upper case but returned in lower case, so "ERROR"
                    // comes back as "error".
                    val level = elements[1].lowercase()
                    // Fields after the level are rejoined with tabs, so a message that held tabs
                    // comes back with its tabs in place.
                    val message = elements.takeLast(elements.size - 2).joinToString("\t")
                    Log(timestamp, message, level)
                } else {
                    Log(elements[0], elements[1])
                }
            } catch (e: Exception) {
                null
            }
        }.filterNotNull()
    }

    private fun isInsideLogDirectory(filePath: String): Boolean {
        val baseDir = File(ViewApplication.device.directories.logs + "/").canonicalFile
        val target = File(filePath).canonicalFile
        // Path.startsWith compares whole name elements, so a sibling directory such as "logs2"
        // does not count as inside "logs".
        return target != baseDir && target.toPath().startsWith(baseDir.toPath())
    }

    fun fromCharCode(vararg codePoints: Int): String {
        // Builds a string from code points, so fromCharCode(30) yields the single separator
        // character.
        return String(codePoints, 0, codePoints.size)
    }
}
