/*
 * Plain holder for a display's model, serial, firmware and build-date strings.
 */
package com.elrino.brightbooking.display.device.philips;

public class DevicePhilipsInfo {
    public String modelNumber;
    public String serialNumber;
    public String firmwareVersion;
    public String buildDate;
}
