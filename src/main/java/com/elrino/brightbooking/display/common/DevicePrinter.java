/*
 * Printer settings of a visitor configuration. They cover a badge printing service reached by
 * address and key, and a hardware printer described by integer type, label and orientation codes.
 * printingEnabled reports whether either of the two is both switched on and configured.
 */
package com.elrino.brightbooking.display.common;

public class DevicePrinter {
    public int Version;

    public boolean BadgePrintingServiceEnabled;
    public String BadgePrintingServiceIpAddress;
    public String BadgePrintingServiceApiKey;
    public String BadgePrintingServicePrinterName;

    public boolean HardwarePrinterEnabled;
    public int HardwarePrinterType;
    public int BrotherQL820NWBLabel;
    public int BrotherQL820NWBOrientation;
    public String BrotherQL820NWBNetworkIpAddress;
    public String BrotherQL820NWBBluetoothName;
    public String BrotherQL820NWBBluetoothMacAddress;

    /**
     * Leaves every field at its default: false, 0 or null.
     */
    public DevicePrinter() {

    }

    public DevicePrinter(DeviceModifyVisitorConfigurationPrinter modify) {
        // Version is set to 1 whatever the source holds, and a null enum in the source becomes
        // code 0.
        this.Version = 1;
        this.BadgePrintingServiceEnabled = modify.TypeBadgePrintingServiceEnabled;
        this.BadgePrintingServiceIpAddress = modify.TypeBadgePrintingServiceIpAddress;
        this.BadgePrintingServiceApiKey = modify.TypeBadgePrintingServiceApiKey;
        this.BadgePrintingServicePrinterName = modify.TypeBadgePrintingServicePrinterName;
        this.HardwarePrinterEnabled = modify.TypeHardwarePrinterEnabled;
        this.HardwarePrinterType = modify.TypeHardwarePrinter != null ? modify.TypeHardwarePrinter.getValue() : 0;
        this.BrotherQL820NWBLabel = modify.TypeBrotherQL820NWBLabel != null ? modify.TypeBrotherQL820NWBLabel.getValue() : 0;
        this.BrotherQL820NWBOrientation = modify.TypeBrotherQL820NWBOrientation != null ? modify.TypeBrotherQL820NWBOrientation.getValue() : 0;
        this.BrotherQL820NWBNetworkIpAddress = modify.TypeBrotherQL820NWBNetworkIpAddress;
        this.BrotherQL820NWBBluetoothName = modify.TypeBrotherQL820NWBBluetoothName;
        this.BrotherQL820NWBBluetoothMacAddress = modify.TypeBrotherQL820NWBBluetoothMacAddress;
    }

    public boolean printingEnabled() {
        return this.badgePrintingConfigured() || this.brotherPrintingConfigured();
    }

    public boolean badgePrintingConfigured() {
        // The && stops at a disabled service before the address is read; when the service is
        // enabled, a null address throws and an empty one gives false.
        return this.BadgePrintingServiceEnabled && !this.BadgePrintingServiceIpAddress.isEmpty();
    }

    public boolean brotherPrintingConfigured() {
        // Enabled alone is not enough: a type code that decodes to NotDefined counts as not
        // configured.
        return this.HardwarePrinterEnabled && HardwareDevicePrinterType.fromInteger(this.HardwarePrinterType) != HardwareDevicePrinterType.NotDefined;
    }
}
