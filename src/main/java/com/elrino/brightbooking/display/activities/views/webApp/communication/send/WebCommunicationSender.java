/*
 * Outgoing calls from native code to the web page, one per message the page can receive, each
 * taking a Gson-serializable payload object. Implementations route the same calls to either a
 * GeckoView extension port or an Android WebView, so callers stay independent of the browser
 * engine.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.send;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataBoolean;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataCommunicationSetup;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataNfc;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;

public interface WebCommunicationSender {
    void loginWithActivationCodeNested(JavascriptDataString data);
    void nfcReaderResult(JavascriptDataNfc data);
    void groupStateChange(JavascriptDataString data);
    void onLogMessage(JavascriptDataString data);
    void allLogMessages(JavascriptDataString data);
    void onDeviceStatusChanged(JavascriptDataString data);
    void androidAdminModeUpdate(JavascriptDataBoolean data);
    void communicationType(JavascriptDataCommunicationSetup data);
}
