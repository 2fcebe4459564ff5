/*
 * Builds the status report a device sends as its heartbeat. The two shorter create overloads fill
 * in defaults and delegate to the four-argument one. That method reads uptime and local time, the
 * device wrapper's update capability, device info, connection data and the printer status stored
 * in default shared preferences. MainApplication.onCreate must have run first, because the device
 * wrapper is read through its static getter.
 */
package com.elrino.brightbooking.display.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.application.MainApplication;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DeviceHeartbeat {
    public Boolean FullRefresh;
    public String NestedDataVersion;
    public Boolean Manageable;
    public String LocalTime;
    public String Uptime;
    public String Log;
    public int VersionCode;
    public String OperatingSystem;
    public String OperatingSystemVersion;
    public String Firmware;
    public String Manufacturer;
    public String Model;
    public String SerialNumber;
    public DeviceConnectionType ConnectionType;
    public String ConnectionAddress;
    public String ConnectionMacAddress;
    public int VisitorConfigurationPrinterStatus;
    public String VisitorConfigurationPrinterStatusMessage;

    /**
     * Defaults to a full refresh with no nested data version and no log.
     */
    public static DeviceHeartbeat create(Context context) {
        return create(context, true, null, null);
    }

    /**
     * Passes null as the nested data version.
     */
    public static DeviceHeartbeat create(Context context, Boolean fullRefresh, String log) {
        return create(context, fullRefresh, null, log);
    }

    public static DeviceHeartbeat create(Context context, Boolean fullRefresh, String nestedDataVersion, String log) {
        // Uptime as days.hours:minutes:seconds
        long uptimeMillis = SystemClock.uptimeMillis();
        // Integer division on uptimeMillis, which excludes time in deep sleep: 90061000 ms gives 1
        // day, 1 hour, 1 minute and 1 second, printed as 01.01:01:01; more than 99 days print with
        // more digits.
        String uptime = String.format("%02d.%02d:%02d:%02d",
                uptimeMillis / (1000 * 60 * 60 * 24),
                uptimeMillis / (1000 * 60 * 60) % 24,
                uptimeMillis / (1000 * 60) % 60,
                uptimeMillis / 1000 % 60);

        // Create object
        DeviceHeartbeat heartbeat = new DeviceHeartbeat();

        // Fill with values
        heartbeat.FullRefresh = fullRefresh;
        heartbeat.NestedDataVersion = nestedDataVersion;
        heartbeat.Manageable = MainApplication.getDeviceWrapper().applicationUpdatePossible();
        // ISO 8601 text without milliseconds but with the zone offset, taken in Joda's default
        // time zone.
        heartbeat.LocalTime = ISODateTimeFormat.dateTimeNoMillis().print(new DateTime());
        heartbeat.Uptime = uptime;
        heartbeat.Log = log;
        // A fixed number written into the code, not read from the installed package.
        heartbeat.VersionCode = 1520;
        heartbeat.OperatingSystem = "Android";
        heartbeat.OperatingSystemVersion = Build.VERSION.RELEASE;

        // getDeviceInfo must return a non-null DeviceInfo, since its fields are read directly.
        DeviceInfo deviceInfo = MainApplication.getDeviceWrapper().getDeviceInfo();
        heartbeat.Firmware = deviceInfo.Firmware;
        heartbeat.Manufacturer = deviceInfo.Manufacturer;
        heartbeat.Model = deviceInfo.Model;
        heartbeat.SerialNumber = deviceInfo.SerialNumber;

        ConnectionInformation connectionInformation = MainApplication.getDeviceWrapper().getConnectionInformation();
        // Without connection information the three connection fields stay null.
        if (connectionInformation != null) {
            heartbeat.ConnectionType = DeviceConnectionType.parseDeviceConnectionType(connectionInformation.getType());
            heartbeat.ConnectionAddress = connectionInformation.getAddress();
            heartbeat.ConnectionMacAddress = connectionInformation.getMac();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Printer status falls back to 0 and its message to an empty string when nothing has been
        // stored.
        heartbeat.VisitorConfigurationPrinterStatus = sharedPref.getInt(context.getString(R.string.shared_preferences_visitor_configuration_printer_status), 0);
        heartbeat.VisitorConfigurationPrinterStatusMessage = sharedPref.getString(context.getString(R.string.shared_preferences_visitor_configuration_printer_status_message), "");

        // Return heartbeat object
        return heartbeat;
    }
}
