/*
 * Gives typed access to the seven child views of the activity_reboot layout and to its FrameLayout
 * root. The two inflate overloads inflate the layout, attach it only if asked, and pass the root
 * to bind. bind resolves each child in a fixed order and constructs the binding only when all of
 * them exist. A missing view ends the call with a NullPointerException naming that view's
 * resource.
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

/**
 * The fields are final and filled once by the private constructor, so holding a binding after its
 * views are replaced still points at the old views.
 */
public final class ActivityRebootBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView extraMessage;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button rebootNow;

  @NonNull
  public final TextView rebootingIn;

  @NonNull
  public final View settingsCatcher;

  private ActivityRebootBinding(@NonNull FrameLayout rootView, @NonNull TextView extraMessage,
      @NonNull LinearLayout linearLayoutContent, @NonNull LinearLayout linearLayoutRoot,
      @NonNull ProgressBar progressBar, @NonNull Button rebootNow, @NonNull TextView rebootingIn,
      @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.extraMessage = extraMessage;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRoot = linearLayoutRoot;
    this.progressBar = progressBar;
    this.rebootNow = rebootNow;
    this.rebootingIn = rebootingIn;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRebootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRebootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so parent only shapes layout parameters; with attachToParent true,
    // parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.activity_reboot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRebootBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error.
    int id;
    missingId: {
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

      id = R.id.reboot_now;
      Button rebootNow = ViewBindings.findChildViewById(rootView, id);
      if (rebootNow == null) {
        break missingId;
      }

      id = R.id.rebooting_in;
      TextView rebootingIn = ViewBindings.findChildViewById(rootView, id);
      if (rebootingIn == null) {
        break missingId;
      }

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityRebootBinding((FrameLayout) rootView, extraMessage, linearLayoutContent,
          linearLayoutRoot, progressBar, rebootNow, rebootingIn, settingsCatcher);
    }
    // Converts the id of the failed lookup to its full resource name so the message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
