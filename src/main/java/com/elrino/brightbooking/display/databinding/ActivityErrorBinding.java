/*
 * Binds the error screen layout to typed fields: title and extra-message text views, a retry
 * Button, two container layouts, a progress bar and a settingsCatcher view. Callers get an
 * instance either from inflate, which inflates the layout and delegates to bind, or from bind on
 * an existing root. bind constructs the binding only once all seven children are found and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityErrorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final TextView extraMessage;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as Button, unlike settingsCatcher, which accepts any View type.
   */
  @NonNull
  public final Button retry;

  @NonNull
  public final View settingsCatcher;

  private ActivityErrorBinding(@NonNull FrameLayout rootView, @NonNull TextView errorTitle,
      @NonNull TextView extraMessage, @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutRoot, @NonNull ProgressBar progressBar,
      @NonNull Button retry, @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.errorTitle = errorTitle;
    this.extraMessage = extraMessage;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRoot = linearLayoutRoot;
    this.progressBar = progressBar;
    this.retry = retry;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_error, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.extraMessage;
      TextView extraMessage = ViewBindings.findChildViewById(rootView, id);
      if (extraMessage == null) {
        break missingId;
      }

      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.linearLayoutRoot;
      LinearLayout linearLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRoot == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; a root of another type throws ClassCastException here.
      return new ActivityErrorBinding((FrameLayout) rootView, errorTitle, extraMessage,
          linearLayoutContent, linearLayoutRoot, progressBar, retry, settingsCatcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with the resource name appended to a fixed prefix is the only failure
    // this method raises for a missing child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
