/*
 * Wraps the terms-and-conditions layout, whose root is a LinearLayout, in an object that holds
 * direct references to the root and seven views beneath it. A caller either inflates the layout
 * through one of the inflate overloads or hands an already inflated view to bind. Both paths end
 * in bind, which looks up each required child once and throws as soon as one is absent. All fields
 * are final and set only by the private constructor, so after bind returns the references never
 * change and no later lookup by id is needed.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot; it is the same object as
   * registrationSignInTermsAndConditions, because bind passes the one root to both parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInTermsAndConditions;

  @NonNull
  public final Button registrationSignInTermsAndConditionsConfirm;

  @NonNull
  public final TextView registrationSignInTermsAndConditionsConfirmDisabledMessage;

  @NonNull
  public final ImageView registrationSignInTermsAndConditionsHeader;

  @NonNull
  public final TextView registrationSignInTermsAndConditionsMessage;

  @NonNull
  public final Button registrationSignInTermsAndConditionsPrevious;

  @NonNull
  public final LinearLayout registrationSignInTermsAndConditionsTextContainer;

  @NonNull
  public final TextView registrationSignInTermsAndConditionsTitle;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found before this runs.
   */
  private ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignInTermsAndConditions,
      @NonNull Button registrationSignInTermsAndConditionsConfirm,
      @NonNull TextView registrationSignInTermsAndConditionsConfirmDisabledMessage,
      @NonNull ImageView registrationSignInTermsAndConditionsHeader,
      @NonNull TextView registrationSignInTermsAndConditionsMessage,
      @NonNull Button registrationSignInTermsAndConditionsPrevious,
      @NonNull LinearLayout registrationSignInTermsAndConditionsTextContainer,
      @NonNull TextView registrationSignInTermsAndConditionsTitle) {
    this.rootView = rootView;
    this.registrationSignInTermsAndConditions = registrationSignInTermsAndConditions;
    this.registrationSignInTermsAndConditionsConfirm = registrationSignInTermsAndConditionsConfirm;
    this.registrationSignInTermsAndConditionsConfirmDisabledMessage = registrationSignInTermsAndConditionsConfirmDisabledMessage;
    this.registrationSignInTermsAndConditionsHeader = registrationSignInTermsAndConditionsHeader;
    this.registrationSignInTermsAndConditionsMessage = registrationSignInTermsAndConditionsMessage;
    this.registrationSignInTermsAndConditionsPrevious = registrationSignInTermsAndConditionsPrevious;
    this.registrationSignInTermsAndConditionsTextContainer = registrationSignInTermsAndConditionsTextContainer;
    this.registrationSignInTermsAndConditionsTitle = registrationSignInTermsAndConditionsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the returned root sits in no view hierarchy
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and attaches by hand afterwards, so the inflater
    // returns the layout's own root rather than the parent, and bind receives the LinearLayout it
    // casts; a non-null parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_016_sign_in_terms_and_conditions, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding bind(
      @NonNull View rootView) {
    // Holds the id of the lookup being tried; a failed lookup breaks out with this still set, and
    // the code after the block reports that id.
    int id;
    missingId: {
      // A root that is not a LinearLayout fails this cast with ClassCastException before any child
      // is looked up.
      LinearLayout registrationSignInTermsAndConditions = (LinearLayout) rootView;

      id = R.id.registrationSignInTermsAndConditionsConfirm;
      // findChildViewById searches the views below the root, not the root itself, and its result
      // is cast to the declared type, so a view with this id but a different widget class throws
      // ClassCastException instead of breaking out.
      Button registrationSignInTermsAndConditionsConfirm = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsConfirm == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several ids are absent only the first is
      // reported; for example, if both the disabled message and the title are missing, the
      // exception names the disabled message.
      id = R.id.registrationSignInTermsAndConditionsConfirmDisabledMessage;
      TextView registrationSignInTermsAndConditionsConfirmDisabledMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsConfirmDisabledMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignInTermsAndConditionsHeader;
      ImageView registrationSignInTermsAndConditionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsHeader == null) {
        break missingId;
      }

      id = R.id.registrationSignInTermsAndConditionsMessage;
      TextView registrationSignInTermsAndConditionsMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignInTermsAndConditionsPrevious;
      Button registrationSignInTermsAndConditionsPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInTermsAndConditionsTextContainer;
      LinearLayout registrationSignInTermsAndConditionsTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsTextContainer == null) {
        break missingId;
      }

      id = R.id.registrationSignInTermsAndConditionsTitle;
      TextView registrationSignInTermsAndConditionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInTermsAndConditionsTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views.
      return new ActivityViewVisitorRegistrationStep016SignInTermsAndConditionsBinding((LinearLayout) rootView, registrationSignInTermsAndConditions,
          registrationSignInTermsAndConditionsConfirm,
          registrationSignInTermsAndConditionsConfirmDisabledMessage,
          registrationSignInTermsAndConditionsHeader, registrationSignInTermsAndConditionsMessage,
          registrationSignInTermsAndConditionsPrevious,
          registrationSignInTermsAndConditionsTextContainer,
          registrationSignInTermsAndConditionsTitle);
    }
    // getResourceName turns the numeric id into its "package:type/name" form, e.g. a missing
    // confirm button gives a message ending in ":id/registrationSignInTermsAndConditionsConfirm".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
