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
import com.elrino.brightbooking.display.special.printjobs.PrinterSettingMode;
import com.elrino.brightbooking.display.special.printjobs.PrintingResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PrintExecutorTestPrint {

    public static Lock lock = new ReentrantLock();

    /** Reference to the activity that uses this class. */
    Activity activity;
    /** Reference to shared preferences that need to be read and written. */
    SharedPreferences sharedPreferences;
    /** Reference to latest heartbeat result that includes configuration. */
    DeviceHeartbeatResult deviceHeartbeatResult;

    public PrintExecutorTestPrint(Activity activity, SharedPreferences sharedPreferences, DeviceHeartbeatResult deviceHeartbeatResult) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        this.deviceHeartbeatResult = deviceHeartbeatResult;
    }

    /**
     * Prints the given badge file with a test visitor, using the given printer setting mode.
     * The resulting printer status and message are saved in shared preferences.
     *
     * Note: If printing fails, an error status will be saved in (shared) preferences. The exception thrown will include error details.
     */
    public void execute(File badgeFile, PrinterSettingMode printerSettingMode) throws Exception {
        /////////////////////////////////////////////////////////////////////////////
        // Only one print job at a time,
        // so lock until printing is done.
        /////////////////////////////////////////////////////////////////////////////

        lock.lock();
        Log.d("PrintExecutorTestPrint", "Acquired lock, printing now!");
        try {
            // Default status, until a print job reports one.
            DevicePrinterStatus devicePrinterStatus = DevicePrinterStatus.Unknown;
            String devicePrinterStatusMessage = null;

            try {
                switch (printerSettingMode) {
                    case BadgePrintingService:
                        PrintJobBadgePrinting printJobBadgePrinting = new PrintJobBadgePrinting(activity, sharedPreferences, deviceHeartbeatResult);
                        PrintingResult printJobBadgePrintingResult = printJobBadgePrinting.print(badgeFile, getTestVisitor(), 1);
                        devicePrinterStatus = printJobBadgePrintingResult.devicePrinterStatus;
                        devicePrinterStatusMessage = printJobBadgePrintingResult.devicePrinterStatusMessage;
                        break;

                    case HardwarePrinter:
                        PrintJobBrotherPrinting printJobBrotherPrinting = new PrintJobBrotherPrinting(activity, sharedPreferences, deviceHeartbeatResult);
                        PrintingResult printJobBrotherPrintingResult = printJobBrotherPrinting.print(badgeFile, 1);
                        devicePrinterStatus = printJobBrotherPrintingResult.devicePrinterStatus;
                        devicePrinterStatusMessage = printJobBrotherPrintingResult.devicePrinterStatusMessage;
                        break;
                }
            } catch (Exception e) {
                // Exception! Prepare status and error message: we want to let the user know what went wrong!
                StringWriter errors = new StringWriter();
                PrintWriter printWriter = new PrintWriter(errors);
                e.printStackTrace(printWriter);

                // Set error printer status.
                devicePrinterStatus = DevicePrinterStatus.ErrorInternalServerError;
                devicePrinterStatusMessage = errors.toString();
            }

            // Save status.
            saveStatus(activity, sharedPreferences, devicePrinterStatus, devicePrinterStatusMessage);

            // Float exception if status is not Ok.
            if (devicePrinterStatus != DevicePrinterStatus.Ok)
                throw new Exception(devicePrinterStatus + " - " + devicePrinterStatusMessage);

        } finally {
            lock.unlock();
        }
    }

    public static void saveStatus(Activity activity, SharedPreferences sharedPreferences, DevicePrinterStatus devicePrinterStatus, String devicePrinterStatusMessage) {
        sharedPreferences.edit()
                .putInt(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status), devicePrinterStatus.getValue())
                .putString(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status_message), devicePrinterStatusMessage)
                .commit();
    }


    public static BadgePrintServiceVisitorExport getTestVisitor() {
        BadgePrintServiceVisitorExport visitor = new BadgePrintServiceVisitorExport();
        visitor.VisitDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        visitor.HostName = "Test Host name";
        visitor.HostEmailAddress = "test@host.com";
        visitor.Name = "Test Visitor";
        visitor.EmailAddress = "test@visitor.com";
        visitor.PhoneNumber = "06 12345678";
        visitor.CompanyName = "Test company name";
        visitor.LicensePlate = "T3STC4R";

        // Return badge print service visitor export.
        return visitor;
    }
}
