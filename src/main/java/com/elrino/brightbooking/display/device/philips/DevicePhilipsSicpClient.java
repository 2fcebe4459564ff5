package com.elrino.brightbooking.display.device.philips;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DevicePhilipsSicpClient {
    public final static int CONNECTION_PORT = 5000;
    public final static String CONNECTION_IP = "127.0.0.1";

    /**
     * Replaced with a new socket in execute and set to null by stop.
     */
    Socket socket = new Socket();
    DataInputStream readStream = null;
    BufferedOutputStream writeStream = null;

    private final String identifier;
    private final DevicePhilipsSicpMessage message;
    private final IDevicePhilipsSicpClientResponseHandler responseHandler;

    /**
     * Once true, no further result or failure is forwarded. Both markCompleted and stop set it.
     */
    private volatile boolean completed = false;

    /**
     * Synchronized test-and-set that returns true only for the first caller. If the send thread
     * and the response thread both fail, only one failure reaches the caller.
     */
    private synchronized boolean markCompleted() {
        if (completed) {
            return false;
        }
        completed = true;
        return true;
    }

    public DevicePhilipsSicpClient(String identifier, DevicePhilipsSicpMessage message) {
        this(identifier, message, null);
    }

    public DevicePhilipsSicpClient(String identifier, DevicePhilipsSicpMessage message, IDevicePhilipsSicpClientResponseHandler responseHandler) {
        this.identifier = identifier;
        this.message = message;
        this.responseHandler = responseHandler;
    }

    public void execute() {
        IDevicePhilipsSicpClientResponseHandler mergedResponseHandler = new IDevicePhilipsSicpClientResponseHandler() {
            @Override
            public void onResult(DevicePhilipsSicpMessage message) {
                // A late or second callback is ignored here, before anything is closed or
                // forwarded.
                if (!markCompleted()) {
                    return;
                }

                // Closing the socket first ends the response thread's read loop.
                stop();

                // hasData needs at least two data bytes, which is also what lets the status branch
                // read data[1] safely.
                if (message.hasData()) {
                    String dataString = null;
                    // The first data byte chooses the decoding. For -95 and 21 that byte is
                    // dropped before decoding as text; 0 is a status reply that is only logged;
                    // any other value decodes the whole data as text.
                    switch (message.getResponseDataCommand()) {
                        case -95:
                        case 21:
                            dataString = message.getDataAsUTF8(true);
                            break;

                        case 0: {
                            // Status reply: the second byte holds ACK (6), NACK (21) or NAV (24)
                            switch (message.data[1]) {
                                case 6:
                                    Log.d("brightbooking-device", "Philips SICP " + identifier + " | Parsed: ACK");
                                    break;
                                case 21:
                                    Log.d("brightbooking-device", "Philips SICP " + identifier + " | Parsed: NACK");
                                    break;
                                case 24:
                                    Log.d("brightbooking-device", "Philips SICP " + identifier + " | Parsed: NAV");
                                    break;
                            }
                        }
                        // Leaves the case-0 block with dataString still null, so only the
                        // ACK/NACK/NAV line is logged.
                        break;
                        default:
                            dataString = message.getDataAsUTF8(false);
                            break;
                    }

                    if (dataString != null) {
                        Log.d("brightbooking-device", "Philips SICP " + identifier + " | Parsed: " + dataString);
                    }
                }

                // The message is forwarded even when it was not decoded for the log.
                if (responseHandler != null) {
                    responseHandler.onResult(message);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The threads pass null when the socket is already closed or no frame had a valid
                // checksum.
                if (e != null) {
                    e.printStackTrace();
                }

                // The stack trace is printed before this check, so even an ignored failure is
                // still printed.
                if (!markCompleted()) {
                    return;
                }

                stop();

                if (responseHandler != null) {
                    responseHandler.onFailure(e);
                }
            }
        };

        // Connecting happens off the caller's thread, so the outcome only arrives through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    // Connection attempt times out after 10000 ms.
                    socket.connect(new InetSocketAddress(CONNECTION_IP, CONNECTION_PORT), 10000);
                    readStream = new DataInputStream(socket.getInputStream());
                    writeStream = new BufferedOutputStream(socket.getOutputStream());

                    // The send thread and response thread run independently, and the response
                    // thread's read blocks until bytes arrive.
                    DevicePhilipsSicpClientThreadSend threadSend = new DevicePhilipsSicpClientThreadSend(identifier, socket, writeStream, mergedResponseHandler, message);
                    threadSend.start();

                    DevicePhilipsSicpClientThreadResponse threadResponse = new DevicePhilipsSicpClientThreadResponse(identifier, socket, readStream, mergedResponseHandler);
                    threadResponse.start();
                } catch (Throwable e) {
                    // onFailure already calls stop. The extra stop after it finds the fields null
                    // or closed and does nothing more.
                    mergedResponseHandler.onFailure(e);
                    stop();
                }
            }
        }).start();
    }

    /**
     * Marks the exchange complete, then closes the socket and both streams in turn. A close error
     * is printed and skipped, so the remaining resources are still closed. Each field is nulled
     * after closing, which makes repeated calls harmless.
     */
    public void stop() {
        completed = true;

        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            socket = null;
        }

        if (readStream != null) {
            try {
                readStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            readStream = null;
        }

        if (writeStream != null) {
            try {
                writeStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            writeStream = null;
        }
    }
}
