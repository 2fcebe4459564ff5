/*
 * Sends native-to-page messages into an Android WebView by running a page function with a JSON
 * argument. Every interface method funnels into sendMessage with its own name. The JSON is built
 * on the calling thread, and the script evaluation is posted to the WebView's thread.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.send.browsers;

import android.util.Log;
import android.webkit.WebView;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataBoolean;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataCommunicationSetup;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataNfc;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.google.gson.Gson;

import org.json.JSONObject;

public class WebViewCommunicationSender implements WebCommunicationSender {
    private final WebView webView;

    public WebViewCommunicationSender(WebView webView) {
        this.webView = webView;
    }

    public void loginWithActivationCodeNested(JavascriptDataString data) {
        sendMessage("loginWithActivationCodeNested", data);
    }

    public void nfcReaderResult(JavascriptDataNfc data) {
        sendMessage("nfcReaderResult", data);
    }

    public void groupStateChange(JavascriptDataString data) {
        sendMessage("groupStateChange", data);
    }

    public void onLogMessage(JavascriptDataString data) {
        sendMessage("onLogMessage", data);
    }

    public void allLogMessages(JavascriptDataString data) {
        sendMessage("allLogMessages", data);
    }

    public void onDeviceStatusChanged(JavascriptDataString data) {
        sendMessage("onDeviceStatusChanged", data);
    }

    public void androidAdminModeUpdate(JavascriptDataBoolean data) {
        sendMessage("androidAdminModeUpdate", data);
    }

    public void communicationType(JavascriptDataCommunicationSetup data) {
        sendMessage("communicationType", data);
    }

    private void sendMessage(String methodName, Object data) {
        try {
            // The inner object holds the android-prefixed method name and, when present, the
            // payload as a Gson string, matching the Gecko sender's message shape.
            JSONObject messageBus = new JSONObject();
            messageBus.put("method", "android" + methodName);
            if (data != null) {
                messageBus.put("data", new Gson().toJson(data));
            }

            // The inner object is wrapped once more under a data key, so the page receives
            // {"data": {"method": ..., "data": ...}}.
            JSONObject message = new JSONObject();
            message.put("data", messageBus);

            // evaluateJavascript must run on the WebView's UI thread, so the call is posted rather
            // than made directly, which lets sendMessage be called from any thread. The try only
            // covers building the JSON, since the Runnable runs later.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The JSON text is spliced into the script as an object literal for gbPostBus,
                    // and the null callback discards whatever the function returns.
                    webView.evaluateJavascript("javascript: gbPostBus(" + message.toString() + ")", null);
                }
            });
        } catch (Exception e) {
            Log.e("brightbooking-web-comm", "Send message error: method " + methodName, e);
        }
    }
}
