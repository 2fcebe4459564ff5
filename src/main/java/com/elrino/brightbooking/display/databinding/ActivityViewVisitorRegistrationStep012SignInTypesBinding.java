/*
 * Binds the sign-in types layout. inflate builds the tree and hands the root to bind, which casts
 * it to LinearLayout, looks up one nested LinearLayout, three text views and a button, and passes
 * them to the private constructor. A missing view ends the lookups at that view and throws a
 * NullPointerException carrying its resource name, so each public field of a returned binding is
 * non-null.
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

public final class ActivityViewVisitorRegistrationStep012SignInTypesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root, set by the cast in bind.
   */
  @NonNull
  public final LinearLayout registrationSignInTypes;

  /**
   * A LinearLayout below the root, bound by id like the text views. bind only requires it to exist
   * and does not look at its contents.
   */
  @NonNull
  public final LinearLayout registrationSignInTypesBlocks;

  @NonNull
  public final TextView registrationSignInTypesMessage;

  @NonNull
  public final Button registrationSignInTypesPrevious;

  @NonNull
  public final TextView registrationSignInTypesTitle;

  /**
   * Required like the others. bind has no optional views, so a layout lacking this text view
   * cannot be bound.
   */
  @NonNull
  public final TextView registrationSignInTypesWelcomeBack;

  private ActivityViewVisitorRegistrationStep012SignInTypesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInTypes,
      @NonNull LinearLayout registrationSignInTypesBlocks,
      @NonNull TextView registrationSignInTypesMessage,
      @NonNull Button registrationSignInTypesPrevious,
      @NonNull TextView registrationSignInTypesTitle,
      @NonNull TextView registrationSignInTypesWelcomeBack) {
    this.rootView = rootView;
    this.registrationSignInTypes = registrationSignInTypes;
    this.registrationSignInTypesBlocks = registrationSignInTypesBlocks;
    this.registrationSignInTypesMessage = registrationSignInTypesMessage;
    this.registrationSignInTypesPrevious = registrationSignInTypesPrevious;
    this.registrationSignInTypesTitle = registrationSignInTypesTitle;
    this.registrationSignInTypesWelcomeBack = registrationSignInTypesWelcomeBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep012SignInTypesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep012SignInTypesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root and not the parent, and the parent only
    // supplies layout parameters here. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_012_sign_in_types, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a LinearLayout containing these ids. A root of another type
   * throws ClassCastException at the cast before any lookup.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep012SignInTypesBinding bind(
      @NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      LinearLayout registrationSignInTypes = (LinearLayout) rootView;

      // Checked first, so its absence is reported even when later views are missing too.
      id = R.id.registrationSignInTypesBlocks;
      LinearLayout registrationSignInTypesBlocks = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTypesBlocks == null) {
        break missingId;
      }

      id = R.id.registrationSignInTypesMessage;
      TextView registrationSignInTypesMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTypesMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignInTypesPrevious;
      Button registrationSignInTypesPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTypesPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInTypesTitle;
      TextView registrationSignInTypesTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTypesTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignInTypesWelcomeBack;
      TextView registrationSignInTypesWelcomeBack = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTypesWelcomeBack == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep012SignInTypesBinding((LinearLayout) rootView,
          registrationSignInTypes, registrationSignInTypesBlocks,
          registrationSignInTypesMessage, registrationSignInTypesPrevious,
          registrationSignInTypesTitle, registrationSignInTypesWelcomeBack);
    }
    // Reached only through a break. The message names whichever id was assigned last, which is the
    // view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
