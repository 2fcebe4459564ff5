/*
 * Gives typed access to the views of the activity_view_view layout. Either inflate method inflates
 * the layout and passes its root to bind. bind finds the web view and the screen-off click catcher
 * below the root and wraps them, with the root, in one holder whose fields never change. A missing
 * child makes bind throw instead of returning a partial binding.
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

public final class ActivityViewViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView browserWebView;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final View screenOffClickCatcher;

  /**
   * Private, so bind is the only way to build an instance, and bind passes the same root object as
   * both rootView and linearLayoutRoot.
   */
  private ActivityViewViewBinding(@NonNull LinearLayout rootView,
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
  public static ActivityViewViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout parameters here; attaching happens separately below,
    // and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_view_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewViewBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.browserWebView;
      WebView browserWebView = ViewBindings.findChildViewById(rootView, id);
      if (browserWebView == null) {
        break missingId;
      }

      // The root itself serves as linearLayoutRoot, so this cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      LinearLayout linearLayoutRoot = (LinearLayout) rootView;

      id = R.id.screenOffClickCatcher;
      View screenOffClickCatcher = ViewBindings.findChildViewById(rootView, id);
      if (screenOffClickCatcher == null) {
        break missingId;
      }

      return new ActivityViewViewBinding((LinearLayout) rootView, browserWebView,
          linearLayoutRoot, screenOffClickCatcher);
    }
    // id still holds the lookup that failed, e.g. R.id.screenOffClickCatcher when only the catcher
    // is absent, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
