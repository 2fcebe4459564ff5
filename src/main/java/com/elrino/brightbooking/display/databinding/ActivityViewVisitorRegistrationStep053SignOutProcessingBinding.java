/*
 * Binds the sign-out processing layout to typed fields. inflate builds the view tree and passes
 * its root to bind. bind casts the root to LinearLayout and finds the single required TextView,
 * then either returns a binding holding both or throws an exception naming the missing id.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationStep053SignOutProcessingBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same object as registrationSignOutProcessing, since bind passes
   * the root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignOutProcessing;

  @NonNull
  public final TextView registrationSignOutProcessingText;

  private ActivityViewVisitorRegistrationStep053SignOutProcessingBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignOutProcessing,
      @NonNull TextView registrationSignOutProcessingText) {
    this.rootView = rootView;
    this.registrationSignOutProcessing = registrationSignOutProcessing;
    this.registrationSignOutProcessingText = registrationSignOutProcessingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep053SignOutProcessingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never told to attach: parent only supplies layout parameters for the root, and
   * a true attachToParent requires a non-null parent for the addView call.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep053SignOutProcessingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_053_sign_out_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep053SignOutProcessingBinding bind(
      @NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Throws ClassCastException when the layout's root is not a LinearLayout, before the lookup.
      LinearLayout registrationSignOutProcessing = (LinearLayout) rootView;

      id = R.id.registrationSignOutProcessingText;
      // Searches the root's descendants and yields null when none has this id, which sends control
      // to the exception below.
      TextView registrationSignOutProcessingText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutProcessingText == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep053SignOutProcessingBinding((LinearLayout) rootView,
          registrationSignOutProcessing, registrationSignOutProcessingText);
    }
    // Reached only through the break; converts the int id into a full name of the form
    // package:id/registrationSignOutProcessingText for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
