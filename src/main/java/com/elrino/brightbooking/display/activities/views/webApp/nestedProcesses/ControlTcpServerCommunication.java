/*
 * Serves one accepted control connection by reading newline-terminated text requests and answering
 * the room-state query from the activity's screen and LED modes. Any other request line is read
 * and ignored, with no reply. The loop runs until the socket is closed, which happens when the
 * client disconnects, when any exception occurs, or when ControlTcpServer closes the public socket
 * during shutdown.
 */
package com.elrino.brightbooking.display.activities.views.webApp.nestedProcesses;

import android.util.Log;

import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ControlTcpServerCommunication implements Runnable {
    /**
     * Public so ControlTcpServer can close it at shutdown.
     */
    public Socket socket;
    private BufferedReader input;
    private OutputStreamWriter output;
    private ViewWebAppActivity viewWebAppActivity;

    public ControlTcpServerCommunication(Socket acceptedSocket, ViewWebAppActivity viewWebAppActivity) {
        this.socket = acceptedSocket;
        this.viewWebAppActivity = viewWebAppActivity;
        try {
            // No charset is passed, so both streams use the platform default encoding.
            input = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            output = new OutputStreamWriter(this.socket.getOutputStream());
            Log.i("ControlTcpServer", "Connection thread started");
        } catch (IOException e) {
            // When stream setup fails the socket is closed here, so run() exits before it can
            // touch the null reader.
            try { if (!this.socket.isClosed()) { this.socket.close(); } } catch (IOException ex) { }
        }
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                String request = input.readLine();
                // readLine() returns null at end of stream, meaning the client has closed its
                // side, so closing the socket ends the loop.
                if (request == null) { socket.close(); continue; }
                if (request.equals("Q_GB_RM_STATE")) {
                    // With the screen Off the reply is night; when it is On, the LED colour
                    // decides. For example, screen On with ledMode Orange sends
                    // "GB_RM_ALMOST_OCCUPIED\n".
                    switch (viewWebAppActivity.screenOnOffMode()) {
                        case Unknown: output.write("GB_RM_UNKNOWN"); break;
                        case Off: output.write("GB_RM_NIGHT"); break;
                        case On: {
                            // The Unknown and Off LED modes both report as unknown, the same reply
                            // as an unknown screen mode.
                            switch (viewWebAppActivity.ledMode) {
                                case Unknown: case Off:
                                    output.write("GB_RM_UNKNOWN"); break;
                                case Green:
                                    output.write("GB_RM_AVAILABLE"); break;
                                case Red:
                                    output.write("GB_RM_OCCUPIED"); break;
                                case Orange:
                                    output.write("GB_RM_ALMOST_OCCUPIED"); break;
                            } break;
                        }
                    }
                    // The newline ends each reply. The flush is needed because the writer buffers,
                    // so without it the client would wait.
                    output.write("\n"); output.flush();
                }
            } catch (Exception e) {
                Log.e("ControlTcpServer", "Exception while communicating with client");
                // Any failure closes the socket, including the exception raised when
                // ControlTcpServer closes it during a blocking read, so the loop ends.
                try { if (!socket.isClosed()) { socket.close(); } } catch (IOException ex) { }
            }
        }
        Log.i("ControlTcpServer", "Connection thread stopped");
    }
}
