/*
 * Reads from the socket in chunks of up to 64 bytes and splits each chunk into length-prefixed
 * SICP frames. The first frame whose checksum matches is sent to onResult, and reading then stops.
 * If a chunk holds no valid frame, the stream ends, or any exception occurs, onFailure is called,
 * and closing the socket from stop surfaces here as an exception.
 */
package com.elrino.brightbooking.display.device.philips;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.Socket;

public class DevicePhilipsSicpClientThreadResponse extends Thread {
    private String identifier;
    private Socket socket;
    private DataInputStream readStream;
    private IDevicePhilipsSicpClientResponseHandler responseHandler;
    private boolean done = false;

    public DevicePhilipsSicpClientThreadResponse(String identifier, Socket socket, DataInputStream readStream, IDevicePhilipsSicpClientResponseHandler responseHandler) {
        this.identifier = identifier;
        this.socket = socket;
        this.readStream = readStream;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        // Without an open socket and stream there is nothing to read, so onFailure gets null.
        if (socket == null || socket.isClosed() || readStream == null) {
            responseHandler.onFailure(null);
            return;
        }

        try {
            while (!done && !socket.isClosed()) {
                byte[] responseBufferReceived = new byte[64];
                // Returns the number of bytes actually read, up to 64, or -1 at end of stream.
                int expectedResponseLength = readStream.read(responseBufferReceived);
                if (expectedResponseLength < 0) {
                    done = true;
                    responseHandler.onFailure(new EOFException());
                    break;
                }

                int startPos = 0;
                // The buffer may hold several messages; each starts with its own length byte
                while (expectedResponseLength > 0) {
                    // The length byte counts the whole frame, including the three header bytes and
                    // the checksum.
                    byte extractedLength = responseBufferReceived[startPos];
                    byte[] responseExtracted = new byte[extractedLength];

                    System.arraycopy(responseBufferReceived, startPos, responseExtracted, 0, responseExtracted.length);

                    Log.d("brightbooking-device", "Philips SICP " + identifier + " | Receiving: " + byteArrayToHex(responseExtracted));

                    DevicePhilipsSicpMessage message = DevicePhilipsSicpMessage.Parse(responseExtracted);
                    if (message.isValid) {
                        responseHandler.onResult(message);
                        // done ends the outer loop, so only one valid frame is ever reported.
                        done = true;
                        break;
                    } else {
                        // Example: a read of 10 bytes holds a 4-byte frame and then a 6-byte
                        // frame. If the first frame is invalid, 6 bytes remain and startPos moves
                        // to 4. If the second is also invalid, 0 bytes remain and onFailure(null)
                        // is called.
                        expectedResponseLength -= extractedLength;
                        if (expectedResponseLength <= 0) {
                            done = true;
                            responseHandler.onFailure(null);
                            break;
                        }

                        startPos += extractedLength;
                    }
                }
            }
        } catch (Throwable e) {
            responseHandler.onFailure(e);
        }
    }

    private String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
