// Stand-in for the felhr UsbSerial library (com.felhr.usbserial), which no registry serves: a plain
// replacement so the app's code runs. A serial port on a USB device: it keeps the line settings set on it, and
// read(callback) hands the callback the bytes of the input source a run names in the system property
// "stubs.usbserial.input" (a file or a named pipe), chunk by chunk, on a reader thread, until the source ends.
// Without that property the port opens and delivers nothing, like a silent receiver.
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class UsbSerialDevice {
    private static final String INPUT_PROPERTY = "stubs.usbserial.input";

    public static final int DATA_BITS_8 = 8;
    public static final int STOP_BITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private static final String TAG = "UsbSerialStandIn";

    public interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private String inputPath;
    private InputStream input;
    private Thread readerThread;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        return new UsbSerialDevice(device, connection);
    }

    /**
     * Opens the input source named by the system property; false when it is named but cannot be
     * opened.
     */
    public boolean open() {
        inputPath = System.getProperty(INPUT_PROPERTY);
        if (inputPath == null || inputPath.isEmpty()) {
            Log.i(TAG, "port of " + device.getDeviceName() + " opened, no input source set (" + INPUT_PROPERTY + ")");
            return true;
        }
        try {
            input = new FileInputStream(inputPath);
            Log.i(TAG, "port of " + device.getDeviceName() + " opened, reading " + inputPath);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot open input source " + inputPath, e);
            return false;
        }
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void read(final UsbReadCallback callback) {
        Log.i(TAG, "reading at " + baudRate + " baud, " + dataBits + " data bits, " + stopBits + " stop bits, parity " + parity);
        if (input == null || readerThread != null) {
            return;
        }
        final InputStream source = input;
        readerThread = new Thread(() -> {
            byte[] buffer = new byte[64];
            try {
                int read;
                while ((read = source.read(buffer)) != -1) {
                    if (read > 0) {
                        callback.onReceivedData(Arrays.copyOf(buffer, read));
                    }
                }
                Log.i(TAG, "input source " + inputPath + " ended");
            } catch (IOException e) {
                Log.e(TAG, "reading " + inputPath + " failed", e);
            } finally {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }, "UsbSerialStandIn-reader");
        readerThread.setDaemon(true);
        readerThread.start();
    }
}
