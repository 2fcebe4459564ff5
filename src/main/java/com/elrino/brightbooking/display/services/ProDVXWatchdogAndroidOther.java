/*
 * Feeds the watchdog for SDK levels outside 26 to 28 by queueing a shell command on the shared
 * ShellCommandController that writes Z to /dev/watchdog.
 */
package com.elrino.brightbooking.display.services;

import com.elrino.brightbooking.display.special.ShellCommandController;

public class ProDVXWatchdogAndroidOther {

    private ShellCommandController shellCommandController;

    public ProDVXWatchdogAndroidOther(ShellCommandController shellCommandController) {
        this.shellCommandController = shellCommandController;
    }

    public void GetFoodToDog() {
        this.shellCommandController.addToQueue("echo Z > /dev/watchdog");
    }

}
