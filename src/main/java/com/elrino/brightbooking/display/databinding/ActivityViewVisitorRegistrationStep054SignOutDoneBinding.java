/*
 * Wraps the visitor registration sign-out-done layout so callers get its confirm button, logo
 * image, fallback logo text, message and title as typed fields. Both inflate overloads end in
 * bind, and callers holding an already inflated root can call bind directly. bind checks that
 * every required child exists before it builds the object, so a returned binding never holds a
 * null view.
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

public final class ActivityViewVisitorRegistrationStep054SignOutDoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root into this field instead of
   * searching for it.
   */
  @NonNull
  public final LinearLayout registrationSignOutDone;

  @NonNull
  public final Button registrationSignOutDoneConfirm;

  @NonNull
  public final ImageView registrationSignOutDoneLogo;

  @NonNull
  public final TextView registrationSignOutDoneLogoDefault;

  @NonNull
  public final TextView registrationSignOutDoneMessage;

  @NonNull
  public final TextView registrationSignOutDoneTitle;

  private ActivityViewVisitorRegistrationStep054SignOutDoneBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignOutDone,
      @NonNull Button registrationSignOutDoneConfirm,
      @NonNull ImageView registrationSignOutDoneLogo,
      @NonNull TextView registrationSignOutDoneLogoDefault,
      @NonNull TextView registrationSignOutDoneMessage,
      @NonNull TextView registrationSignOutDoneTitle) {
    this.rootView = rootView;
    this.registrationSignOutDone = registrationSignOutDone;
    this.registrationSignOutDoneConfirm = registrationSignOutDoneConfirm;
    this.registrationSignOutDoneLogo = registrationSignOutDoneLogo;
    this.registrationSignOutDoneLogoDefault = registrationSignOutDoneLogoDefault;
    this.registrationSignOutDoneMessage = registrationSignOutDoneMessage;
    this.registrationSignOutDoneTitle = registrationSignOutDoneTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep054SignOutDoneBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep054SignOutDoneBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned View is the layout root and not the parent; a
    // non-null parent still supplies the layout params. Attaching is done by hand below, so
    // passing attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_054_sign_out_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep054SignOutDoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast rather than looked up because findChildViewById searches only
      // descendants. A root that is not a LinearLayout fails here with ClassCastException.
      LinearLayout registrationSignOutDone = (LinearLayout) rootView;

      // Each id is written to the shared id variable before its lookup, so after a break id names
      // the first missing child. For example, if the button exists but the logo does not, control
      // leaves at the logo check with id set to R.id.registrationSignOutDoneLogo, and the later
      // lookups never run.
      id = R.id.registrationSignOutDoneConfirm;
      Button registrationSignOutDoneConfirm = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutDoneConfirm == null) {
        break missingId;
      }

      id = R.id.registrationSignOutDoneLogo;
      ImageView registrationSignOutDoneLogo = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutDoneLogo == null) {
        break missingId;
      }

      id = R.id.registrationSignOutDoneLogoDefault;
      TextView registrationSignOutDoneLogoDefault = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutDoneLogoDefault == null) {
        break missingId;
      }

      id = R.id.registrationSignOutDoneMessage;
      TextView registrationSignOutDoneMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutDoneMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignOutDoneTitle;
      TextView registrationSignOutDoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutDoneTitle == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep054SignOutDoneBinding((LinearLayout) rootView,
          registrationSignOutDone, registrationSignOutDoneConfirm, registrationSignOutDoneLogo,
          registrationSignOutDoneLogoDefault, registrationSignOutDoneMessage,
          registrationSignOutDoneTitle);
    }
    // This is reached only through a break. getResourceName turns the int into its package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
