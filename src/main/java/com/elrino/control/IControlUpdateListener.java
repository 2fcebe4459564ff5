/*
 * Callback a connection calls with a device's current status.
 */
package com.elrino.control;

import com.elrino.control.model.ControlDeviceStatus;

public interface IControlUpdateListener {
	void onDeviceStatusChanged(ControlDeviceStatus status);
}
