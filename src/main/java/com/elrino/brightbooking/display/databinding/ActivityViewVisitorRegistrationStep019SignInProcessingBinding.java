/*
 * Binds the processing layout, a LinearLayout root holding one required text view, for direct
 * access. Both inflate overloads inflate the layout and hand its root to bind, which casts the
 * root and looks up the single child, throwing if it is absent.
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

public final class ActivityViewVisitorRegistrationStep019SignInProcessingBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same object as registrationSignInProcessing.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInProcessing;

  @NonNull
  public final TextView registrationSignInProcessingText;

  private ActivityViewVisitorRegistrationStep019SignInProcessingBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignInProcessing,
      @NonNull TextView registrationSignInProcessingText) {
    this.rootView = rootView;
    this.registrationSignInProcessing = registrationSignInProcessing;
    this.registrationSignInProcessingText = registrationSignInProcessingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep019SignInProcessingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep019SignInProcessingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root because attachToParent is false here; attaching happens on the
    // next line, and only with a non-null parent.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_019_sign_in_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep019SignInProcessingBinding bind(
      @NonNull View rootView) {
    // The cast happens before the lookup block, so a root that is not a LinearLayout throws
    // ClassCastException before id is even assigned.
    LinearLayout registrationSignInProcessing = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.registrationSignInProcessingText;
      // Searches below the root for the only required child; a null result breaks out with id
      // still set to it.
      TextView registrationSignInProcessingText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInProcessingText == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep019SignInProcessingBinding((LinearLayout) rootView,
          registrationSignInProcessing, registrationSignInProcessingText);
    }
    // The thrown message names the missing text view's resource, so a layout without it fails at
    // bind time rather than on later use.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
