/*
 * Names the two printer setting modes: through the badge printing service, or a hardware printer.
 */
package com.elrino.brightbooking.display.special.printjobs;

public enum PrinterSettingMode {
    BadgePrintingService,
    HardwarePrinter
}
