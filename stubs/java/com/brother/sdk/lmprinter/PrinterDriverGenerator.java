// Stand-in for the Brother label printer SDK (com.brother.sdk.lmprinter), which no registry serves: a plain
// replacement so the app's code runs. Opens a channel: over Wi-Fi it connects to the printer's address (port
// 9100, or the port in the system property "stubs.brother.port"); over Bluetooth it needs an enabled adapter
// bonded with the printer's address. When nothing answers, the result holds the open-channel error.
package com.brother.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;

public class PrinterDriverGenerator {
    private static final String PORT_PROPERTY = "stubs.brother.port";

    static final String TAG = "BrotherStandIn";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public static PrinterDriverGenerateResult openChannel(Channel channel) {
        switch (channel.type) {
            case WiFi:
                int port = Integer.getInteger(PORT_PROPERTY, 9100);
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(channel.address, port), CONNECT_TIMEOUT_MS);
                } catch (IOException | IllegalArgumentException e) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    return failed(channel, "no answer at " + channel.address + ":" + port + " (" + e.getMessage() + ")");
                }
                Log.i(TAG, "channel opened: " + channel + ":" + port);
                return new PrinterDriverGenerateResult(new PrinterDriver(channel, socket),
                        new OpenChannelError(OpenChannelError.ErrorCode.NoError, null));

            case Bluetooth:
            default:
                BluetoothAdapter adapter = channel.bluetoothAdapter;
                if (adapter == null || !adapter.isEnabled()) {
                    return failed(channel, "Bluetooth is off or missing");
                }
                if (channel.address == null || !BluetoothAdapter.checkBluetoothAddress(channel.address)) {
                    return failed(channel, "not a Bluetooth address: " + channel.address);
                }
                try {
                    Set<BluetoothDevice> bonded = adapter.getBondedDevices();
                    if (bonded != null) {
                        for (BluetoothDevice device : bonded) {
                            if (channel.address.equalsIgnoreCase(device.getAddress())) {
                                Log.i(TAG, "channel opened: " + channel);
                                return new PrinterDriverGenerateResult(new PrinterDriver(channel, null),
                                        new OpenChannelError(OpenChannelError.ErrorCode.NoError, null));
                            }
                        }
                    }
                } catch (SecurityException e) {
                    return failed(channel, "no Bluetooth permission (" + e.getMessage() + ")");
                }
                return failed(channel, "no bonded device " + channel.address);
        }
    }

    private static PrinterDriverGenerateResult failed(Channel channel, String detail) {
        Log.w(TAG, "channel " + channel + " not opened: " + detail);
        return new PrinterDriverGenerateResult(null, new OpenChannelError(OpenChannelError.ErrorCode.NoResponse, detail));
    }
}
