package com.elrino.brightbooking.display.services.watchdog.prodvx;

import com.elrino.brightbooking.display.special.ShellCommandController;

/**
 * Wraps the controller's queue, so each feed is queued rather than written at once; the caller
 * owns the controller.
 */
public class ProDVXWatchdogAndroidOther {

    private ShellCommandController shellCommandController;

    public ProDVXWatchdogAndroidOther(ShellCommandController shellCommandController) {
        this.shellCommandController = shellCommandController;
    }

    /*
    Feeds the watchdog so the device does not reboot. To do this, it queues a shell command that writes
    to the location of the watchdog.
     */
    public void GetFoodToDog() {
        shellCommandController.addToQueue("echo Z > /dev/watchdog");
    }

}
