/*
 * Prints a PDF through the printing paths enabled in the heartbeat's printer configuration, one
 * job at a time under a static lock, and stores the outcome in SharedPreferences. execute runs the
 * badge-service job, the hardware job, or both, and turns any exception into
 * ErrorInternalServerError with the stack trace as message. It then saves status and message, and
 * throws unless the status is Ok. saveStatus is static and writes the same two preference keys.
 */
package com.elrino.brightbooking.display.special;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.DevicePrinterStatus;
import com.elrino.brightbooking.display.special.printjobs.PrintJobBadgePrinting;
import com.elrino.brightbooking.display.special.printjobs.PrintJobBrotherPrinting;
import com.elrino.brightbooking.display.special.printjobs.PrintingResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PrintExecutor {
    Activity activity;
    SharedPreferences sharedPreferences;
    DeviceHeartbeatResult deviceHeartbeatResult;

    /**
     * Static, so every PrintExecutor instance shares it and prints across the process run one
     * after another. Being reentrant, it can be taken again by the thread that already holds it.
     */
    public static Lock lock = new ReentrantLock();

    public PrintExecutor(Activity activity, SharedPreferences sharedPreferences, DeviceHeartbeatResult deviceHeartbeatResult) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        this.deviceHeartbeatResult = deviceHeartbeatResult;
    }

    public void execute(File pdf, BadgePrintServiceVisitorExport badgePrintServiceVisitorExport) throws Exception {

        // Same as the three-argument form with copies set to 1.
        execute(pdf, badgePrintServiceVisitorExport, 1);
    }

    public void execute(File pdf, BadgePrintServiceVisitorExport badgePrintServiceVisitorExport, Integer copies) throws Exception {

        // Taken before the try, so the finally block only unlocks a lock that is actually held.
        lock.lock();

        Log.d("PrintExecutor", "Acquired lock, printing now!");

        try {
            // Stays Unknown with a null message when neither path is enabled; that outcome is
            // saved, and the Ok check then throws.
            DevicePrinterStatus devicePrinterStatus = DevicePrinterStatus.Unknown;
            String message = null;
            try {

                if(this.deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceEnabled) {
                    PrintingResult result = new PrintJobBadgePrinting(activity, sharedPreferences, deviceHeartbeatResult).print(pdf, badgePrintServiceVisitorExport, copies);
                    devicePrinterStatus = result.devicePrinterStatus;
                    message = result.devicePrinterStatusMessage;
                }

                // When both flags are set, the hardware result overwrites the badge result, so
                // only the last status is saved and checked. If the badge job throws, the hardware
                // job is not attempted.
                if(this.deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterEnabled) {
                    PrintingResult result = new PrintJobBrotherPrinting(activity, sharedPreferences, deviceHeartbeatResult).print(pdf, copies);
                    devicePrinterStatus = result.devicePrinterStatus;
                    message = result.devicePrinterStatusMessage;
                }
            } catch (Exception ex) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                devicePrinterStatus = DevicePrinterStatus.ErrorInternalServerError;
                // The full stack trace becomes the stored status message.
                message = sw.toString();
            }
            // Saved before the Ok check, so a failed print is recorded even though the method then
            // throws.
            saveStatus(activity, sharedPreferences, devicePrinterStatus, message);

            // The thrown message combines the status and its message, and the lock is still
            // released by finally.
            if (devicePrinterStatus != DevicePrinterStatus.Ok) {
                throw new Exception(devicePrinterStatus + " - " + message);
            }
        } finally {
            lock.unlock();
        }
    }

    public static void saveStatus(Activity activity, SharedPreferences sharedPreferences, DevicePrinterStatus devicePrinterStatus, String message) {
        // commit writes synchronously on the calling thread, which inside execute still holds the
        // print lock; the status is stored through getValue as an int.
        sharedPreferences
                .edit()
                .putInt(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status), devicePrinterStatus.getValue())
                .putString(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status_message), message)
                .commit();
    }
}
