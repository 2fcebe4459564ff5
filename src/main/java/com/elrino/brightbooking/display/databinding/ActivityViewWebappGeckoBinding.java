/*
 * Wraps the layout that hosts a GeckoView browser, handing callers the browser, the root
 * LinearLayout and a plain View called screenOffClickCatcher. inflate loads the layout and passes
 * its root to bind, which confirms that both looked-up children exist before it builds the holder
 * of final references.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

import org.mozilla.geckoview.GeckoView;

public final class ActivityViewWebappGeckoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GeckoView browserGecko;

  /**
   * This is the same object as rootView, so it is public access to the root under a second name.
   */
  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final View screenOffClickCatcher;

  private ActivityViewWebappGeckoBinding(@NonNull LinearLayout rootView,
      @NonNull GeckoView browserGecko, @NonNull LinearLayout linearLayoutRoot,
      @NonNull View screenOffClickCatcher) {
    this.rootView = rootView;
    this.browserGecko = browserGecko;
    this.linearLayoutRoot = linearLayoutRoot;
    this.screenOffClickCatcher = screenOffClickCatcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewWebappGeckoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewWebappGeckoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the inflated root is returned, and a supplied parent only provides
    // layout params. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_view_webapp_gecko, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewWebappGeckoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Check order decides what the exception reports: a layout missing both children names
      // browserGecko, because it is tested first.
      id = R.id.browserGecko;
      GeckoView browserGecko = ViewBindings.findChildViewById(rootView, id);
      if (browserGecko == null) {
        break missingId;
      }

      // The root comes from a cast, since the child search does not match the root itself.
      LinearLayout linearLayoutRoot = (LinearLayout) rootView;

      id = R.id.screenOffClickCatcher;
      View screenOffClickCatcher = ViewBindings.findChildViewById(rootView, id);
      if (screenOffClickCatcher == null) {
        break missingId;
      }

      return new ActivityViewWebappGeckoBinding((LinearLayout) rootView, browserGecko,
          linearLayoutRoot, screenOffClickCatcher);
    }
    // The thrown NullPointerException carries the resource name of the id that was stored last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
