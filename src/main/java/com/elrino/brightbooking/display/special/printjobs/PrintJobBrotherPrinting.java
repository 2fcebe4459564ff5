/*
 * Prints a PDF badge on a Brother QL-820NWB label printer through the Brother SDK, over Wi-Fi or
 * Bluetooth depending on the hardware printer type in the heartbeat configuration. Once a channel
 * opens, the method fills a QLPrintSettings from the configured orientation and label type. It
 * then prints, closes the channel, saves the status through PrintExecutor.saveStatus and returns
 * it. An unconfigured type or a channel that fails to open returns early, and neither early result
 * is saved.
 */
package com.elrino.brightbooking.display.special.printjobs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.util.Log;

import com.brother.sdk.lmprinter.Channel;
import com.brother.sdk.lmprinter.OpenChannelError;
import com.brother.sdk.lmprinter.PrintError;
import com.brother.sdk.lmprinter.PrinterDriver;
import com.brother.sdk.lmprinter.PrinterDriverGenerateResult;
import com.brother.sdk.lmprinter.PrinterDriverGenerator;
import com.brother.sdk.lmprinter.PrinterModel;
import com.brother.sdk.lmprinter.setting.PrintImageSettings;
import com.brother.sdk.lmprinter.setting.QLPrintSettings;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.DevicePrinter;
import com.elrino.brightbooking.display.common.DevicePrinterBrotherQL820NWBLabel;
import com.elrino.brightbooking.display.common.DevicePrinterBrotherQL820NWBOrientation;
import com.elrino.brightbooking.display.common.DevicePrinterStatus;
import com.elrino.brightbooking.display.common.HardwareDevicePrinterType;
import com.elrino.brightbooking.display.special.PrintExecutor;

import java.io.File;

public class PrintJobBrotherPrinting {
    Activity activity;
    SharedPreferences sharedPreferences;
    DeviceHeartbeatResult deviceHeartbeatResult;

    public PrintJobBrotherPrinting(Activity activity, SharedPreferences sharedPreferences, DeviceHeartbeatResult deviceHeartbeatResult) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        this.deviceHeartbeatResult = deviceHeartbeatResult;
    }

    public PrintingResult print(File pdfFile, Integer count) throws Exception {
        DevicePrinter devicePrinter = deviceHeartbeatResult.VisitorConfigurationPrinter;
        DevicePrinterStatus devicePrinterStatus = DevicePrinterStatus.Unknown;
        String devicePrinterStatusMessage = null;

        Channel channel;
        switch (HardwareDevicePrinterType.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterType)) {
            case Brother_QL820NWB_Network:
                channel = Channel.newWifiChannel(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress.split("//")[1].split("/")[0]);
                break;

            case Brother_QL820NWB_Bluetooth:
                channel = Channel.newBluetoothChannel(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothMacAddress, BluetoothAdapter.getDefaultAdapter());
                break;

            // Not configured:
            default:
                // An unconfigured printer returns Unknown with a null message, and no status is
                // saved.
                return new PrintingResult(devicePrinterStatus, devicePrinterStatusMessage);
        }

        PrinterDriverGenerateResult driverGenerateResult = PrinterDriverGenerator.openChannel(channel);
        if (driverGenerateResult.getError().getCode() != OpenChannelError.ErrorCode.NoError) {
            // Error while opening channel
            Log.e("brightbooking-device", "Error - Open Channel: " + driverGenerateResult.getError().getCode());
            // A channel failure returns ErrorBadRequest with the SDK error text. The status is not
            // saved, and no driver was obtained, so there is nothing to close.
            return new PrintingResult(DevicePrinterStatus.ErrorBadRequest, driverGenerateResult.getError().toString());
        } else {
            PrinterDriver driver = driverGenerateResult.getDriver();

            QLPrintSettings printSettings = new QLPrintSettings(PrinterModel.QL_820NWB);
            printSettings.setNumCopies(count); // Set Print Copies

            // FitPageAspect keeps the page's aspect ratio while fitting it to the label, and the
            // 0.9 scale leaves a margin around it.
            printSettings.setScaleMode(PrintImageSettings.ScaleMode.FitPageAspect);
            printSettings.setScaleValue(0.9f);

            // Set label size
            printSettings.setLabelSize(QLPrintSettings.LabelSize.RollW62RB);

            // Set orientation
            switch (DevicePrinterBrotherQL820NWBOrientation.fromInteger(devicePrinter.BrotherQL820NWBOrientation)) {
                case Portrait:
                    printSettings.setPrintOrientation(PrintImageSettings.Orientation.Portrait);
                    break;

                // The default case falls through into Landscape, so any orientation value other
                // than Portrait prints in landscape.
                default:
                case Landscape:
                    printSettings.setPrintOrientation(PrintImageSettings.Orientation.Landscape);
                    break;
            }

            // Set halftone
            printSettings.setHalftone(PrintImageSettings.Halftone.PatternDither);
            printSettings.setHalftoneThreshold(127);

            // Set Label
            switch (DevicePrinterBrotherQL820NWBLabel.fromInteger(devicePrinter.BrotherQL820NWBLabel)) {
                case DK_22251:
                    printSettings.setLabelSize(QLPrintSettings.LabelSize.RollW62RB);
                    break;

                case DK_44205:
                    printSettings.setLabelSize(QLPrintSettings.LabelSize.RollW62);
                    break;

                case DK_N55224:
                    printSettings.setLabelSize(QLPrintSettings.LabelSize.RollW54);
                    break;


                case DK_11234:
                    printSettings.setLabelSize(QLPrintSettings.LabelSize.DieCutW60H86);
                    break;

                default:
                    printSettings.setLabelSize(QLPrintSettings.LabelSize.RollW54);
            }

            // Set Cutting
            printSettings.setAutoCut(true);
            printSettings.setCutAtEnd(true);
            printSettings.setSkipStatusCheck(false);

            // Set alignment
            printSettings.setHAlignment(PrintImageSettings.HorizontalAlignment.Center);
            printSettings.setVAlignment(PrintImageSettings.VerticalAlignment.Center);

            printSettings.setWorkPath(activity.getApplicationContext().getExternalFilesDir("").getPath());

            // The SDK takes the PDF as a path string, not as bytes.
            PrintError printError = driver.printPDF(pdfFile.toString(), printSettings);

            if (printError.getCode() != PrintError.ErrorCode.NoError) {
                // Error while printing
                devicePrinterStatus = DevicePrinterStatus.ErrorBadRequest;
            } else  {
                devicePrinterStatus = DevicePrinterStatus.Ok;
            }

            // Only a failed print gets a message, which is the SDK error code name. A successful
            // print keeps a null message.
            if (printError.getCode() != PrintError.ErrorCode.NoError) {
                // Error while printing
                devicePrinterStatusMessage = printError.getCode().toString();
            }

            // The channel is closed before the status is saved, so a failure in saveStatus cannot
            // leave it open.
            driver.closeChannel();

            // Save status
            PrintExecutor.saveStatus(activity, sharedPreferences, devicePrinterStatus, devicePrinterStatusMessage);
            return new PrintingResult(devicePrinterStatus, devicePrinterStatusMessage);
        }
    }
}
