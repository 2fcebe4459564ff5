/*
 * Writes one message's bytes to the socket and flushes them, logging them as hex first. Only
 * failures are reported to the handler, because a successful send has no callback of its own and
 * the result comes from the response thread.
 */
package com.elrino.brightbooking.display.device.philips;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.net.Socket;

public class DevicePhilipsSicpClientThreadSend extends Thread {
    private String identifier;
    private Socket socket;
    private BufferedOutputStream writeStream;
    private IDevicePhilipsSicpClientResponseHandler responseHandler;
    private DevicePhilipsSicpMessage message;

    public DevicePhilipsSicpClientThreadSend(String identifier, Socket socket, BufferedOutputStream writeStream, IDevicePhilipsSicpClientResponseHandler responseHandler, DevicePhilipsSicpMessage message) {
        this.identifier = identifier;
        this.socket = socket;
        this.writeStream = writeStream;
        this.responseHandler = responseHandler;
        this.message = message;
    }

    @Override
    public void run() {
        // Guard against a socket closed before this thread ran. The failure is reported with null.
        if (socket == null || socket.isClosed() || writeStream == null) {
            responseHandler.onFailure(null);
            return;
        }

        try {
            Log.d("brightbooking-device", "Philips SICP " + identifier + " | Sending: " + byteArrayToHex(message.getBytes()));
            writeStream.write(message.getBytes());
            // Without the flush the buffered stream could keep the frame and never send it.
            writeStream.flush();
        } catch (Throwable e) {
            responseHandler.onFailure(e);
        }
    }

    /**
     * Two lowercase hex digits per byte, so byte -1 becomes "ff".
     */
    private String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
