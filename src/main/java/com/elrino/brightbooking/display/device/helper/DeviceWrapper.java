/*
 * Wraps another device and forwards every call to it, adding three kinds of gating. Through
 * DeviceWrapperState, LED and kiosk requests pass at most three times in a row for the same value,
 * and volume requests only once. A developer preference that disables system functions blocks LED
 * and screen control. The LED and kiosk possibility flags are cached and re-checked once the
 * wrapped device finishes init.
 */
package com.elrino.brightbooking.display.device.helper;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ConnectionInformation;
import com.elrino.brightbooking.display.common.DeviceInfo;
import com.elrino.brightbooking.display.device.IDevice;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstallationResult;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;

@SuppressWarnings("rawtypes")
public class DeviceWrapper implements IDevice {
    /**
     * Static, so the latest constructor call replaces the context and device for every wrapper
     * instance.
     */
    private static Context context;
    public static IDevice device;
    private final DeviceWrapperState<LedMode> stateLedControl;
    private final DeviceWrapperState<KioskMode> stateKioskModeControl;
    private final DeviceWrapperState<Integer> stateVolumeControl;
	
    public DeviceWrapper(Context context, IDevice device){
        DeviceWrapper.context = context;
        DeviceWrapper.device = device;
        // Possibility is sampled before init runs; a false value is queried again when init
        // completes, while a true value is kept from then on.
        stateLedControl = new DeviceWrapperState<>("LedControl", DeviceWrapper.device.ledControlPossible(), 3);
        stateKioskModeControl = new DeviceWrapperState<>("KioskModeControl", DeviceWrapper.device.kioskControlPossible(), 3);
        stateVolumeControl = new DeviceWrapperState<>("VolumeControl", true, 1);
	}
	
	@Override
	public boolean isSupported() {
		return device.isSupported();
	}

	@Override
	public boolean hasSupportedFirmware() {
		return device.hasSupportedFirmware();
	}

	@Override
	public CertificateInstallationResult installCertificates()
	{
		return device.installCertificates();
	}
	
	@Override
	public void init(Command onDone){
		device.init(new Command() {
			
			@Override
			public void execute() {
				if(!stateLedControl.Possible)
					stateLedControl.Possible = device.ledControlPossible();
				if(!stateKioskModeControl.Possible)
					stateKioskModeControl.Possible = device.kioskControlPossible();
				
				if(onDone != null)
					onDone.execute();
			}
		});
	}
	
	@Override
	public void navigateTo(Activity context, DeviceNavigateTo to){
		device.navigateTo(context, to);
	}
	
	@Override
	public DeviceInfo getDeviceInfo(){
		return device.getDeviceInfo();
	}

	@Override
	public String getSerialNumber(){
		return device.getSerialNumber();
	}

	@Override
	public String getDisplayName(){
		return device.getDisplayName();
	}
	
	@Override
	public ConnectionInformation getConnectionInformation(){
		return device.getConnectionInformation();
	}
	
	@Override
	public boolean rebootPossible(){
		return device.rebootPossible();
	}
	
	@Override
	public void reboot(){
		device.reboot();
	}
	
	@Override
	public boolean applicationUpdatePossible(){
		return device.applicationUpdatePossible();
	}
	
	@Override
	public void applicationUpdate(String updateFile){
		device.applicationUpdate(updateFile);
	}
	
	@Override
	public boolean applicationUpdateFromStartActivityNeeded(){
		return device.applicationUpdateFromStartActivityNeeded();
	}
	
	@Override
	public boolean ledControlPossible(){
		return stateLedControl.Possible;
	}
	
	@Override
	public void ledControl(LedMode pattern){
		boolean disableSystemFunctions = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_developer_tools_disable_system_functions), false);
		// ShouldExecute is evaluated before the preference, so repeat counting advances even while
		// system functions are disabled.
		if(stateLedControl.ShouldExecute(pattern) && !disableSystemFunctions)
			device.ledControl(pattern);
	}
	
	@Override
	public boolean kioskControlPossible(){
		return stateKioskModeControl.Possible;
	}
	
	@Override
	public void kioskControl(KioskMode lockMode){
		// Unlike LED and screen control, kiosk requests ignore the developer preference.
		if(stateKioskModeControl.ShouldExecute(lockMode))
			device.kioskControl(lockMode);
	}

	@Override
	public void screenControl(ScreenMode screenMode){
		// Read on every call with false as the default; screen requests have no repeat limit.
		boolean disableSystemFunctions = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_developer_tools_disable_system_functions), false);
		if(disableSystemFunctions)
			return;

		device.screenControl(screenMode);
	}

	@Override
	public ScreenControlMode screenControlPossible(){
		return device.screenControlPossible();
	}
	
	@Override
	public void volumeLevel(int percentage){
		// Always possible with a limit of one, so only a changed percentage reaches the device,
		// e.g. 50, 50, 70 applies 50 and then 70.
		if(stateVolumeControl.ShouldExecute(percentage))
			device.volumeLevel(percentage);
	}

	@Override
	public int getWebViewScale() {
		return device.getWebViewScale();
	}

}
