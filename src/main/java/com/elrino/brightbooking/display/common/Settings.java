/*
 * Collects the Brainbox address, port and sensor configuration, web URLs, kiosk flag and display
 * profile.
 */
package com.elrino.brightbooking.display.common;

public class Settings
{
    public String BrainboxIpAddress;
    public Integer BrainboxPort;
    public String BrainboxSensorConfiguration;
    public String WebAppUrl;
    public String WebApiUrl;
    public Boolean KioskMode;
    public ProfileViewDisplay DisplayProfile;
}
