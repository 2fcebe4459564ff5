/*
 * Supplies default device behaviour, so subclasses override only what differs: support checks
 * report true, certificates are not applicable and the web view scale is 100. Initialization runs
 * a list of steps supplied by the subclass, one at a time; each step advances the chain itself,
 * and the done command fires after the last one. Identity comes from Android build fields plus a
 * chain of serial-number sources. Connection details come from the active network's link
 * properties, and one volume percentage is applied to every audio stream.
 */
package com.elrino.brightbooking.display.device.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.elrino.brightbooking.display.common.ConnectionInformation;
import com.elrino.brightbooking.display.common.ConnectionInformationMethod;
import com.elrino.brightbooking.display.common.ConnectionInformationType;
import com.elrino.brightbooking.display.common.DeviceInfo;
import com.elrino.brightbooking.display.device.IDevice;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstallationResult;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class DeviceBase implements IDevice {
	/**
	 * Returned when every serial source fails, so callers compare against it instead of checking
	 * for null.
	 */
	public static final String SERIAL_UNKNOWN = "SERIAL_UNKNOWN";
	private Command initDoneCommand = null;
	/**
	 * Filled by subclasses before init; each step must call initRunNext when finished, otherwise
	 * the chain stops and the done command never runs.
	 */
	protected ArrayList<Runnable> initRunnables = new ArrayList();
	private Integer initRunnableIndex = 0;
	protected Context context;
	
	public DeviceBase(Context context){
		this.context = context;
	}
	
	@Override
	public boolean isSupported() { return true; }

	@Override
	public boolean hasSupportedFirmware() { return true; }

	@Override
	public CertificateInstallationResult installCertificates()
	{
		return CertificateInstallationResult.NotApplicable;
	}
	
	/**
	 * With an empty list, or once the index passes the last step, this goes straight to initDone;
	 * e.g. with two steps that happens when the index reaches 2.
	 */
	private void initRun(){
		if(initRunnableIndex < initRunnables.size())
			initRunnables.get(initRunnableIndex).run();
		else
			initDone();
	}
	
	/**
	 * Executes the stored command on every call and does nothing if init received none; a subclass
	 * calling it directly ends initialization early.
	 */
	public void initDone(){
		if(initDoneCommand != null)
			initDoneCommand.execute();
	}
	
	private void initRunInitial(){
		initRunnableIndex = 0;
		initRun();
	}
	
	public void initRunNext(){
		initRunnableIndex++;
		initRun();
	}
	
	@Override
	public void init(Command initDoneCommand) {
		this.initDoneCommand = initDoneCommand;
		initRunInitial();
	}
	
	@Override
	public void navigateTo(Activity context, DeviceNavigateTo to) {
		switch (to)
        {
            case Exit:
                context.finishAffinity();
                break;
            case Settings:
                context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                break;
            case SettingsDateTime:
                context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                break;
            case SettingsBluetooth:
                context.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
        }
	}

	private boolean isValidSerialNumber(String serialNumber) {
		return serialNumber != null && !serialNumber.equals("") && !serialNumber.equals(Build.UNKNOWN);
	}

	@Override
	public DeviceInfo getDeviceInfo(){
		return new DeviceInfo(getFirmwareVersion(), Build.MANUFACTURER, Build.MODEL, getSerialNumber());
	}

	public String getFirmwareVersion(){
		return Build.DISPLAY;
	}

	@Override
	public String getSerialNumber(){
		// Legacy Build.SERIAL first
	    try
        {
            String serialNumber = Build.SERIAL;
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }
        }
        catch (Throwable getSerialError) { }

        try
        {
            // Next method: Build.getSerial
            String serialNumber = Build.getSerial();
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }
        }
        catch (Throwable getSerialUsingGetSerial) { }

	    try
        {
            // Fall back to system properties, read via reflection
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method getS = c.getMethod("get", String.class);

            String serialNumber;
            // The first valid key wins; if any invoke throws, the remaining keys are skipped.
            serialNumber = (String) getS.invoke(c, "gsm.sn1");
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }

            serialNumber = (String) getS.invoke(c, "ril.serialnumber");
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }

            serialNumber = (String) getS.invoke(c, "ro.serialno");
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }

            serialNumber = (String) getS.invoke(c, "sys.serialnumber");
            if (isValidSerialNumber(serialNumber))
            {
                return serialNumber;
            }
        }
        catch (Throwable  getSerialImplicitFromSource) { }

        // If no other method worked, return a plain SERIAL_UNKNOWN string
		return SERIAL_UNKNOWN;
	}
	
	@Override
	public ConnectionInformation getConnectionInformation() {
		ConnectionInformation result = new ConnectionInformation();
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if(info != null && info.isConnected()){
				
					switch(info.getType()){
					
					case ConnectivityManager.TYPE_ETHERNET:
						result.setType(ConnectionInformationType.Wired);
						break;
					
					case ConnectivityManager.TYPE_WIFI:
						result.setType(ConnectionInformationType.Wireless);
						break;
					default:
						result.setType(ConnectionInformationType.Unknown);
						break;
					}

                result.setMethod(ConnectionInformationMethod.Dhcp);

					// When link properties are null, address, gateway and DNS stay unset, but the
					// MAC address is still filled in.
					LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
					if(linkProperties != null){
						
						result.setInterfaceName(linkProperties.getInterfaceName());

						// The address family is told apart by the InetAddress text: a dot marks
						// IPv4 and a colon marks IPv6. findFirst keeps the first match of each.
						LinkAddress ipv4 = linkProperties.getLinkAddresses()
								.stream()
								.filter(s -> s.getAddress().toString().indexOf('.') >= 0)
								.findFirst()
								.orElse(null);

						LinkAddress ipv6 = linkProperties.getLinkAddresses()
								.stream()
								.filter(s -> s.getAddress().toString().indexOf(':') >= 0)
								.findFirst()
								.orElse(null);
						
						// IPv4 wins when both exist; the IPv6 fallback gives its mask in prefix
						// form, e.g. "/64".
						if(ipv4 != null){
							result.setAddress(ipv4.getAddress().getHostAddress());
							result.setNetmask(NetworkUtils.getNetmaskByPrefixLength(ipv4.getPrefixLength()));
						}							
						else if(ipv6 != null){
							result.setAddress(ipv6.getAddress().getHostAddress());
							result.setNetmask("/" + ipv6.getPrefixLength());
						}	
							
								
						RouteInfo defaultRoute = linkProperties.getRoutes()
								.stream()
								.filter(s -> s != null && s.isDefaultRoute())
								.findFirst()
								.orElse(null);
						
						if(defaultRoute != null)
							result.setGateway(defaultRoute.getGateway().getHostAddress());
						
						List<InetAddress> dnsServers = linkProperties.getDnsServers();
						
							// Only the first two DNS servers are kept; with a single server, dns2
							// stays unset.
							if(dnsServers.size() > 0){

							result.setDns1(dnsServers.get(0).getHostAddress());

							if(dnsServers.size() > 1)
								result.setDns2(dnsServers.get(1).getHostAddress());
						}
					}
					result.setMac(NetworkUtils.getMacAddress(context));
				
			}
		} catch (Throwable e) {
			Log.e("brightbooking-device", "Failed to get network information ", e);
		}
		return result;
	}
	
	@Override
	public boolean applicationUpdateFromStartActivityNeeded(){
		return false;
	}
	
	@Override
	public void volumeLevel(int percentage){
		AudioManager audioManager =	(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager == null)
			return;
		
		if(percentage == 0){

			try{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);		
			}
			catch(Throwable e){}

			if(SettingsUtils.canModifySettings(context)){
				Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
				Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
			}
		}
		else{
			try{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);		
			}catch(Throwable e){}
			
			if(SettingsUtils.canModifySettings(context)){
				Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
				Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
			}	
		}
		
		List<Integer> streams = new ArrayList<Integer>();
		streams.add(AudioManager.STREAM_ALARM);
		streams.add(AudioManager.STREAM_DTMF);
		streams.add(AudioManager.STREAM_MUSIC);
		streams.add(AudioManager.STREAM_NOTIFICATION);
		streams.add(AudioManager.STREAM_RING);
		streams.add(AudioManager.STREAM_SYSTEM);
		streams.add(AudioManager.STREAM_VOICE_CALL);

		for(Integer stream: streams){
			try
			{
				int maxVolume = audioManager.getStreamMaxVolume(stream);
				// Truncates toward zero: 50 percent of a maximum of 15 gives 7.5 and sets 7.
				int volume = (int)(maxVolume * (percentage / 100f));
				Log.d("brightbooking-settings", "Setting volume stream " + stream + " to " + volume);
				// Flag 0 shows no volume UI; a failure on one stream is swallowed, so the others
				// are still set.
				audioManager.setStreamVolume(stream, volume, 0);
			}
			catch(Throwable e){}
		}
	}

	@Override
	public int getWebViewScale() { return 100; }

}
