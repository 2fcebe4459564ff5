/*
 * Runs a TCP listener on the fixed port 9090 and hands each accepted client socket to a
 * ControlTcpServerCommunication running on its own thread. run() blocks in accept() until stop()
 * sets the flag and closes the server socket, which makes accept() throw so the loop re-checks its
 * condition and exits. On the way out, run() closes the server socket and every client socket it
 * has recorded, which ends those threads too.
 */
package com.elrino.brightbooking.display.activities.views.webApp.nestedProcesses;

import android.util.Log;

import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ControlTcpServer implements Runnable {
    /**
     * Volatile because stop() reads and closes it from a different thread than the one running
     * run().
     */
    private volatile ServerSocket controlTcpServerSocket;
    private volatile boolean stopped;
    /**
     * Every accepted connection is added here so shutdown can close its socket; only the run()
     * thread reads or writes the list.
     */
    private List<ControlTcpServerCommunication> communicationList = new ArrayList<>();
    private ViewWebAppActivity viewWebAppActivity;

    public ControlTcpServer(ViewWebAppActivity viewWebAppActivity){
        this.viewWebAppActivity = viewWebAppActivity;
    }

    @Override
    public void run() {
        try {
            // If binding fails, for example because the port is taken, the field stays null, the
            // loop is skipped and run() goes straight to the shutdown steps.
            controlTcpServerSocket = new ServerSocket(9090);
        } catch (IOException e) {
            Log.e("ControlTcpServer", "Exception while starting socket");
            e.printStackTrace();
        }
        if (controlTcpServerSocket != null){
            Log.i("ControlTcpServer", "Socket started");
        }
        while (controlTcpServerSocket != null && !stopped && !controlTcpServerSocket.isClosed() && !Thread.currentThread().isInterrupted()) {
            try {
                // accept() blocks; when stop() closes the socket it throws, the catch below logs
                // it, and the loop ends because isClosed() is now true.
                Socket socket = controlTcpServerSocket.accept();
                Log.i("ControlTcpServer", "Connection thread starting: "+ socket.getRemoteSocketAddress());
                ControlTcpServerCommunication communication = new ControlTcpServerCommunication(socket, viewWebAppActivity);
                communicationList.add(communication);
                new Thread(communication).start();
            } catch (Exception e) {
                // Failures are only logged, so a single bad connection does not stop the server
                // while the socket is still open.
                Log.i("ControlTcpServer", "Socket closed, or exception while accepting socket / creating new communication thread");
            }
        }
        try { if (controlTcpServerSocket != null && !controlTcpServerSocket.isClosed()){controlTcpServerSocket.close();} } catch (Exception e){}
        // Closing a client socket makes its thread's pending readLine() fail, which ends that
        // thread's loop.
        for (ControlTcpServerCommunication communication : communicationList) { try { if (!communication.socket.isClosed()){communication.socket.close();} } catch (Exception e){} }
        Log.i("ControlTcpServer", "Server stopped");
    }

    public void stop() {
        stopped = true;
        // Copied to a local so the null check and close() act on the same reference even if the
        // field changes.
        ServerSocket serverSocket = controlTcpServerSocket;
        try {
            if (serverSocket != null) { serverSocket.close(); }
        } catch (IOException ex) { }
    }
}
