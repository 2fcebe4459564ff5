/*
 * Mirror of a DevicePrinter configuration in which the integer printer codes are decoded into
 * enums and each name carries a Type prefix. DevicePrinter's second constructor converts it back,
 * turning each enum into its code again.
 */
package com.elrino.brightbooking.display.common;

public class DeviceModifyVisitorConfigurationPrinter {
    public int Id;
    public int Version;

    public DevicePrinterStatus Status;
    public String StatusMessage;

    public boolean TypeBadgePrintingServiceEnabled;
    public String TypeBadgePrintingServiceIpAddress;
    public String TypeBadgePrintingServiceApiKey;
    public String TypeBadgePrintingServicePrinterName;

    public boolean TypeHardwarePrinterEnabled;
    public HardwareDevicePrinterType TypeHardwarePrinter;
    public DevicePrinterBrotherQL820NWBLabel TypeBrotherQL820NWBLabel;
    public DevicePrinterBrotherQL820NWBOrientation TypeBrotherQL820NWBOrientation;
    public String TypeBrotherQL820NWBNetworkIpAddress;
    public String TypeBrotherQL820NWBBluetoothName;
    public String TypeBrotherQL820NWBBluetoothMacAddress;

    /**
     * devicePrinter must not be null. Id, Version, Status and StatusMessage are not set here, so
     * they keep 0 or null. The three enum fields come from each enum's fromInteger, and the rest
     * are copied as they are.
     */
    public DeviceModifyVisitorConfigurationPrinter(DevicePrinter devicePrinter) {
        this.TypeBadgePrintingServiceEnabled = devicePrinter.BadgePrintingServiceEnabled;
        this.TypeBadgePrintingServiceIpAddress = devicePrinter.BadgePrintingServiceIpAddress;
        this.TypeBadgePrintingServiceApiKey = devicePrinter.BadgePrintingServiceApiKey;
        this.TypeBadgePrintingServicePrinterName = devicePrinter.BadgePrintingServicePrinterName;
        this.TypeHardwarePrinterEnabled = devicePrinter.HardwarePrinterEnabled;
        this.TypeHardwarePrinter = HardwareDevicePrinterType.fromInteger(devicePrinter.HardwarePrinterType);
        this.TypeBrotherQL820NWBLabel = DevicePrinterBrotherQL820NWBLabel.fromInteger(devicePrinter.BrotherQL820NWBLabel);
        this.TypeBrotherQL820NWBOrientation = DevicePrinterBrotherQL820NWBOrientation.fromInteger(devicePrinter.BrotherQL820NWBOrientation);
        this.TypeBrotherQL820NWBNetworkIpAddress = devicePrinter.BrotherQL820NWBNetworkIpAddress;
        this.TypeBrotherQL820NWBBluetoothName = devicePrinter.BrotherQL820NWBBluetoothName;
        this.TypeBrotherQL820NWBBluetoothMacAddress = devicePrinter.BrotherQL820NWBBluetoothMacAddress;
    }
}
