// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. The way to a printer: Wi-Fi (its IP address) or Bluetooth (its MAC
// address).
package com.brother.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;

public class Channel {
    enum Type { WiFi, Bluetooth }

    final Type type;
    final String address;
    final BluetoothAdapter bluetoothAdapter;

    private Channel(Type type, String address, BluetoothAdapter bluetoothAdapter) {
        this.type = type;
        this.address = address;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public static Channel newWifiChannel(String ipAddress) {
        return new Channel(Type.WiFi, ipAddress, null);
    }

    public static Channel newBluetoothChannel(String macAddress, BluetoothAdapter bluetoothAdapter) {
        return new Channel(Type.Bluetooth, macAddress, bluetoothAdapter);
    }

    @Override
    public String toString() {
        return type + " " + address;
    }
}
