/*
 * Wraps the root LinearLayout of the sign-in fields step layout and keeps final, typed references
 * to six of its descendant views, so callers don't repeat lookups. The inflate overloads build the
 * view tree from the layout resource and pass its root to bind. bind resolves each child by id and
 * either returns a fully populated instance or throws, naming the first id it could not find. The
 * constructor is private and bind is its only caller, so every public field is set once a caller
 * holds an instance.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationStep013SignInFieldsBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as registrationSignInFields, because both come from
   * the one cast of the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInFields;

  @NonNull
  public final LinearLayout registrationSignInFieldsButtons;

  @NonNull
  public final LinearLayout registrationSignInFieldsFields;

  @NonNull
  public final TextView registrationSignInFieldsMessage;

  @NonNull
  public final Button registrationSignInFieldsNext;

  @NonNull
  public final Button registrationSignInFieldsPrevious;

  @NonNull
  public final TextView registrationSignInFieldsTitle;

  /**
   * Private so that only bind creates instances, and only after it has checked every argument for
   * null.
   */
  private ActivityViewVisitorRegistrationStep013SignInFieldsBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignInFields,
      @NonNull LinearLayout registrationSignInFieldsButtons,
      @NonNull LinearLayout registrationSignInFieldsFields,
      @NonNull TextView registrationSignInFieldsMessage, @NonNull Button registrationSignInFieldsNext,
      @NonNull Button registrationSignInFieldsPrevious,
      @NonNull TextView registrationSignInFieldsTitle) {
    this.rootView = rootView;
    this.registrationSignInFields = registrationSignInFields;
    this.registrationSignInFieldsButtons = registrationSignInFieldsButtons;
    this.registrationSignInFieldsFields = registrationSignInFieldsFields;
    this.registrationSignInFieldsMessage = registrationSignInFieldsMessage;
    this.registrationSignInFieldsNext = registrationSignInFieldsNext;
    this.registrationSignInFieldsPrevious = registrationSignInFieldsPrevious;
    this.registrationSignInFieldsTitle = registrationSignInFieldsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep013SignInFieldsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep013SignInFieldsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout parameters apply to the root. Attaching is held back here
    // and done by hand below, so inflate returns the layout root rather than the parent, as
    // LayoutInflater does when its attach flag is false.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_013_sign_in_fields, parent, false);
    // If the flag is true and the parent is null, parent.addView throws a NullPointerException, so
    // callers that attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep013SignInFieldsBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root is cast, not looked up, because findChildViewById searches only below the root. A
      // layout whose top view is not a LinearLayout throws ClassCastException here.
      LinearLayout registrationSignInFields = (LinearLayout) rootView;

      // The declared local type fixes the cast inside findChildViewById. A view that has this id
      // but another widget type fails with ClassCastException, not with the missing-view error.
      id = R.id.registrationSignInFieldsButtons;
      LinearLayout registrationSignInFieldsButtons = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsButtons == null) {
        break missingId;
      }

      id = R.id.registrationSignInFieldsFields;
      LinearLayout registrationSignInFieldsFields = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsFields == null) {
        break missingId;
      }

      id = R.id.registrationSignInFieldsMessage;
      TextView registrationSignInFieldsMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsMessage == null) {
        break missingId;
      }

      // With Next and Title both absent, id still holds Next's value when the break runs, so only
      // Next is reported.
      id = R.id.registrationSignInFieldsNext;
      Button registrationSignInFieldsNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsNext == null) {
        break missingId;
      }

      id = R.id.registrationSignInFieldsPrevious;
      Button registrationSignInFieldsPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInFieldsTitle;
      TextView registrationSignInFieldsTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInFieldsTitle == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep013SignInFieldsBinding((LinearLayout) rootView,
          registrationSignInFields, registrationSignInFieldsButtons, registrationSignInFieldsFields,
          registrationSignInFieldsMessage, registrationSignInFieldsNext,
          registrationSignInFieldsPrevious, registrationSignInFieldsTitle);
    }
    // Reached only through a break. getResourceName renders id in package:type/entry form, e.g.
    // "<package>:id/registrationSignInFieldsNext".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
