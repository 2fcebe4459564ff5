/*
 * Wraps the sign-in completion layout, a LinearLayout root with five required views beneath it, so
 * callers use typed fields instead of repeated lookups by id. inflate builds the layout, attaches
 * it only if asked, and then passes it to bind, which also accepts an existing view. bind checks
 * each child id in a fixed order and throws a NullPointerException naming the first one it cannot
 * find. Only when all are found does the private constructor store them in final fields.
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

public final class ActivityViewVisitorRegistrationStep021SignInDoneBinding implements ViewBinding {
  /**
   * Backs getRoot; bind stores the same object in registrationSignInDone.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInDone;

  @NonNull
  public final Button registrationSignInDoneConfirm;

  @NonNull
  public final ImageView registrationSignInDoneLogo;

  @NonNull
  public final TextView registrationSignInDoneLogoDefault;

  @NonNull
  public final TextView registrationSignInDoneMessage;

  @NonNull
  public final TextView registrationSignInDoneTitle;

  /**
   * Private so that only bind, after finding every view, can create an instance.
   */
  private ActivityViewVisitorRegistrationStep021SignInDoneBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInDone,
      @NonNull Button registrationSignInDoneConfirm, @NonNull ImageView registrationSignInDoneLogo,
      @NonNull TextView registrationSignInDoneLogoDefault,
      @NonNull TextView registrationSignInDoneMessage,
      @NonNull TextView registrationSignInDoneTitle) {
    this.rootView = rootView;
    this.registrationSignInDone = registrationSignInDone;
    this.registrationSignInDoneConfirm = registrationSignInDoneConfirm;
    this.registrationSignInDoneLogo = registrationSignInDoneLogo;
    this.registrationSignInDoneLogoDefault = registrationSignInDoneLogoDefault;
    this.registrationSignInDoneMessage = registrationSignInDoneMessage;
    this.registrationSignInDoneTitle = registrationSignInDoneTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep021SignInDoneBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep021SignInDoneBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView by hand keeps the return value as the layout
    // root that bind expects.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_021_sign_in_done, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep021SignInDoneBinding bind(
      @NonNull View rootView) {
    // Carries the id of the current lookup out of the labelled block when a lookup fails.
    int id;
    missingId: {
      // The root must be a LinearLayout or this cast throws ClassCastException before any child
      // lookup.
      LinearLayout registrationSignInDone = (LinearLayout) rootView;

      id = R.id.registrationSignInDoneConfirm;
      Button registrationSignInDoneConfirm = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInDoneConfirm == null) {
        break missingId;
      }

      id = R.id.registrationSignInDoneLogo;
      // The logo ImageView and the logo text view below it are separate required views; both must
      // exist, so neither may be removed from the layout.
      ImageView registrationSignInDoneLogo = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInDoneLogo == null) {
        break missingId;
      }

      id = R.id.registrationSignInDoneLogoDefault;
      TextView registrationSignInDoneLogoDefault = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInDoneLogoDefault == null) {
        break missingId;
      }

      id = R.id.registrationSignInDoneMessage;
      TextView registrationSignInDoneMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInDoneMessage == null) {
        break missingId;
      }

      // As the last lookup, the title is reported missing only when the four earlier ones
      // succeeded.
      id = R.id.registrationSignInDoneTitle;
      TextView registrationSignInDoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInDoneTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root is passed as both rootView and
      // registrationSignInDone.
      return new ActivityViewVisitorRegistrationStep021SignInDoneBinding((LinearLayout) rootView,
          registrationSignInDone, registrationSignInDoneConfirm, registrationSignInDoneLogo,
          registrationSignInDoneLogoDefault, registrationSignInDoneMessage,
          registrationSignInDoneTitle);
    }
    // getResourceName turns the saved id into "package:type/name" form, e.g. a missing confirm
    // button gives a name ending in ":id/registrationSignInDoneConfirm".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
