/*
 * Holds the status and the optional message that each print job returns. Both print classes build
 * one on every return path, and the message may be null.
 */
package com.elrino.brightbooking.display.special.printjobs;

import com.elrino.brightbooking.display.common.DevicePrinterStatus;

public class PrintingResult {
    public DevicePrinterStatus devicePrinterStatus;
    public String devicePrinterStatusMessage;

    public PrintingResult(DevicePrinterStatus devicePrinterStatus, String devicePrinterStatusMessage) {
        this.devicePrinterStatus = devicePrinterStatus;
        this.devicePrinterStatusMessage = devicePrinterStatusMessage;
    }
}
