/*
 * A flat status record that pairs a device's name, address and port with its current connection
 * status.
 */
package com.elrino.control.model;

import com.elrino.control.connection.DeviceConnectionStatus;
import com.elrino.control.model.configuration.ControlDevice;

public class ControlDeviceStatus
{
	public String name;
	public String ipAddress;
	public int port;
	public DeviceConnectionStatus connectionStatus;

	/**
	 * Copies the fields at call time, so later changes to the device do not show here. The device
	 * must not be null.
	 */
	public static ControlDeviceStatus fromDevice(ControlDevice device, DeviceConnectionStatus connectionStatus)
	{
		ControlDeviceStatus controlDeviceStatus = new ControlDeviceStatus();
		controlDeviceStatus.name = device.name;
		controlDeviceStatus.ipAddress = device.ipAddress;
		controlDeviceStatus.port = device.port;
		controlDeviceStatus.connectionStatus = connectionStatus;
		return controlDeviceStatus;
	}
}
