/*
 * Drives a Gardatix panel through a SignalTransportInterface. init creates the transport and
 * registers one GardatixSignalListener for a fixed list of signal names. It then waits a second,
 * marks the transport ready, switches auto brightness off and reads the DEVICE_INFO store entry as
 * JSON. Every control method (reboot, LEDs, backlight, kiosk, volume) returns without sending a
 * signal until signalTransportReady is true, so a failed setup turns them into no-ops. The device
 * getters and getWebViewScale read deviceInfoResponse and fall back to DeviceBase while it is
 * null, which is the case whenever init caught an exception.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.util.Log;

import com.gardatix.cresstore.CresStoreLibraryNotFoundException;
import com.gardatix.cresstoreredis.CresStoreException;
import com.gardatix.signal_transport.SignalTransportFactory;
import com.gardatix.signal_transport.SignalTransportInterface;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ConnectionInformation;
import com.elrino.brightbooking.display.common.DeviceInfo;
import com.elrino.brightbooking.display.device.gardatix.GardatixDeviceInfoResponse;
import com.elrino.brightbooking.display.device.gardatix.GardatixSignalListener;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceGardatix extends DeviceBase
{
    /**
     * Created in librarySetup; it stays null if the factory call throws, which is why every use is
     * guarded by signalTransportReady.
     */
    private SignalTransportInterface signalTransport = null;
    /**
     * Set only after setup and the one-second wait have succeeded, and never reset to false
     * afterwards.
     */
    private boolean signalTransportReady = false;
    /**
     * Assigned as the very last step of init, so any exception caught there leaves it null.
     */
    private GardatixDeviceInfoResponse deviceInfoResponse = null;

    public DeviceGardatix(Context context)
    {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "Gardatix";
    }

    @Override
    public void init(Command commandCallback)
    {
        try {
            // Must run first because it creates signalTransport, which every following line in
            // this block uses.
            librarySetup();
            Log.i("brightbooking-device", "Library version: " + signalTransport.getSignalTransportVersion());
            // One-second pause between setup and the first signals; an interrupt here is rethrown
            // unchecked, which skips super.init.
            Thread.sleep(1000);
            signalTransportReady = true;
            // Auto brightness is switched off on every init, right after the transport is marked
            // ready.
            signalTransport.sendSignal("DISPLAY_IS_AUTO_BRIGHTNESS_ENABLED", false);
            deviceInfoResponse = StringUtils.fromJson(signalTransport.getCresStoreSignal("DEVICE_INFO"), GardatixDeviceInfoResponse.class);
        } catch (UnsatisfiedLinkError | CresStoreLibraryNotFoundException e) {
            // Library or native-link failures are only logged; readiness stays false if the error
            // came before the flag was set, and init still continues to super.init.
            Log.e("brightbooking-device", "Failed to connect Gardatix SignalListener AppStart", e);
        } catch (final CresStoreException e) {
            Log.e("brightbooking-device", "Failed to read Gardatix DEVICE_INFO", e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Reached after either logged failure, so the base initialisation runs even when the
        // Gardatix library is unavailable.
        super.init(commandCallback);
    }

    private void librarySetup() throws CresStoreLibraryNotFoundException
    {
        // All names are passed together to a single listener registration.
        List<String> signalNames = getSignalStrings();

        signalTransport = SignalTransportFactory.createSignalTransport(
                context,
                49314,
                false
        );

        GardatixSignalListener gardatixSignalListener = new GardatixSignalListener();
        signalTransport.registerSignalListener(signalNames, gardatixSignalListener);
    }

    /**
     * Returns a new list of the 15 signal names the listener subscribes to.
     */
    private static List<String> getSignalStrings() {
        List<String> signalNamesList = new ArrayList<>();
        signalNamesList.add("DISPLAY_BACKLIGHT_ON_OFF");
        signalNamesList.add("DISPLAY_IS_AUTO_BRIGHTNESS_ENABLED");
        signalNamesList.add("USB_RED_LED_CONTROL");
        signalNamesList.add("USB_RED_LED_BRIGHTNESS");
        signalNamesList.add("USB_GREEN_LED_CONTROL");
        signalNamesList.add("USB_GREEN_LED_BRIGHTNESS");
        signalNamesList.add("USB_BLUE_LED_CONTROL");
        signalNamesList.add("USB_BLUE_LED_BRIGHTNESS");
        signalNamesList.add("DISPLAY_AUDIO_MEDIA_MUTED");
        signalNamesList.add("DISPLAY_AUDIO_MEDIA_VOLUME");
        signalNamesList.add("DISPLAY_AUDIO_PANEL_MUTED");
        signalNamesList.add("DISPLAY_AUDIO_PANEL_VOLUME");
        signalNamesList.add("REBOOT_PANEL");
        signalNamesList.add("DEVICE_INFO");
        signalNamesList.add("SYSTEM_VERSIONS");

        return signalNamesList;
    }

    @Override
    public boolean hasSupportedFirmware()
    {
        return true;
    }

    @Override
    public boolean applicationUpdatePossible()
    {
        return false;
    }

    @Override
    public ConnectionInformation getConnectionInformation()
    {
        // Starts from the base connection data and replaces only the MAC, and only when
        // DEVICE_INFO was read.
        ConnectionInformation result = super.getConnectionInformation();
        if(deviceInfoResponse != null) {
            result.setMac(deviceInfoResponse.MacAddress);
        }
        return result;
    }

    @Override
    public void applicationUpdate(String applicationApkFileLocation)
    {
    }

    @Override
    public DeviceInfo getDeviceInfo()
    {
        // Each of these getters falls back to DeviceBase while DEVICE_INFO has not been read.
        if(deviceInfoResponse == null)
            return super.getDeviceInfo();

        // Built entirely from DEVICE_INFO fields, with PufVersion as the first constructor
        // argument.
        return new DeviceInfo(deviceInfoResponse.PufVersion, deviceInfoResponse.Manufacturer, deviceInfoResponse.Model, deviceInfoResponse.SerialNumber);
    }

    @Override
    public String getFirmwareVersion()
    {
        if(deviceInfoResponse == null)
            return super.getFirmwareVersion();

        return deviceInfoResponse.DeviceVersion;
    }

    @Override
    public String getSerialNumber()
    {
        if(deviceInfoResponse == null)
            return super.getSerialNumber();

        return deviceInfoResponse.SerialNumber;
    }

    @Override
    public boolean rebootPossible()
    {
        return true;
    }

    @Override
    public void reboot()
    {
        // Until setup has succeeded, a reboot request is silently dropped.
        if(!signalTransportReady)
            return;

        Log.d("brightbooking-root", "Sending reboot pulse to gardatix.");
        // A pulse rather than a set value is sent on REBOOT_PANEL.
        signalTransport.pulseSignal("REBOOT_PANEL");
    }

    @Override
    public boolean ledControlPossible()
    {
        return true;
    }

    @Override
    public void ledControl(LedMode ledMode)
    {
        if(!signalTransportReady)
            return;

        Log.d("brightbooking-root", "Leds mode " + ledMode);
        // The defaults describe all LEDs off, which is what Off and any unmatched mode end up
        // sending.
        boolean redEnabled = false;
        boolean greenEnabled = false;
        int redBrightness = 0;
        int greenBrightness = 0;

        switch (ledMode) {
            case Off:
                break;
            case Green:
                redEnabled = false;
                redBrightness = 0;
                greenEnabled = true;
                greenBrightness = 100;
                break;
            case Red:
                redEnabled = true;
                redBrightness = 100;
                greenEnabled = false;
                greenBrightness = 0;
                break;
            case Orange:
                // Orange mixes full red with green at 70.
                redEnabled = true;
                redBrightness = 100;
                greenEnabled = true;
                greenBrightness = 70;
                break;
        }
        // All six LED signals are sent on every call, so the previous mode is fully overwritten;
        // blue is always sent as off.
        signalTransport.sendSignal("USB_RED_LED_CONTROL", redEnabled);
        signalTransport.sendSignal("USB_RED_LED_BRIGHTNESS", redBrightness);

        signalTransport.sendSignal("USB_GREEN_LED_CONTROL", greenEnabled);
        signalTransport.sendSignal("USB_GREEN_LED_BRIGHTNESS", greenBrightness);

        boolean blueEnabled = false;
        int blueBrightness = 0;
        signalTransport.sendSignal("USB_BLUE_LED_CONTROL", blueEnabled);
        signalTransport.sendSignal("USB_BLUE_LED_BRIGHTNESS", blueBrightness);
    }

    @Override
    public ScreenControlMode screenControlPossible()
    {
        return ScreenControlMode.SupportedButWakeLockNeeded;
    }

    @Override
    public void screenControl(ScreenMode state)
    {
        if(!signalTransportReady)
            return;

        // Only On and Off change the backlight; any other mode sends nothing.
        switch (state) {
            case On:
                signalTransport.sendSignal("DISPLAY_BACKLIGHT_ON_OFF", true);
                break;
            case Off:
                signalTransport.sendSignal("DISPLAY_BACKLIGHT_ON_OFF", false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean kioskControlPossible()
    {
        return true;
    }

    @Override
    public void kioskControl(KioskMode state)
    {
        if(!signalTransportReady)
            return;

        // On and Off use two separate signals, each sent with true, rather than one signal with
        // two values.
        switch (state) {
            case On:
                signalTransport.sendSignal("VIRTUAL_BUTTON_TOOLBAR_DISABLE", true);
                break;
            case Off:
                signalTransport.sendSignal("VIRTUAL_BUTTON_TOOLBAR_ENABLE", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void volumeLevel(int percentage) {
        // Called before the readiness check, so the base class sees every volume change even when
        // no signal can be sent.
        super.volumeLevel(percentage);

        if(!signalTransportReady)
            return;

        boolean isMuted = false;
        if (percentage == 0) {
            isMuted = true;
        }
        // Scales the percentage by 655: 0 gives 0 and muted, 50 gives 32750, 100 gives 65500; any
        // nonzero value sends muted as false.
        int signalValue = percentage * 655;

        // Media and panel audio always receive the same mute flag and volume.
        signalTransport.sendSignal("DISPLAY_AUDIO_MEDIA_MUTED", isMuted);
        signalTransport.sendSignal("DISPLAY_AUDIO_MEDIA_VOLUME", signalValue);
        signalTransport.sendSignal("DISPLAY_AUDIO_PANEL_MUTED", isMuted);
        signalTransport.sendSignal("DISPLAY_AUDIO_PANEL_VOLUME", signalValue);
    }

    @Override
    public int getWebViewScale() {
        // Models whose name contains 1070 get a fixed scale of 150; all others use the base value.
        if (deviceInfoResponse != null && deviceInfoResponse.Model.contains("1070"))
            return 150;
        else
            return super.getWebViewScale();
    }
}
