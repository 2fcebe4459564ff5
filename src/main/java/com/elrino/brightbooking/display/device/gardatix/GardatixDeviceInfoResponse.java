/*
 * Plain data holder for device identity, version, build and reboot-reason values; all fields are
 * public, mutable Strings that stay null until set.
 */
package com.elrino.brightbooking.display.device.gardatix;

public class GardatixDeviceInfoResponse
{
    public String Category;
    public String Version;
    public String DeviceId;
    public String MacAddress;
    public String SerialNumber;
    public String Devicekey;
    public String Model;
    public String Manufacturer;
    public String Name;
    public String DeviceVersion;
    public String BuildDate;
    public String PufVersion;
    public String RebootReason;
}
