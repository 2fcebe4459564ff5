/*
 * Exposes entry points that page JavaScript can call on this object, and forwards each one to the
 * wrapped WebCommunicationReceiver as a call keyed by the same method name. Calls that carry a
 * payload receive it as JSON text, which is parsed into a JSONObject before forwarding, and all
 * other calls pass null as data. The receiver therefore sees one uniform call(name, data) stream,
 * whatever the page invoked.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers;

import android.webkit.JavascriptInterface;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.WebCommunicationReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewCommunicationReceiver {
    /**
     * Target of every forwarded call. It is set once in the constructor and used by all methods,
     * so it must be non-null before the page calls in.
     */
    private WebCommunicationReceiver receiver;

    public WebViewCommunicationReceiver(WebCommunicationReceiver receiver) {
        this.receiver = receiver;
    }

    @JavascriptInterface
    public void acknowledgeConfirm() {
        receiver.call("acknowledgeConfirm", null);
    }

    @JavascriptInterface
    public void requestAdminMode() {
        receiver.call("requestAdminMode", null);
    }

    @JavascriptInterface
    public void requestDisplayNestedLoginCode() {
        receiver.call("requestDisplayNestedLoginCode", null);
    }

    @JavascriptInterface
    public void notifyHeartbeatNested(String dataString) throws JSONException {
        // A malformed or non-object string makes the JSONObject constructor throw JSONException
        // here, so the receiver is not called and the exception goes back to the bridge rather
        // than being handled in this class.
        JSONObject data = new JSONObject(dataString);
        receiver.call("notifyHeartbeatNested", data);
    }

    @JavascriptInterface
    public void notifyChanged() {
        receiver.call("notifyChanged", null);
    }

    @JavascriptInterface
    public void ledStatusAvailable() {
        receiver.call("ledStatusAvailable", null);
    }

    @JavascriptInterface
    public void ledStatusUpcoming() {
        receiver.call("ledStatusUpcoming", null);
    }

    @JavascriptInterface
    public void ledStatusOccupied() {
        receiver.call("ledStatusOccupied", null);
    }

    @JavascriptInterface
    public void ledStatusOff() {
        receiver.call("ledStatusOff", null);
    }

    @JavascriptInterface
    public void keyboardMode(String dataString) throws JSONException {
        JSONObject data = new JSONObject(dataString);
        receiver.call("keyboardMode", data);
    }

    @JavascriptInterface
    public void nfcReaderStart() {
        receiver.call("nfcReaderStart", null);
    }

    @JavascriptInterface
    public void nfcReaderStop() {
        receiver.call("nfcReaderStop", null);
    }

    @JavascriptInterface
    public void loadControlConfiguration(String dataString) throws JSONException {
        JSONObject data = new JSONObject(dataString);
        receiver.call("loadControlConfiguration", data);
    }

    @JavascriptInterface
    public void changeState(String dataString) throws JSONException {
        JSONObject data = new JSONObject(dataString);
        receiver.call("changeState", data);
    }

    @JavascriptInterface
    public void setupDevices() {
        receiver.call("setupDevices", null);
    }

    @JavascriptInterface
    public void tearDownDevices() {
        receiver.call("tearDownDevices", null);
    }

    @JavascriptInterface
    public void requestCurrentUpdates() {
        receiver.call("requestCurrentUpdates", null);
    }

    @JavascriptInterface
    public void requestLogs() {
        receiver.call("requestLogs", null);
    }

    @JavascriptInterface
    public void onConsoleLog(String dataString) throws JSONException {
        JSONObject data = new JSONObject(dataString);
        receiver.call("onConsoleLog", data);
    }
}
