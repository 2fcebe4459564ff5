/*
 * Gives typed access to the device screen's views: a detail text view, two container layouts, a
 * progress bar and a settingsCatcher view. The inflate overloads create the tree from the layout
 * and delegate to bind. bind constructs the binding only after all five lookups succeed, so every
 * public field is non-null on a built instance.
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

public final class ActivityDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from the layout id device_state_detail, whose camel-case form is the field name, so
   * renaming must update both.
   */
  @NonNull
  public final TextView deviceStateDetail;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View settingsCatcher;

  private ActivityDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull TextView deviceStateDetail, @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutRoot, @NonNull ProgressBar progressBar,
      @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.deviceStateDetail = deviceStateDetail;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRoot = linearLayoutRoot;
    this.progressBar = progressBar;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, parent only informs the root's layout parameters. Attachment waits for the
    // explicit addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.device_state_detail;
      TextView deviceStateDetail = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateDetail == null) {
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

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even after all children were
      // found.
      return new ActivityDeviceBinding((FrameLayout) rootView, deviceStateDetail,
          linearLayoutContent, linearLayoutRoot, progressBar, settingsCatcher);
    }
    // Resolves id, the last one assigned before the failed lookup, into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
