/*
 * Receives log messages from the control library and echoes them to logcat at the matching Android
 * priority when asked. Once activateWebViewListener has been called, it also forwards them to the
 * web page as JSON.
 */
package com.elrino.brightbooking.display.activities.views.webApp.control;

import android.util.Log;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;
import com.elrino.brightbooking.display.activities.views.webApp.setup.IBrowser;
import com.elrino.control.logging.ControlLogMessage;
import com.elrino.control.logging.IControlLoggerListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ControlCoreLogListener implements IControlLoggerListener {
    /**
     * Starts off, so messages logged before activateWebViewListener go only to logcat. Nothing
     * here turns forwarding off again.
     */
    private boolean sendToWebView = false;

    private IBrowser webView;
    public ControlCoreLogListener(IBrowser webView)
    {
        this.webView = webView;
    }
    @Override
    public void onLogMessage(ControlLogMessage logMessage, boolean logToLogcat) {
        int level = 0;

        // Translates the library's level to an Android Log priority. A level outside these four
        // cases leaves the priority at 0.
        switch (logMessage.level){
            case DEBUG:
                level = Log.DEBUG;
                break;
            case INFO:
                level = Log.INFO;
                break;
            case WARN:
                level = Log.WARN;
                break;
            case ERROR:
                level = Log.ERROR;
                break;
        }

        if (logToLogcat) {
            Log.println(level, "ControlCore", logMessage.logMessage);
        }

        if (sendToWebView) {
            // The whole message object is serialized, with dates rendered in this pattern ending
            // in a literal Z.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            String message = gson.toJson(logMessage);

            webView.getWebCommunicationSender().onLogMessage(new JavascriptDataString(message));
        }
    }

    public void activateWebViewListener() {
        sendToWebView = true;
    }
}
