/*
 * Sends native-to-page messages through a GeckoView WebExtension port. Every interface method
 * funnels into sendMessage with its own name, which builds a JSON message and posts it on the port
 * given at construction.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.send.browsers;

import android.util.Log;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataBoolean;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataCommunicationSetup;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataNfc;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.mozilla.geckoview.WebExtension;

public class GeckoCommunicationSender implements WebCommunicationSender {
    /**
     * Single port shared by every send. This class never replaces it, so a new port needs a new
     * sender.
     */
    private final WebExtension.Port port;

    public GeckoCommunicationSender(WebExtension.Port port) {
        this.port = port;
    }

    @Override
    public void loginWithActivationCodeNested(JavascriptDataString data) {
        sendMessage("loginWithActivationCodeNested", data);
    }

    @Override
    public void nfcReaderResult(JavascriptDataNfc data) {
        sendMessage("nfcReaderResult", data);
    }

    @Override
    public void groupStateChange(JavascriptDataString data) {
        sendMessage("groupStateChange", data);
    }

    @Override
    public void onLogMessage(JavascriptDataString data) {
        sendMessage("onLogMessage", data);
    }

    @Override
    public void allLogMessages(JavascriptDataString data) {
        sendMessage("allLogMessages", data);
    }

    @Override
    public void onDeviceStatusChanged(JavascriptDataString data) {
        sendMessage("onDeviceStatusChanged", data);
    }

    @Override
    public void androidAdminModeUpdate(JavascriptDataBoolean data) {
        sendMessage("androidAdminModeUpdate", data);
    }

    @Override
    public void communicationType(JavascriptDataCommunicationSetup data) {
        sendMessage("communicationType", data);
    }

    private void sendMessage(String methodName, Object data) {
        try {
            JSONObject message = new JSONObject();
            // The method name gets an android prefix, so groupStateChange arrives as
            // androidgroupStateChange, and page-side handlers must use the prefixed name.
            message.put("method", "android" + methodName);
            if (data != null) {
                // The payload is Gson text stored as a string value, not as a nested object, so
                // the page must parse data again. A null payload leaves the data key out entirely.
                message.put("data", new Gson().toJson(data));
            }
            port.postMessage(message);
        } catch (Exception e) {
            Log.e("brightbooking-web-comm", "Send message error: method " + methodName, e);
        }
    }
}
