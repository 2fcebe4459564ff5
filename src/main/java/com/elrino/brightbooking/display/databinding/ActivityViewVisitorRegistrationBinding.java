/*
 * Binds the visitor-registration layout, whose root is a FrameLayout, to typed fields. inflate
 * inflates it without attaching, optionally adds it to a parent, then hands the root to bind. bind
 * looks up eight child views in a fixed order and stops at the first one missing, reporting its
 * resource name; otherwise it builds one holder whose fields never change. The root is exposed
 * twice, through getRoot() and through linearLayoutRootParent.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final FrameLayout linearLayoutRootParent;

  @NonNull
  public final LinearLayout registrationConnection;

  @NonNull
  public final LinearLayout registrationLanguages;

  @NonNull
  public final LinearLayout registrationProcessing;

  @NonNull
  public final Button registrationProcessingSettings;

  @NonNull
  public final LinearLayout registrationView;

  @NonNull
  public final View registrationViewRootScreenOffCatcher;

  @NonNull
  public final View settingsCatcher;

  /**
   * Only bind calls this, passing one object for both rootView and linearLayoutRootParent; all ten
   * fields are final.
   */
  private ActivityViewVisitorRegistrationBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout linearLayoutRoot, @NonNull FrameLayout linearLayoutRootParent,
      @NonNull LinearLayout registrationConnection, @NonNull LinearLayout registrationLanguages,
      @NonNull LinearLayout registrationProcessing, @NonNull Button registrationProcessingSettings,
      @NonNull LinearLayout registrationView,
      @NonNull View registrationViewRootScreenOffCatcher, @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.linearLayoutRoot = linearLayoutRoot;
    this.linearLayoutRootParent = linearLayoutRootParent;
    this.registrationConnection = registrationConnection;
    this.registrationLanguages = registrationLanguages;
    this.registrationProcessing = registrationProcessing;
    this.registrationProcessingSettings = registrationProcessingSettings;
    this.registrationView = registrationView;
    this.registrationViewRootScreenOffCatcher = registrationViewRootScreenOffCatcher;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container and is left for the
    // caller to place in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so this method, not the inflater, decides about
    // attaching; a null parent combined with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.linearLayoutRoot;
      // Each lookup assigns through a generic return to a typed local, so a view with the right id
      // but a different class throws ClassCastException here instead of breaking out of the block.
      LinearLayout linearLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRoot == null) {
        break missingId;
      }

      // The root is cast only after the first child is found, so a root that is not a FrameLayout
      // fails with ClassCastException rather than with the missing-view message.
      FrameLayout linearLayoutRootParent = (FrameLayout) rootView;

      id = R.id.registrationConnection;
      LinearLayout registrationConnection = ViewBindings.findChildViewById(rootView, id);
      if (registrationConnection == null) {
        break missingId;
      }

      id = R.id.registrationLanguages;
      LinearLayout registrationLanguages = ViewBindings.findChildViewById(rootView, id);
      if (registrationLanguages == null) {
        break missingId;
      }

      id = R.id.registrationProcessing;
      LinearLayout registrationProcessing = ViewBindings.findChildViewById(rootView, id);
      if (registrationProcessing == null) {
        break missingId;
      }

      id = R.id.registrationProcessingSettings;
      Button registrationProcessingSettings = ViewBindings.findChildViewById(rootView, id);
      if (registrationProcessingSettings == null) {
        break missingId;
      }

      id = R.id.registrationView;
      LinearLayout registrationView = ViewBindings.findChildViewById(rootView, id);
      if (registrationView == null) {
        break missingId;
      }

      id = R.id.registrationViewRootScreenOffCatcher;
      View registrationViewRootScreenOffCatcher = ViewBindings.findChildViewById(rootView, id);
      if (registrationViewRootScreenOffCatcher == null) {
        break missingId;
      }

      // This is the last lookup: reaching the constructor below means all eight ids resolved.
      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationBinding((FrameLayout) rootView, linearLayoutRoot,
          linearLayoutRootParent, registrationConnection, registrationLanguages,
          registrationProcessing, registrationProcessingSettings, registrationView,
          registrationViewRootScreenOffCatcher, settingsCatcher);
    }
    // Lookups run in order and stop at the first gap, so only one missing id is reported even when
    // several are absent, and fixing it may reveal the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
