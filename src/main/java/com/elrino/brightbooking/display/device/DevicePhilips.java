/*
 * Controls a Philips display over two channels. Binary SICP messages sent through
 * DevicePhilipsSicpClient handle LEDs, power, volume and device queries, and broadcast intents
 * handle reboot, application update and the navigation bar. init appends four query runnables to
 * the inherited initRunnables list. Each runnable fills one DevicePhilipsInfo field and calls
 * initRunNext on both success and failure, so a failed query does not stall the chain. The getters
 * read deviceInfo and reflect only the queries that have already answered, while
 * hasSupportedFirmware inspects the Android release and the build fingerprint.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.device.philips.DevicePhilipsInfo;
import com.elrino.brightbooking.display.device.philips.DevicePhilipsSicpClient;
import com.elrino.brightbooking.display.device.philips.DevicePhilipsSicpMessage;
import com.elrino.brightbooking.display.device.philips.IDevicePhilipsSicpClientResponseHandler;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevicePhilips extends DeviceBase
{
    /**
     * Raw flag value that addAndroid8FlagIfNeeded adds to outgoing broadcasts.
     */
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    private static final String MINIMUM_ANDROID_SEVEN_FIRMWARE_DATE_TEXT = "";
    /**
     * Shared formatter used both for the minimum date and for the date cut from the fingerprint,
     * so both values are read in the same format.
     */
    private static final SimpleDateFormat firmwareDateFormat = new SimpleDateFormat("");
    /**
     * Parsed once in the constructor; a parse failure is only logged.
     */
    private Date minimumAndroidSevenFirmwareDate;

    /**
     * Created in init, so it is null before init runs; its fields are written later by the SICP
     * callbacks.
     */
    public DevicePhilipsInfo deviceInfo;

    public DevicePhilips(Context context)
    {
        super(context);

        try {
            minimumAndroidSevenFirmwareDate = firmwareDateFormat.parse(MINIMUM_ANDROID_SEVEN_FIRMWARE_DATE_TEXT);
        } catch (ParseException e) {
            Log.e("brightbooking-device", "Format exception occurred", e);
        }
    }


    @Override
    public boolean hasSupportedFirmware() {
        boolean supportedFirmware = true;
        // Only Android 7 builds get a detailed check; 8.x and every other release are treated as
        // supported.
        if (Build.VERSION.RELEASE.startsWith("7.")) {
            String buildFingerPrint = Build.FINGERPRINT;
            // Builds with this fingerprint suffix are accepted without any date check.
            if (buildFingerPrint.contains("/FB04.04:user/release-keys")) {
                return true;
            }

            // The firmware date follows the "user.Philips." marker in the fingerprint
            int indexOfUserAndroid = buildFingerPrint.indexOf("user.Philips.");
            // The marker is 13 characters long, so the text starts right after it and covers the
            // next 15 characters.
            String firmwareDateTxt = buildFingerPrint.substring(indexOfUserAndroid + 13, indexOfUserAndroid + 28);
            try {
                Date firmwareDate = firmwareDateFormat.parse(firmwareDateTxt);
                // Supported when the build date is on or after the minimum date.
                supportedFirmware = firmwareDate.equals(minimumAndroidSevenFirmwareDate) || firmwareDate.after(minimumAndroidSevenFirmwareDate);
            } catch (ParseException e) {
                Log.e("brightbooking-device", "Format exception occurred", e);
                // An unreadable date counts as unsupported firmware.
                supportedFirmware = false;
            }
        } else if (Build.VERSION.RELEASE.startsWith("8.")) {
            supportedFirmware = true;
        }

        return supportedFirmware;
    }


    @Override
    public void init(Command commandCallback)
    {
        deviceInfo = new DevicePhilipsInfo();

        // The runnables are added in this order: model number, build date, firmware version,
        // serial number.
        initRunnables.add(new Runnable() {
            @Override
            public void run() {
                DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Model number", DevicePhilipsSicpMessage.Create(new byte[] {(byte)0xA1, 0x00}), new IDevicePhilipsSicpClientResponseHandler() {
                    @Override
                    public void onResult(DevicePhilipsSicpMessage response) {
                        deviceInfo.modelNumber = response.getDataAsUTF8(true);
                        // The chain advances only after the answer has been stored.
                        initRunNext();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A failure still advances the chain and leaves modelNumber unchanged.
                        initRunNext();
                    }
                });

                client.execute();
            }
        });

        initRunnables.add(new Runnable() {
            @Override
            public void run() {
                DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Build date", DevicePhilipsSicpMessage.Create(new byte[] {(byte)0xA1, 0x02}), new IDevicePhilipsSicpClientResponseHandler() {
                    @Override
                    public void onResult(DevicePhilipsSicpMessage response) {
                        deviceInfo.buildDate = response.getDataAsUTF8(true);
                        initRunNext();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        initRunNext();
                    }
                });

                client.execute();
            }
        });

        initRunnables.add(new Runnable() {
            @Override
            public void run() {
                DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Firmware Version (Android)", DevicePhilipsSicpMessage.Create(new byte[] {(byte)0xA1, 0x03}), new IDevicePhilipsSicpClientResponseHandler() {
                    @Override
                    public void onResult(DevicePhilipsSicpMessage response) {
                        deviceInfo.firmwareVersion = response.getDataAsUTF8(true);
                        if (deviceInfo.firmwareVersion.startsWith("")) {
                            deviceInfo.firmwareVersion = deviceInfo.firmwareVersion.substring(4);
                        }
                        initRunNext();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        initRunNext();
                    }
                });

                client.execute();
            }
        });

        initRunnables.add(new Runnable() {
            @Override
            public void run() {
                DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Serial Code", DevicePhilipsSicpMessage.Create(new byte[] {(byte)0x15}), new IDevicePhilipsSicpClientResponseHandler() {
                    @Override
                    public void onResult(DevicePhilipsSicpMessage response) {
                        deviceInfo.serialNumber = response.getDataAsUTF8(true);
                        initRunNext();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        initRunNext();
                    }
                });

                client.execute();
            }
        });

        super.init(commandCallback);
    }

    @Override
    public String getFirmwareVersion() {
        // Falls back to the base value only before init; after init it returns whatever the
        // firmware query stored.
        return deviceInfo == null ? super.getFirmwareVersion() : deviceInfo.firmwareVersion;
    }

    @Override
    public String getSerialNumber() {
        // Returns SERIAL_UNKNOWN before init instead of the base serial number.
        return deviceInfo == null ? "SERIAL_UNKNOWN" : deviceInfo.serialNumber;
    }

    @Override
    public String getDisplayName() {
        return "Philips";
    }

    @Override
    public boolean rebootPossible()
    {
        return true;
    }

    @Override
    public void reboot()
    {
        // Reboot goes through a broadcast, whereas rebootInitial uses a SICP message.
        Intent broadcastIntent = new Intent("php.intent.action.REBOOT");
        addAndroid8FlagIfNeeded(broadcastIntent);
        context.sendBroadcast(broadcastIntent);
    }

    public void rebootInitial() {
        DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Restart Monitor", DevicePhilipsSicpMessage.Create(new byte[] {}));
        client.execute();
    }

    @Override
    public boolean applicationUpdateFromStartActivityNeeded()
    {
        return true;
    }

    @Override
    public boolean applicationUpdatePossible()
    {
        return true;
    }

    @Override
    public void applicationUpdate(String applicationApkFileLocation)
    {
        // On API 30 and above the APK is first moved into the public Downloads directory as
        // ElriNo-latest.apk, and that new path is broadcast instead.
        if(Build.VERSION.SDK_INT >= 30) {
            String newApkFileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ElriNo-latest.apk";

            if (!FileUtils.moveFile(applicationApkFileLocation, newApkFileLocation, true)) {
                Log.e("brightbooking-device", "Moving apk for application update failed.", null);
                // If the move fails, no update broadcast is sent at all.
                return;
            }

            applicationApkFileLocation = newApkFileLocation;
        }

        Intent broadcastIntent = new Intent("php.intent.action.UPDATE_APK");
        // The extras name the file, the keep and downgrade options, and this app's package and
        // StartActivity.
        broadcastIntent.putExtra("filePath", applicationApkFileLocation);
        broadcastIntent.putExtra("keep", true);
        broadcastIntent.putExtra("isAllowDowngrade", true);
        broadcastIntent.putExtra("packageName", "com.elrino.brightbooking.display");
        broadcastIntent.putExtra("activityName","com.elrino.brightbooking.display.activities.general.StartActivity");
        addAndroid8FlagIfNeeded(broadcastIntent);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean ledControlPossible()
    {
        return true;
    }

    /**
     *  f3 01 00 00 00 => no color
     *  f3 01 00 55 00 => green
     *  f3 01 55 00 00 => red
     *  f3 01 55 64 00 => orange
     */
    @Override
    public void ledControl(LedMode ledMode)
    {
        // Values written into bytes 2 and 3 according to the table above.
        final byte LedRed = (byte)0x55;
        final byte LedOrange = (byte) 0x64;

        final byte LedOff = (byte)0x00;

        // Bytes 0 and 1 are fixed for every mode, and byte 4 is 0x00 in all four modes.
        byte[] data = new byte[5];
        data[0] =  (byte)0xf3;
        data[1] = (byte)0x01;

        switch (ledMode) {
            case Off:
                data[2] = LedOff;
                data[3] = LedOff;
                data[4] = LedOff;
                break;
            case Green:
                data[2] = 0x00;
                data[3] = LedRed;
                data[4] = LedOff;
                break;
            case Red:
                data[2] = LedRed;
                data[3] = LedOff;
                data[4] = LedOff;
                break;
            case Orange:
                data[2] = LedRed;
                data[3] = LedOrange;
                data[4] = LedOff;
                break;
        }

        DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Led Control Set", DevicePhilipsSicpMessage.Create(data));
        client.execute();
    }

    @Override
    public ScreenControlMode screenControlPossible()
    {
        return ScreenControlMode.Supported;
    }

    @Override
    public void screenControl(ScreenMode state)
    {
        byte[] data = new byte[2];
        data[0] =  (byte)0x72;

        // Unknown falls through to Off, so an unknown state sends the same 0x01 value as Off.
        switch (state) {
            case Unknown:
            case Off:
                data[1] = 0x01;
                break;
            case On:
                data[1] = 0x00;
                break;
        }
        DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Power State Set", DevicePhilipsSicpMessage.Create(data));
        client.execute();
    }

    @Override
    public boolean kioskControlPossible()
    {
        return true;
    }

    @Override
    public void kioskControl(KioskMode state)
    {
        // Kiosk mode is applied twice, through the navigation bar broadcast and through a SICP
        // message.
        Intent broadcast = new Intent();
        broadcast.setAction("com.systemui.navigationbar");

        byte[] data = new byte[2];
        data[0] =  (byte)0x75;

        switch (state) {
            // Unknown is handled like Off: the navigation bar is enabled and 0x01 is sent.
            case Unknown:
            case Off:
                broadcast.putExtra("enable", true);
                data[1] = 0x01;
                break;
            case On:
                broadcast.putExtra("enable", false);
                data[1] = 0x00;
                break;
        }

        context.sendBroadcast(broadcast);
        DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("nav bar", DevicePhilipsSicpMessage.Create(data));
        client.execute();
    }

    //0% is 0  and 100% is 100
    @Override
    public void volumeLevel(int percentage) {
        // The base class receives the unclamped value.
        super.volumeLevel(percentage);

        // Clamping to 0..100 keeps the byte cast exact; for example, 150 becomes 100 and sends
        // 0x44, 100, 100, while -5 becomes 0.
        if(percentage > 100) percentage = 100;
        if(percentage < 0) percentage = 0;

        // Sent before the volume set message, with an empty payload.
        DevicePhilipsSicpClient clientMute = new DevicePhilipsSicpClient("Volume Mute", DevicePhilipsSicpMessage.Create(new byte[] {}));
        clientMute.execute();

        byte percentageByte = (byte)percentage;
        byte[] volumeSetData = new byte[]{(byte)0x44, percentageByte, percentageByte};
        DevicePhilipsSicpClient client = new DevicePhilipsSicpClient("Volume Set", DevicePhilipsSicpMessage.Create(volumeSetData));
        client.execute();
    }

    /**
     * Lets the broadcast reach receivers that are not running in the foreground.
     *
     * @param intent the intent that gets the flag added
     */
    private void addAndroid8FlagIfNeeded(Intent intent) {
        // The flag is added on every call, regardless of the Android version.
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
    }

}
