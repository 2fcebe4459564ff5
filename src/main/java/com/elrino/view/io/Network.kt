/*
 * Tracks whether the backend answers a ping and logs only when that reachability changes. init
 * starts the polling once. It checks straight away, then starts a Timer whose first run has zero
 * delay, so two checks happen at startup. After that a check runs every two minutes. Each check
 * ends as true or false, and any exception counts as false. isConnected is null until the first
 * check finishes.
 */
package com.elrino.view.io

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.AuthorisationService
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

object Network {
    /**
     * Becomes a timer period of 1000 * 120 = 120000 ms.
     */
    private const val intervalInSeconds: Int = 120

    /**
     * Only checkInternetStatus writes this. Null means no check has finished yet.
     */
    var isConnected: Boolean? = null
        private set

    private var initialized: Boolean = false

    fun init()
    {
        // Repeated calls return here, so they never start a second timer.
        if (initialized) return
        initialized = true

        checkInternetStatus()

        val timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                checkInternetStatus()
            }
        }, 0, (1000 * intervalInSeconds).toLong())
    }

    private fun checkInternetStatus(timeout: Int = 3000) {

        // Any exception, such as a missing activation, a malformed URL or a timeout, becomes false below.
        val result = runCatching {
            // The endpoint base is fetched again on every check, so a changed base is used on the
            // next poll.
            val url = URL(AuthorisationService().getEndPointBase() + "/ping")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = timeout
                readTimeout = timeout
            }
            try {
                connection.connect()
                val code = connection.responseCode
                // Only 200 or 204 count as connected. Any other code, such as 301 or 503, gives
                // false.
                code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT
            } finally {
                // Runs in finally, so the connection is released even when connect or responseCode
                // throws.
                connection.disconnect()
            }
        }

        val connected = result.getOrDefault(false)

        val newStatus = connected

        // Only write to the logger when the status changed
        if (isConnected != newStatus) {

            // The first check compares against null, so it always logs once.
            isConnected = newStatus
            if (isConnected == true) {
                Logger.info(LogConstants.BackendSystem, "Connected to the internet")
            } else {
                Logger.info(LogConstants.BackendSystem, "Disconnected from the internet")
            }
        }
    }

    private fun noCacheHeaders() = mapOf(
        "Cache-Control" to "no-store, no-cache, must-revalidate, proxy-revalidate",
        "Pragma" to "no-cache",
        "Expires" to "0"
    )

}
