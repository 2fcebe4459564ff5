package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.models.system.Log
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Writes queued logs to files named yyyyMMdd[-suffix]_N.log, starting a new file each day or once
 * the size limit is passed, and keeps at most maxAmountOfStoredFiles matching files.
 */
class LogFileService(
    private val maxFileSize: Long,
    private val maxItemSize: Long,
    private val maxAmountOfStoredFiles: Int,
    private val folderPath: String,
    private val logSuffix: String = "",
    val stringFormatter: (log: Log) -> String,
) {
    // Queue handled by a single thread to prevent double writing
    private val logQueue: BlockingQueue<Log> = LinkedBlockingQueue()
    private var file: File? = null
    private var fileStream: FileOutputStream? = null
    private var latestFileIndex: Int? = null
    private var currentFileDate: String? = null
    private var currentFileSize = 0L

    init {
        this.determineDailyLogFileCounter()

        // The whole suffix must be lowercase letters or empty, so it can never contain "_" or "."
        // and break index parsing.
        if (!Regex("[a-z]*").matches(logSuffix)) {
            throw Exception("A LogFileService could not be created using the follow logSuffix: $logSuffix")
        }

        // Only this endless thread touches the file fields after init, so they need no locking.
        thread {
            // Clean up when starting thread
            this.cleanUpFiles()

            while (true) {
                logToFile(stringFormatter.invoke(logQueue.take()))
            }
        }
    }

    private fun determineDailyLogFileCounter() {
        val todayDatePrefix =
            LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("yyyyMMdd"),
            )

        val files = getFilesFromSuffix()

        // Highest index of today's files; for example "yyyyMMdd-app_3.log" gives 3. Null when none
        // exist today (reduce throws on empty) or a name does not parse.
        this.latestFileIndex =
            try {
                files
                    .filter { it.startsWith(todayDatePrefix) }
                    .map { it.split("_")[1].split(".")[0].toInt() }
                    .reduce { acc, item ->
                        if (acc >= item) {
                            acc
                        } else {
                            item
                        }
                    }
            } catch (err: Throwable) {
                null
            }
    }

    private fun logToFile(
        item: String,
    ) {
        val todaysDatePrefix =
            LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("yyyyMMdd"),
            )

        // currentFileDate starts null, so the first entry is treated as a new day.
        val isNewDay = todaysDatePrefix != this.currentFileDate

        // On new day, make sure there is a new file.
        if (isNewDay) {
            this.determineDailyLogFileCounter()
        }

        // New day or to big file size, drop current file.
        if (isNewDay || this.currentFileSize > this.maxFileSize) {
            this.file = null
            this.fileStream?.close()
            this.fileStream = null

            this.currentFileSize = 0
        }

        // Create new file if this is the first entry.
        if (this.file == null) {
            val todayDatePrefix =
                LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("yyyyMMdd"),
                )
            this.file = newFile(todayDatePrefix)
            file!!.createNewFile()

            // Runs after the new file exists so it counts toward the stored-file limit.
            this.cleanUpFiles()

            this.fileStream = FileOutputStream(file!!, true)
            this.currentFileDate = todayDatePrefix
        }

        // Write to file with a separator
        val itemAsBytes = (item + Logger.fromCharCode(30) + "\n").toByteArray()
        // Items of maxItemSize bytes or more, separator included, are dropped without notice.
        if (itemAsBytes.size < this.maxItemSize) {
            this.currentFileSize += itemAsBytes.size

            this.fileStream?.write(itemAsBytes)
            this.fileStream?.flush()
        }
    }

    fun addLog(input: Log) {
        logQueue.put(input)
    }

    private fun newFile(date: String): File {
        // Index 0 is the first file of the day; each later file adds one.
        val basicPath = "$folderPath/$date${if (!this.logSuffix.isBlank()) "-$logSuffix" else ""}"

        if (this.latestFileIndex == null) {
            this.latestFileIndex = 0
        } else {
            this.latestFileIndex = this.latestFileIndex!! + 1
        }

        return File("${basicPath}_${this.latestFileIndex}.log")
    }

    /**
     * When creating a new file or when starting up, the max amount of stored files should be enforced.
     * This function will delete the oldest files when the max amount passes the limit.
     */
    private fun cleanUpFiles() {
        // Make sure the folder exists
        FileService.ensureDir(folderPath)

        val sorted =
            FileService
                .readFilesWithStat(getFilesFromSuffix().map { "$folderPath/$it" })
                .sortedBy { it.stats.lastModifiedTime }

        if (sorted.count() > maxAmountOfStoredFiles) {
            // For example 12 files with a limit of 10 removes the 2 least recently modified.
            sorted.subList(0, sorted.count() - maxAmountOfStoredFiles).forEach {
                FileService.remove("$folderPath/${it.file.name}")
            }
        }
    }

    private fun getFilesFromSuffix(): List<String> {
        FileService.ensureDir(folderPath)

        return FileService.readDir(folderPath).filter {
            val notBlank = logSuffix.isNotBlank()
            // Entry names shorter than 8 characters are skipped; a suffix also
            // matches longer suffixes that start with it.
            if (it.length < 8) return@filter false
            val withoutDate = it.substring(8, it.length)

            if (notBlank) {
                withoutDate.startsWith("-$logSuffix")
            } else {
                !withoutDate.startsWith("-")
            }
        }
    }
}
