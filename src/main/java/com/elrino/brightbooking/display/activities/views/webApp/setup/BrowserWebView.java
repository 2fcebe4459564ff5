/*
 * Implements IBrowser on Android's WebView. The constructor sets debugging, scale, gesture
 * detection, SSL error handling, the outbound sender, an optional JavaScript bridge named
 * "android" and web settings. setDisableValidationOfCertificate changes a field that is read on
 * each SSL error. onDestroy tears the view down and nulls it, so the instance must not be used
 * afterwards.
 */
package com.elrino.brightbooking.display.activities.views.webApp.setup;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GestureDetectorCompat;

import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.WebCommunicationReceiver;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers.WebViewCommunicationReceiver;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.WebCommunicationSender;
import com.elrino.brightbooking.display.activities.views.webApp.communication.send.browsers.WebViewCommunicationSender;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.special.SettingsGestureDetectorListener;

public class BrowserWebView implements IBrowser {
    protected Activity activity;
    private WebView webView;
    private SettingsGestureDetectorListener settingsGestureDetectorListener;
    private GestureDetectorCompat webViewGestureDetector;
    protected WebCommunicationSender sender;

    public BrowserWebView(Activity activity, WebView webView, WebCommunicationReceiver webCommunicationReceiver, boolean exposeJavascriptInterface) {
        this.activity = activity;

        settingsGestureDetectorListener = new SettingsGestureDetectorListener(activity);
        webViewGestureDetector = new GestureDetectorCompat(activity, settingsGestureDetectorListener);

        // Remote debugging is enabled only when the app is debuggable. This static setting applies
        // to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.webView = webView;
        // Passing true also clears disk cache files, so each construction starts with an empty
        // cache.
        this.webView.clearCache(true);
        // setInitialScale takes a percentage, which here is supplied per device.
        this.webView.setInitialScale(MainApplication.getDeviceWrapper().getWebViewScale());

        this.webView.setOnTouchListener((view, motionEvent) -> {
            webViewGestureDetector.onTouchEvent(motionEvent);
            return false;
        });

        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The flag is read when each error arrives, so a later setter call affects later
                // errors. The default false cancels the load.
                if (disableValidationOfCertificate) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false makes the WebView load every navigation itself instead of
                // handing it to another app.
                return false;
            }
        });

        // Unlike the Gecko version, the sender exists as soon as construction finishes.
        this.sender = new WebViewCommunicationSender(webView);

        if (exposeJavascriptInterface) {
            // When enabled, the page reaches the receiver through window.android. Otherwise this
            // class gives the page no channel back to the app.
            webView.addJavascriptInterface(new WebViewCommunicationReceiver(webCommunicationReceiver), "android");
        }

        WebSettings settings = this.webView.getSettings();
        // Lets media play without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        // Needed for pages that use localStorage or sessionStorage.
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void setVisible() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInvisible() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Starts as false, so certificate errors cancel the load until the setter is called.
     */
    private boolean disableValidationOfCertificate = false;

    @Override
    public void setDisableValidationOfCertificate(boolean disableValidationOfCertificate) {
        this.disableValidationOfCertificate = disableValidationOfCertificate;
    }

    @Override
    public void onDestroy() {
        // Clears state, pauses the view, removes its children and then destroys it. pauseTimers()
        // pauses JavaScript timers for all WebViews in the process, not just this one.
        webView.clearHistory();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();
        // After this, any further call on this instance fails with a NullPointerException.
        webView = null;
    }

    @Override
    public SettingsGestureDetectorListener getSettingsGestureDetectorListener() {
        return settingsGestureDetectorListener;
    }

    @Override
    public WebCommunicationSender getWebCommunicationSender() {
        return this.sender;
    }
}
