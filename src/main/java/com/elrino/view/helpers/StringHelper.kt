package com.elrino.view.helpers

import unnamed.toFixed
import kotlin.math.floor

object StringHelper {
    fun randomString(length: Int): String {
        var text = ""
        val possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val possibleLength = possible.length
        for (i in 0 until length) {
            // Math.random() is below 1, so the index always falls inside the alphabet. Zero or a
            // negative length gives an empty string.
            text += possible[floor(Math.random() * possibleLength).toInt()]
        }
        return text
    }

    /**
     * Convert seconds to string with the format HH:mm:ss
     */
    fun secondsToHHmmss(totalSeconds: Long): String {
        // Hours are not capped at 24: 90061 seconds gives 25:01:01.
        val hours = floor(totalSeconds / 3600.0).toInt()
        val minutes = floor((totalSeconds - hours * 3600.0) / 60).toInt()
        val seconds = floor(totalSeconds - hours * 3600.0 - minutes * 60).toInt()
        return "${"$hours".padStart(2, '0')}:${"$minutes".padStart(2, '0')}:${"$seconds".padStart(2, '0')}"
    }

    /**
     * Convert seconds to string with the format HH:mm
     */
    fun secondsToHHmm(totalSeconds: Long): String {
        // Leftover seconds are dropped, not rounded: 3599 gives 00:59.
        val hours = floor(totalSeconds / 3600.0).toInt()
        val minutes = floor((totalSeconds - hours * 3600.0) / 60).toInt()
        return "${"$hours".padStart(2, '0')}:${"$minutes".padStart(2, '0')}"
    }

    /**
     * Convert seconds to string with the format mm:ss
     */
    fun secondsToMMss(totalSeconds: Long): String {
        // Minutes do not roll into hours: 3725 gives 62:05.
        val minutes = floor(totalSeconds / 60.0).toInt()
        val seconds = floor(totalSeconds - minutes * 60.0).toInt()
        return "${"$minutes".padStart(2, '0')}:${"$seconds".padStart(2, '0')}"
    }

    /**
     * Convert milliseconds to string with the format mm:ss
     */
    fun millisecondsToMMss(totalMilliseconds: Int): String {
        // Integer division drops the remaining milliseconds: 61999 gives 01:01.
        return secondsToMMss((totalMilliseconds / 1000).toLong())
    }

    /*
     * Transform bytesize into string.
     * @fileSize byte value of the file.
     * @highestByteCategory Highest byte category which could get used for conversion.
     */
    fun fileSizeToString(fileSize: Long, highestByteCategory: ByteCategory = ByteCategory.GigaByte): String
    {
        val byteCategories = arrayListOf("B", "kB", "MB", "GB")

        // Divide by 1000 until the size fits or the highest allowed category is reached.
        var fileByteSize= fileSize.toFloat()
        var byteCategoryIndex = 0
        // The check is strictly greater, so 1000 stays in B, while 2500000 is divided twice to 2.5
        // in MB.
        while (fileByteSize > 1000f && byteCategoryIndex < byteCategories.size - 1 && byteCategories[byteCategoryIndex] != highestByteCategory.value)
        {
            byteCategoryIndex++
            fileByteSize /= 1000
        }
        // Plain bytes get no decimals; larger units get two.
        return if(byteCategoryIndex == 0) "${fileByteSize.toFixed(0)} ${byteCategories[byteCategoryIndex]}" else "${fileByteSize.toFixed(2)} ${byteCategories[byteCategoryIndex]}"
    }

    fun dayOfWeekText(dayOfWeek: Int): String
    {
        // 0 is Sunday; values outside 0 to 6 give "Unknown".
        return when (dayOfWeek) {
            0 -> "Sunday"
            1 -> "Monday"
            2 -> "Tuesday"
            3 -> "Wednesday"
            4 -> "Thursday"
            5 -> "Friday"
            6 -> "Saturday"
            else -> "Unknown"
        }
    }

    /*
     * Split an http(s) uri into its parts.
     * @uri The uri to parse.
     */
    fun parseUri(uri: String): Any?
    {
        // Regex split code.
        val matchResult = "^(https?\\:)\\/\\/(([^:\\/?#]*)(?:\\:([0-9]+))?)([\\/]{0,1}[^?#]*)(\\?[^#]*|)(#.*|)\$".toRegex().find(uri)
        // Anything other than an http or https uri returns null.
        if (matchResult != null && matchResult.groupValues.size == 8)
        {
            val groups = matchResult.groupValues
            // Groups are protocol with colon, host with port, hostname, port, path, query with "?"
            // and fragment with "#".
            return ParsedUri(uri, groups[1], groups[2], groups[3], groups[4], groups[5], groups[6], groups[7])
        }
        return null
    }
}
