/*
 * Sends a badge PDF to a remote badge print service and reports the outcome as a
 * DevicePrinterStatus with an optional message. Each call builds a Retrofit API from the
 * heartbeat's printer address and key, then reads the service configuration. If the service asks
 * for it, the call posts the visitor details, and the service's reply can cancel the print. It
 * then sends the file and maps the HTTP reply to a status. Any exception thrown inside the main
 * try becomes ErrorInternalServerError with the stack trace as its message, and both return points
 * save the status through PrintExecutor.saveStatus first.
 */
package com.elrino.brightbooking.display.special.printjobs;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.api.IApiDefinitionBadgePrintServicePrinters;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.common.BadgePrintServiceConfiguration;
import com.elrino.brightbooking.display.common.BadgePrintServiceDetailsResult;
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.DevicePrinterStatus;
import com.elrino.brightbooking.display.common.PrinterResult;
import com.elrino.brightbooking.display.common.PrinterResultPrinter;
import com.elrino.brightbooking.display.special.PrintExecutor;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class PrintJobBadgePrinting {
    Activity activity;
    SharedPreferences sharedPreferences;
    DeviceHeartbeatResult deviceHeartbeatResult;

    public PrintJobBadgePrinting(Activity activity, SharedPreferences sharedPreferences, DeviceHeartbeatResult deviceHeartbeatResult) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        this.deviceHeartbeatResult = deviceHeartbeatResult;
    }

    /**
     * The file is read fully into memory before any network call, so an unreadable file never
     * reaches the service and ends in the catch block. count is passed unchanged to the print
     * request as the number of copies.
     */
    public PrintingResult print(File pdfFile, BadgePrintServiceVisitorExport visitor, Integer count) throws Exception {
        // Unknown means no failure has been found yet; the check after the visitor announcement
        // depends on it staying Unknown.
        DevicePrinterStatus devicePrinterStatus = DevicePrinterStatus.Unknown;
        String devicePrinterStatusMessage = null;

        try {
            // Get file bytes
            byte[] pdfFileBytes = FileUtils.fileToBytes(pdfFile);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), pdfFileBytes);

            // Create badge printing service
            IApiDefinitionBadgePrintServicePrinters api = RetrofitWrapper.CreateWithBadgePrintServiceAuthentication(
                    deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress,
                    deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceApiKey
            ).create(IApiDefinitionBadgePrintServicePrinters.class);

            // Whether the badge should be printed
            Boolean isAllowedToPrint = true;

            // Get configuration from printing service
            Response<BadgePrintServiceConfiguration> configuration = api.GetConfigurationAsync().execute();

            // Any configuration reply other than 200 skips the announcement and goes straight to
            // printing, because isAllowedToPrint stays true.
            if (configuration.code() == 200) {
                BadgePrintServiceConfiguration config = configuration.body();
                // Only configuration Version 1 or higher is read for the PostVisitorDetails flag.
                if (config.Version >= 1) {
                    // A null visitor skips the announcement even when the service requests it, so
                    // the badge is still printed.
                    if (config.PostVisitorDetails && visitor != null) {
                        Response<BadgePrintServiceDetailsResult> postVisitorResponse = api.AnnounceSignedInVisitor(visitor).execute();
                        if (postVisitorResponse.code() == 200) {
                            if (postVisitorResponse.body() != null) {
                                // The service's PrintBadge answer decides whether the badge is
                                // sent at all.
                                isAllowedToPrint = postVisitorResponse.body().PrintBadge;
                            } else {
                                devicePrinterStatus = DevicePrinterStatus.PostVisitorDetailsFailed;
                                devicePrinterStatusMessage = "Response body is empty";
                            }
                        } else {
                            devicePrinterStatus = DevicePrinterStatus.PostVisitorDetailsFailed;
                            devicePrinterStatusMessage = "Unexpected response code (" + postVisitorResponse.code() + ")";
                        }
                    }
                }
            }

            // Abort if status already is set
            if (devicePrinterStatus != DevicePrinterStatus.Unknown) {
                // A failed announcement ends the job here without sending the print request.
                PrintExecutor.saveStatus(activity, sharedPreferences, devicePrinterStatus, devicePrinterStatusMessage);
                return new PrintingResult(devicePrinterStatus, devicePrinterStatusMessage);
            }

            // Abort if no print is requested
            if (isAllowedToPrint == false) {
                // When the service declines the badge, the job counts as Ok without contacting the
                // printer.
                devicePrinterStatus = DevicePrinterStatus.Ok;
            } else {

                // Send to print service
                Response<?> response = api.PrintAsync(
                        deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName,
                        count,
                        requestBody
                ).execute();

                switch (response.code()) {
                    case 200:
                        devicePrinterStatus = DevicePrinterStatus.Ok;
                        break;
                    case 404: // NOT_FOUND
                    case 400: // BAD_REQUEST
                        devicePrinterStatus = DevicePrinterStatus.ErrorBadRequest;
                        // The service's error body is kept as the message, and is replaced below
                        // only if the printer lookup succeeds.
                        devicePrinterStatusMessage = response.errorBody().string();

                        // Get printer status and test it
                        try {
                            // This lookup only adds detail to the error. If it throws, the empty
                            // catch keeps ErrorBadRequest and the error body message.
                            Response<PrinterResult> printerResult = api.GetAllAsync(deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName).execute();
                            PrinterResult result = printerResult.body();

                            // Lists.transform returns a lazy view, so each name gets its "- "
                            // prefix when Joiner reads it below. For printers A and B the joined
                            // text is "- A\n- B".
                            List<String> printerNames = Lists.transform(result.Printers, new Function<PrinterResultPrinter, String>() {
                                @Override
                                public String apply(PrinterResultPrinter printerResultPrinter) {
                                    return "- " + printerResultPrinter.Name;
                                }
                            });

                            // If the lookup finds the printer, the status stays ErrorBadRequest,
                            // and only the message changes to the printer list.
                            if (result.PrinterFound == false) {
                                devicePrinterStatus = DevicePrinterStatus.NotFound;
                            }

                            // The string resource is filled with the configured printer name, the
                            // number of printers returned and the newline-joined list.
                            devicePrinterStatusMessage =
                                    activity.getString(
                                            R.string.settings_printer_change_connection_mode_badge_print_service_connection_succeeded_printing,
                                            deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName,
                                            result.Printers.size(),
                                            Joiner.on("\n").join(printerNames)
                                    );

                        } catch (Exception e2) {
                            // Do nothing
                        }
                        break;
                    case 401: // UNAUTHORIZED
                        devicePrinterStatus = DevicePrinterStatus.ErrorUnauthorized;
                        break;
                    case 500:
                        devicePrinterStatus = DevicePrinterStatus.ErrorInternalServerError;
                        break;
                    default:
                        // Any other code, such as 403, is also reported as ErrorBadRequest, with a
                        // message like "BadgePrintingService: Unknown response code - 403".
                        devicePrinterStatus = DevicePrinterStatus.ErrorBadRequest;
                        devicePrinterStatusMessage =  "BadgePrintingService: Unknown response code - " + response.code();
                        break;
                }
            }

        } catch (Exception ex) {
            // The full stack trace becomes the status message, so it is what gets saved and
            // returned.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter( writer );
            ex.printStackTrace( printWriter );

            devicePrinterStatus = DevicePrinterStatus.ErrorInternalServerError;
            devicePrinterStatusMessage = writer.toString();
        }

        // Save status
        PrintExecutor.saveStatus(activity, sharedPreferences, devicePrinterStatus, devicePrinterStatusMessage);
        return new PrintingResult(devicePrinterStatus, devicePrinterStatusMessage);
    }
}
