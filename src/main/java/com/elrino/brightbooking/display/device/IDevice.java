/*
 * Contract every device implementation fulfils: setup through a completion Command, identity and
 * connection details, and the hardware actions. Each action is paired with a check, and callers
 * are expected to check first. Screen control reports a ScreenControlMode value rather than a
 * boolean.
 */
package com.elrino.brightbooking.display.device;

import android.app.Activity;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ConnectionInformation;
import com.elrino.brightbooking.display.common.DeviceInfo;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstallationResult;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;

public interface IDevice {
    /**
     * The Command is handed to the implementation to signal that configuration finished;
     * DeviceLanvilio adds its own step and then passes the Command to the DeviceBase init.
     */
    void init(Command deviceConfiguredCommand);
    boolean isSupported();
    boolean hasSupportedFirmware();
    String getSerialNumber();
    String getDisplayName();
    ConnectionInformation getConnectionInformation();
    DeviceInfo getDeviceInfo();
    void volumeLevel(int onboardVolume);
    CertificateInstallationResult installCertificates();

    /**
     * DeviceLanvilio sends settings-related destinations to the vendor settings screen and leaves
     * the rest to DeviceBase.
     */
    void navigateTo(Activity activity, DeviceNavigateTo destination);

    boolean rebootPossible();
    void reboot();

    boolean applicationUpdateFromStartActivityNeeded();
    boolean applicationUpdatePossible();
    void applicationUpdate(String path);

    boolean ledControlPossible();
    void ledControl(LedMode mode);

    ScreenControlMode screenControlPossible();
    void screenControl(ScreenMode mode);

    boolean kioskControlPossible();
    void kioskControl(KioskMode mode);

    public int getWebViewScale();
}
