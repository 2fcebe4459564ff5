/*
 * Holds typed references into the layout shown while waiting for activation: an ImageView under
 * the activationCodeBarcode id, title, description, value and valid-till text views, a progress
 * bar, two container layouts and a settingsCatcher view. Both inflate overloads end in bind. bind
 * is the only caller of the constructor and calls it only after each of the nine children has been
 * found, so no public field is null on a built instance. A missing child raises a
 * NullPointerException carrying that child's resource name.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityActivationWaitingForActivationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The only ImageView in this binding and the first child bind checks, so a layout without it
   * fails before any text view is examined.
   */
  @NonNull
  public final ImageView activationCodeBarcode;

  @NonNull
  public final TextView activationCodeDesc;

  @NonNull
  public final TextView activationCodeTitle;

  @NonNull
  public final TextView activationCodeValidTill;

  @NonNull
  public final TextView activationCodeValue;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Plain View type, so the lookup accepts any widget class under this id.
   */
  @NonNull
  public final View settingsCatcher;

  /**
   * Private; bind is the sole caller and supplies the arguments in field order.
   */
  private ActivityActivationWaitingForActivationBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView activationCodeBarcode, @NonNull TextView activationCodeDesc,
      @NonNull TextView activationCodeTitle, @NonNull TextView activationCodeValidTill,
      @NonNull TextView activationCodeValue, @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutRoot, @NonNull ProgressBar progressBar,
      @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.activationCodeBarcode = activationCodeBarcode;
    this.activationCodeDesc = activationCodeDesc;
    this.activationCodeTitle = activationCodeTitle;
    this.activationCodeValidTill = activationCodeValidTill;
    this.activationCodeValue = activationCodeValue;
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
  public static ActivityActivationWaitingForActivationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationWaitingForActivationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to LayoutInflater; parent only supplies layout parameters
    // here, and attachment is done explicitly below.
    View root = inflater.inflate(R.layout.activity_activation_waiting_for_activation, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationWaitingForActivationBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.activationCodeBarcode;
      ImageView activationCodeBarcode = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeBarcode == null) {
        break missingId;
      }

      id = R.id.activationCodeDesc;
      TextView activationCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeDesc == null) {
        break missingId;
      }

      id = R.id.activationCodeTitle;
      TextView activationCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeTitle == null) {
        break missingId;
      }

      id = R.id.activationCodeValidTill;
      TextView activationCodeValidTill = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeValidTill == null) {
        break missingId;
      }

      id = R.id.activationCodeValue;
      TextView activationCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeValue == null) {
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

      // A root of any class other than FrameLayout fails this cast with ClassCastException.
      return new ActivityActivationWaitingForActivationBinding((FrameLayout) rootView,
          activationCodeBarcode, activationCodeDesc, activationCodeTitle, activationCodeValidTill,
          activationCodeValue, linearLayoutContent, linearLayoutRoot, progressBar, settingsCatcher);
    }
    // id names the child whose lookup failed. For instance, a layout without
    // activationCodeValidTill stops right after the title check and reports that id, even if
    // activationCodeValue is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
