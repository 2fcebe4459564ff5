/*
 * Restarts the device either at once or, given a delay in milliseconds, on a new java.util.Timer
 * whose TimerTask makes the same calls. restartBoth restarts the frontend alone after the full
 * restart.
 */
package com.elrino.view

import java.util.Timer
import java.util.TimerTask

object DeviceHelpers {
    fun restartWithDelay(delay: Long? = null) {
        if (delay != null) {
            Timer().schedule(RestartWithDelayTask(), delay)
        } else {
            ViewApplication.device.restart()
        }
    }

    fun restartBoth(delay: Long? = null) {
        if (delay != null) {
            Timer().schedule(RestartBothTask(), delay)
        } else {
            // The frontend restart runs only after restart() returns.
            ViewApplication.device.restart()
            ViewApplication.device.restartOnlyFrontend()
        }
    }

    private class RestartWithDelayTask: TimerTask() {
        override fun run() {
            ViewApplication.device.restart()
        }
    }

    private class RestartBothTask: TimerTask() {
        override fun run() {
            ViewApplication.device.restart()
            ViewApplication.device.restartOnlyFrontend()
        }
    }
}
