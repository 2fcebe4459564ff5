/*
 * Binds the sign-in loading layout, a LinearLayout root holding one required TextView. inflate
 * builds the tree, and bind casts the root and looks up that text view, throwing a
 * NullPointerException with its resource name if it is absent.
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

public final class ActivityViewVisitorRegistrationStep010SignInLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root. It is filled by the cast in bind, not by a lookup.
   */
  @NonNull
  public final LinearLayout registrationSignInLoading;

  @NonNull
  public final TextView registrationSignInLoadingText;

  private ActivityViewVisitorRegistrationStep010SignInLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInLoading,
      @NonNull TextView registrationSignInLoadingText) {
    this.rootView = rootView;
    this.registrationSignInLoading = registrationSignInLoading;
    this.registrationSignInLoadingText = registrationSignInLoadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep010SignInLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the layout's own root reaches bind, then attaches it by hand when asked.
   * attachToParent true needs a non-null parent, or addView throws.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep010SignInLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_010_sign_in_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep010SignInLoadingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      LinearLayout registrationSignInLoading = (LinearLayout) rootView;

      // This is the only lookup, so any missing-view error names registrationSignInLoadingText. A
      // root that is not a LinearLayout fails earlier, with ClassCastException at the cast.
      id = R.id.registrationSignInLoadingText;
      TextView registrationSignInLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInLoadingText == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep010SignInLoadingBinding((LinearLayout) rootView,
          registrationSignInLoading, registrationSignInLoadingText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
