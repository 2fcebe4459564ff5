/*
 * Common interface for the Gecko and WebView browser implementations. It covers visibility, URL
 * loading, the certificate-validation flag, teardown, and access to the settings gesture listener
 * and the outbound message sender.
 */
package com.elrino.brightbooking.display.activities.views.webApp.setup;

import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.elrino.brightbooking.display.special.SettingsGestureDetectorListener;

public interface IBrowser {
    void setVisible();

    void setInvisible();

    void loadUrl(String url);

    void setDisableValidationOfCertificate(boolean disableValidationOfCertificate);

    void onDestroy();

    SettingsGestureDetectorListener getSettingsGestureDetectorListener();

    WebCommunicationSender getWebCommunicationSender();
}
