/*
 * Holds a device's firmware, manufacturer, model and serial number, all set by the one
 * constructor; DeviceHeartbeat copies each into its report.
 */
package com.elrino.brightbooking.display.common;

public class DeviceInfo {
    public String Firmware;
    public String Manufacturer;
    public String Model;
    public String SerialNumber;

    public DeviceInfo(String firmware, String manufacturer, String model, String serialNumber) {
        this.Firmware = firmware;
        this.Manufacturer = manufacturer;
        this.Model = model;
        this.SerialNumber = serialNumber;
    }
}
