/*
 * Binds the sign-out loading layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind casts the root to LinearLayout and looks up the one required TextView by id,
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

public final class ActivityViewVisitorRegistrationStep050SignOutLoadingBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same object as registrationSignOutLoading, because bind passes the
   * root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignOutLoading;

  @NonNull
  public final TextView registrationSignOutLoadingText;

  private ActivityViewVisitorRegistrationStep050SignOutLoadingBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignOutLoading,
      @NonNull TextView registrationSignOutLoadingText) {
    this.rootView = rootView;
    this.registrationSignOutLoading = registrationSignOutLoading;
    this.registrationSignOutLoadingText = registrationSignOutLoadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep050SignOutLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater itself never attaches the view: parent only supplies layout parameters for the
   * root, and a true attachToParent needs a non-null parent for the addView call.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep050SignOutLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_050_sign_out_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep050SignOutLoadingBinding bind(
      @NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Throws ClassCastException if the root of the layout is not a LinearLayout, before any
      // lookup runs.
      LinearLayout registrationSignOutLoading = (LinearLayout) rootView;

      id = R.id.registrationSignOutLoadingText;
      // Searches the root's descendants and returns null when none carries this id, which leads to
      // the exception below.
      TextView registrationSignOutLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutLoadingText == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep050SignOutLoadingBinding((LinearLayout) rootView,
          registrationSignOutLoading, registrationSignOutLoadingText);
    }
    // Reached only through the break; turns the int id into a full resource name of the form
    // package:id/registrationSignOutLoadingText for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
