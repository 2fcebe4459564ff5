/*
 * Callback pair: onResult receives the reply, onFailure an exception or null.
 */
package com.elrino.brightbooking.display.device.philips;

public interface IDevicePhilipsSicpClientResponseHandler {
    void onResult(DevicePhilipsSicpMessage message);

    void onFailure(Throwable e);
}
