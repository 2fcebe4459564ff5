/*
 * Wraps the layout built around a platform WebView, exposing the browser, the root LinearLayout
 * and a View called screenOffClickCatcher. Callers inflate through either overload or bind an
 * existing root, and bind fails fast if a required child is absent, so no field of a returned
 * binding is null.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewWebappWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView browserWebView;

  /**
   * This refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final View screenOffClickCatcher;

  private ActivityViewWebappWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull WebView browserWebView, @NonNull LinearLayout linearLayoutRoot,
      @NonNull View screenOffClickCatcher) {
    this.rootView = rootView;
    this.browserWebView = browserWebView;
    this.linearLayoutRoot = linearLayoutRoot;
    this.screenOffClickCatcher = screenOffClickCatcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewWebappWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewWebappWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to the parent by hand, so attachToParent true with
    // a null parent ends in NullPointerException.
    View root = inflater.inflate(R.layout.activity_view_webapp_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewWebappWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // browserWebView is looked up before screenOffClickCatcher, so if both are missing the
      // message names browserWebView.
      id = R.id.browserWebView;
      WebView browserWebView = ViewBindings.findChildViewById(rootView, id);
      if (browserWebView == null) {
        break missingId;
      }

      // The root is cast, not searched for, because findChildViewById looks only at descendants. A
      // root of another type throws ClassCastException here.
      LinearLayout linearLayoutRoot = (LinearLayout) rootView;

      id = R.id.screenOffClickCatcher;
      View screenOffClickCatcher = ViewBindings.findChildViewById(rootView, id);
      if (screenOffClickCatcher == null) {
        break missingId;
      }

      return new ActivityViewWebappWebviewBinding((LinearLayout) rootView, browserWebView,
          linearLayoutRoot, screenOffClickCatcher);
    }
    // id still holds the value from the failed lookup, and that value is what gets reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
