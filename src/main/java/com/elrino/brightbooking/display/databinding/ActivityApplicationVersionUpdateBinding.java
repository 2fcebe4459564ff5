/*
 * Maps the application version update layout onto typed fields: two container layouts, three text
 * views named message, messageError and messageProgress, a progress bar and a settingsCatcher
 * view. inflate builds the tree and passes its root to bind. bind looks up each child and
 * constructs the binding only when all seven are present; otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class ActivityApplicationVersionUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageError;

  @NonNull
  public final TextView messageProgress;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as View, so any widget type carrying this id is accepted.
   */
  @NonNull
  public final View settingsCatcher;

  private ActivityApplicationVersionUpdateBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout linearLayoutContent, @NonNull LinearLayout linearLayoutRoot,
      @NonNull TextView message, @NonNull TextView messageError, @NonNull TextView messageProgress,
      @NonNull ProgressBar progressBar, @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRoot = linearLayoutRoot;
    this.message = message;
    this.messageError = messageError;
    this.messageProgress = messageProgress;
    this.progressBar = progressBar;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApplicationVersionUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApplicationVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; when parent is given, it only shapes the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_application_version_update, parent, false);
    // addView is called on parent directly, so passing true with a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApplicationVersionUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one breaks out with its id.
    int id;
    missingId: {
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

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messageError;
      TextView messageError = ViewBindings.findChildViewById(rootView, id);
      if (messageError == null) {
        break missingId;
      }

      id = R.id.messageProgress;
      TextView messageProgress = ViewBindings.findChildViewById(rootView, id);
      if (messageProgress == null) {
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

      return new ActivityApplicationVersionUpdateBinding((FrameLayout) rootView, linearLayoutContent,
          linearLayoutRoot, message, messageError, messageProgress, progressBar, settingsCatcher);
    }
    // For example, if message is found but messageError is absent, id was last set to
    // R.id.messageError, so that name appears in the exception even when messageProgress is
    // missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
