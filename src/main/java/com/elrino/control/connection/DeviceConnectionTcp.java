/*
 * Keeps one socket open to the device's address and port and runs request-and-reply exchanges over
 * it. The constructor connects at once; if the connect fails, a background thread retries every
 * five seconds until it is connected or closed. executeCommand holds messageLock for the whole
 * exchange: it drains leftover input, writes the bytes, then reads the reply in timed windows. A
 * failed write, or an empty reply when verification is off, marks the connection disconnected,
 * starts reconnecting and may resend once.
 */
package com.elrino.control.connection;

import com.elrino.control.IControlUpdateListener;
import com.elrino.control.model.configuration.ControlDevice;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceConnectionTcp extends DeviceConnection {

    /**
     * Pause between reconnect attempts, in seconds.
     */
    private static final int RECONNECT_WAIT_SECONDS = 5;
    /**
     * The read loop stores at most one byte fewer than this.
     */
    private static final int READ_BUFFER_SIZE = 8192;
    /**
     * Length in milliseconds of each read window when a control delay is set.
     */
    private static final int READ_LOOP_DELAY = 2000;

    private Socket socket;
    private BufferedReader in;
    private DataOutputStream out;

    /**
     * Prevents a second reconnect thread from starting; cleared only after a successful reconnect.
     */
    private boolean reconnecting;

    /**
     * Set by close(). Stops the reconnect process.
     */
    private volatile boolean closed;
    
    /**
     * Makes command exchanges and the reconnect thread's connect take turns. startConnection runs
     * before this initializer, so the field can still be null when the first reconnect thread
     * starts, and the reconnect loop checks for that.
     */
    private ReentrantLock messageLock = new ReentrantLock();

    public DeviceConnectionTcp(ControlDevice device, IControlUpdateListener updateListener) {

        super(device, updateListener);
    }

    @Override
    void startConnection() {

        // Reports Disconnected first, so the listener gets a status even if connect blocks or
        // fails.
        setDisconnected();
        try {
            connect(true);
        } catch (IOException e) {
            logger.error("Starting connection failed. Tried to connect to " + device.ipAddress + ":" + device.port + ", but it failed. Error: " + e, device);
            setDisconnected();
            startReconnectProcess();
        }
    }

    private void connect(boolean logStatuses) throws IOException {
        if(logStatuses) this.logger.info("Initializing socket", device);
        // The old socket and streams are closed before being replaced; a failure is only logged,
        // so the new socket is still opened.
        if(this.socket != null) {
            try{
                socket.close();
                in.close();
                out.close();
            }
            catch(Exception e) {
                logger.warn("Tried closing socket & readers but something went wrong: " + e, device);
            }
        }
        this.socket = new Socket(device.ipAddress, device.port);
        this.logger.info("Successfully set-up socket", device);
        // Connected is reported as soon as the socket exists, before the streams are created.
        this.setConnected();

        try {
            // ISO-8859-1 maps each byte to one char, so read() returns the raw byte value from 0
            // to 255.
            this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            this.out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            this.logger.error("Could not setup readers for DeviceSocket. Error thrown: ", device);
            e.printStackTrace();
        }
    }

    private void startReconnectProcess() {
        // A failure that happens while a reconnect thread is already running returns here, so only
        // one thread retries.
        if (reconnecting) return;
        reconnecting = true;
        this.logger.info(String.format("Trying to reconnect every %os.", RECONNECT_WAIT_SECONDS), device);

        // Each pass connects under messageLock, then sleeps five seconds and checks isConnected; a
        // failed connect also waits five seconds before the next pass.
        Thread reconnectProcess = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean done = false;
                while (!done && !closed) {
                    try {
                        ReentrantLock lock = messageLock;
                        if (lock != null) lock.lock();
                        try {
                            if (!closed) connect(true);
                        } finally {
                            if (lock != null) lock.unlock();
                        }
                        if (closed) {
                            // A socket opened while close() ran is closed too.
                            close();
                            return;
                        }
                        Thread.sleep(RECONNECT_WAIT_SECONDS * 1000);
                        // A successful connect has already reported Connected, so this ends the
                        // loop after the sleep.
                        done = isConnected();
                        if (done) {
                            logger.info("Successfully reconnected ", device);
                            reconnecting = false;
                        }
                    } catch (IOException | InterruptedException e) {
                        // Refused connections are expected while the device is down, so they are
                        // not logged.
                        if (!(e instanceof ConnectException)) {
                            logger.error("An unexpected error was thrown during the reconnect process: " + e, device);
                        }
                        // Wait before the next attempt so a failing connect doesn't spin
                        try {
                            Thread.sleep(RECONNECT_WAIT_SECONDS * 1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        });

        reconnectProcess.start();
    }

    /**
     * Sends the specified command to the device and reads its response.
     *
     * @param commandText The command to send
     * @param controlDelay The time in milliseconds to spend reading the response
     * @param retry Whether to retry once after a failure
     * @return The trimmed response, or an empty string
     */
    public String executeCommand(byte[] commandText, int controlDelay, boolean retry, Character controlMessageEndMode, boolean usesVerification) {

        // Stays empty when the connection is disconnected or when any failure is caught.
        String rval = "";
        
        // Held across the write and all read windows, so other callers and the reconnect thread
        // wait for the whole exchange.
        this.messageLock.lock();
        try {
            // Nothing is sent and no reconnect is started from here.
            if (!isConnected()) {
                this.logger.warn("Tried to send message '" + new String(commandText) + "' to a disconnected DeviceSocket instance.", device);
                return rval;
            }

            boolean socketException = false;
            SocketException failReason = null;

            try {
                // In case something, anything, is left in the buffer, clear it.
                clearBuffer();

                this.logger.debug("Sending message: " + new String(commandText), device);

                // Write message to device
                try {
                    // Only a SocketException is caught here; any other IOException skips reading
                    // and goes to the IOException handler, so the result is empty.
                    this.out.write(commandText);
                } catch (SocketException e) {
                    socketException = true;
                    failReason = e;
                }

                // Start reading buffer
                byte[] buffer = new byte[READ_BUFFER_SIZE];
                // If there was an Exception while writing to the Socket, don't even bother with reading.
                if (!socketException) {

                    // Splits controlDelay into 2000 ms windows plus a shorter remainder. For 5000
                    // there are windows of 2000, 2000 and 1000; for 4000, two windows of 2000; for
                    // 1500, one window of 1500; for 0, one window of the 600 ms poll below.
                    int iterations = controlDelay / READ_LOOP_DELAY;
                    int finalIterationDuration = controlDelay % READ_LOOP_DELAY;

                    boolean includeFinalIteration = false;
                    if (finalIterationDuration > 0) {
                        includeFinalIteration = true;
                    }
                    if (includeFinalIteration || iterations == 0) {
                        iterations++;
                    }
                    int index = 0;
                    for (int i = 0; i < iterations; i++) {

                        int readLoopDelay;
                        // Only the last window of a delay with a remainder uses the remainder's
                        // length.
                        if (!includeFinalIteration || i != iterations - 1)
                        {
                            if (controlDelay == 0) {
                                // No controlDelay is set, so poll in short intervals
                                readLoopDelay = 600;
                            } else {
                                // ControlDelay is set, so read in chunks of READ_LOOP_DELAY
                                readLoopDelay = READ_LOOP_DELAY;
                            }
                        }
                        else
                        {
                            readLoopDelay = finalIterationDuration;
                        }

                        try
                        {
                            Date readStartDate = new Date();

                            // Each read blocks at most this long; a timeout jumps to the catch,
                            // which ends this window and skips its sleep.
                            this.socket.setSoTimeout(readLoopDelay);

                            // Each window continues writing where the previous window stopped.
                            while (index < buffer.length - 1) {
                                // read() returns -1 at end of stream and 0 for a NUL byte, and
                                // both end this window.
                                int byteRead = in.read();

                                if (byteRead > 0) {
                                    char receivedChar = (char) byteRead;
                                    buffer[index] = (byte) byteRead;
                                    // When the end character arrives, it is stored but index does
                                    // not advance, so this window ends; later windows still run
                                    // and write over it from the same index.
                                    if (controlMessageEndMode == null || receivedChar != controlMessageEndMode.charValue()) {
                                        index++;
                                    } else {
                                        break;
                                    }
                                    // Stops one short of capacity, so at most 8191 bytes are kept.
                                    if (index == buffer.length - 1) {
                                        break;
                                    }
                                }
                                else
                                {
                                    break;
                                }

                            }

                            // Sleeps out the rest of the window, so each window lasts about
                            // readLoopDelay; if reading took longer than that, it sleeps a full
                            // window more.
                            long readDuration = (new Date().getTime() - readStartDate.getTime());

                            int sleepTime = readLoopDelay;
                            if (readDuration <= readLoopDelay) {
                                sleepTime = (int)(readLoopDelay - readDuration);
                            }
                            Thread.sleep(sleepTime);

                        } catch (SocketTimeoutException e) {
                            //It's normal to have a timeout exception
                        }
                    }
                }

                // Marks the connection disconnected and starts the reconnect thread; the resend
                // passes retry=false so it happens at most once, and ReentrantLock lets this
                // thread take messageLock again.
                if (socketException) {
                    String Reason = "socket threw exception: " + failReason;

                    logger.info("Failed sending message [" + new String(commandText) + "]. The reason is " + Reason, device);
                    // Try to reconnect:
                    setDisconnected();
                    startReconnectProcess();

                    if (retry) {
                        executeCommand(commandText, controlDelay, false, controlMessageEndMode, usesVerification);
                    }
                }

                // Unused buffer bytes are zero, and trim() removes them together with any
                // whitespace around the reply, since it strips chars up to U+0020.
                rval = new String(buffer).trim();

                if (rval.isEmpty()) {
                    logger.debug("Retrieved empty response from socket.", device);
                    // Reconnect on an empty response unless verification is used
                    if (!usesVerification) {
                        logger.info("Starting reconnect because of an empty response");
                        setDisconnected();
                        startReconnectProcess();
                        if (retry) {
                            executeCommand(commandText, controlDelay, false, controlMessageEndMode, false);
                        }
                    }
                } else {
                    logger.debug("Retrieved response from socket: " + rval, device);
                }
                
            } catch( InterruptedException e) {
                logger.warn("Caught an InterruptedException: " + e, device);
                e.printStackTrace();
            } catch (IOException e) {
                logger.error("Caught an IOException: " + e, device);
                e.printStackTrace();
            }
        } catch (Exception e) {
            logger.error("Uncaught exception thrown when sending message." + e.getMessage());
            e.printStackTrace();
            rval = "";
        }
        finally {
            // Released on every path, including the early return when disconnected.
            this.messageLock.unlock();
        }

        return rval;
    }


    public String executeCommand(String commandText, int controlDelay, boolean retry, Character controlMessageEndMode, boolean usesVerification) {
        // Appends a carriage return (char 13) and encodes with the platform default charset.
        return executeCommand((commandText + (char)13).getBytes(), controlDelay, retry, controlMessageEndMode, usesVerification);
    }

    /**
     * Reads and discards input with a 1 ms timeout until a timeout, end of stream or a NUL byte;
     * the timeout is the normal way out and is not logged.
     */
    private void clearBuffer() {
        try {
            this.socket.setSoTimeout(1);
            while (this.in.read() > 0);
        } catch (IOException e) {
            if (!(e instanceof SocketTimeoutException)) {
                logger.warn("Something went wrong with clearing the BufferedReader: " + e, device);
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the socket and streams and stops the reconnect process.
     */
    public void close() {
        // Set first, so a reconnect thread that connects afterwards sees it and closes its new
        // socket.
        closed = true;
        try {
            if (socket != null) {
                // The listener is not told of any status change here.
                socket.close();
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
