/*
 * Gives typed access to thirteen child views of the activity_view_rf layout and to its FrameLayout
 * root. The two inflate overloads inflate that layout, optionally attach it, and hand the root to
 * bind. bind resolves the thirteen ids one after another in field order and constructs the binding
 * only when every lookup succeeds. Once any lookup fails, bind does no further lookups and throws
 * a NullPointerException naming the absent view's resource. Because the fields are final, a
 * binding mirrors exactly one inflated tree.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

/**
 * Holds more views than any other binding here, so a layout edit that drops or renames any of
 * these thirteen ids makes bind throw at runtime rather than leaving a field null.
 */
public final class ActivityViewRfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView deviceStateDetail;

  @NonNull
  public final TextView lastSentDateTime;

  @NonNull
  public final TextView lastSentOccupied;

  @NonNull
  public final TextView lastSentUnoccupied;

  /**
   * The four LinearLayout fields are separate containers in the layout, and each is required; none
   * is optional.
   */
  @NonNull
  public final LinearLayout linearLayoutConnecting;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRf;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView receiverError;

  @NonNull
  public final TextView receiverStatus;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View settingsCatcher;

  @NonNull
  public final TextView webserverEnabled;

  /**
   * Private; arguments arrive from bind in the same order as the fields, after each has been
   * checked for null.
   */
  private ActivityViewRfBinding(@NonNull FrameLayout rootView,
      @NonNull TextView deviceStateDetail, @NonNull TextView lastSentDateTime,
      @NonNull TextView lastSentOccupied, @NonNull TextView lastSentUnoccupied,
      @NonNull LinearLayout linearLayoutConnecting, @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutRf, @NonNull LinearLayout linearLayoutRoot,
      @NonNull ProgressBar progressBar, @NonNull TextView receiverError,
      @NonNull TextView receiverStatus, @NonNull View settingsCatcher,
      @NonNull TextView webserverEnabled) {
    this.rootView = rootView;
    this.deviceStateDetail = deviceStateDetail;
    this.lastSentDateTime = lastSentDateTime;
    this.lastSentOccupied = lastSentOccupied;
    this.lastSentUnoccupied = lastSentUnoccupied;
    this.linearLayoutConnecting = linearLayoutConnecting;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRf = linearLayoutRf;
    this.linearLayoutRoot = linearLayoutRoot;
    this.progressBar = progressBar;
    this.receiverError = receiverError;
    this.receiverStatus = receiverStatus;
    this.settingsCatcher = settingsCatcher;
    this.webserverEnabled = webserverEnabled;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewRfBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the layout root's layout parameters are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewRfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that parent only supplies layout parameters; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_view_rf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewRfBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // This id is written with underscores, unlike the camel-case ids that follow, and the lookup
      // must use exactly the name declared in the layout.
      id = R.id.device_state_detail;
      TextView deviceStateDetail = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateDetail == null) {
        break missingId;
      }

      id = R.id.lastSentDateTime;
      TextView lastSentDateTime = ViewBindings.findChildViewById(rootView, id);
      if (lastSentDateTime == null) {
        break missingId;
      }

      id = R.id.lastSentOccupied;
      TextView lastSentOccupied = ViewBindings.findChildViewById(rootView, id);
      if (lastSentOccupied == null) {
        break missingId;
      }

      id = R.id.lastSentUnoccupied;
      TextView lastSentUnoccupied = ViewBindings.findChildViewById(rootView, id);
      if (lastSentUnoccupied == null) {
        break missingId;
      }

      id = R.id.linearLayoutConnecting;
      LinearLayout linearLayoutConnecting = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutConnecting == null) {
        break missingId;
      }

      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.linearLayoutRf;
      LinearLayout linearLayoutRf = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRf == null) {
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

      id = R.id.receiverError;
      TextView receiverError = ViewBindings.findChildViewById(rootView, id);
      if (receiverError == null) {
        break missingId;
      }

      id = R.id.receiverStatus;
      TextView receiverStatus = ViewBindings.findChildViewById(rootView, id);
      if (receiverStatus == null) {
        break missingId;
      }

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      id = R.id.webserverEnabled;
      TextView webserverEnabled = ViewBindings.findChildViewById(rootView, id);
      if (webserverEnabled == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned a view; the FrameLayout cast throws
      // ClassCastException if the layout's root element is of another type.
      return new ActivityViewRfBinding((FrameLayout) rootView, deviceStateDetail, lastSentDateTime,
          lastSentOccupied, lastSentUnoccupied, linearLayoutConnecting, linearLayoutContent,
          linearLayoutRf, linearLayoutRoot, progressBar, receiverError, receiverStatus,
          settingsCatcher, webserverEnabled);
    }
    // id holds the failed lookup's value; getResourceName gives its package:type/entry form, which
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
