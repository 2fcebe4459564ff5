/*
 * Holds typed references to the reuse-badge layout's LinearLayout root and the four views beneath
 * it. inflate builds the layout, attaches it to a parent if asked, and passes the root to bind,
 * which can also be used directly on an existing view. bind looks up the children one at a time
 * and throws on the first that is missing, so a binding exists only with every field filled.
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

public final class ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding implements ViewBinding {
  /**
   * Returned by getRoot and the same object as registrationSignInReuseBadge.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInReuseBadge;

  @NonNull
  public final TextView registrationSignInReuseBadgeMessage;

  @NonNull
  public final Button registrationSignInReuseBadgePrintNew;

  @NonNull
  public final Button registrationSignInReuseBadgeReuseOld;

  @NonNull
  public final TextView registrationSignInReuseBadgeTitle;

  private ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignInReuseBadge,
      @NonNull TextView registrationSignInReuseBadgeMessage,
      @NonNull Button registrationSignInReuseBadgePrintNew,
      @NonNull Button registrationSignInReuseBadgeReuseOld,
      @NonNull TextView registrationSignInReuseBadgeTitle) {
    this.rootView = rootView;
    this.registrationSignInReuseBadge = registrationSignInReuseBadge;
    this.registrationSignInReuseBadgeMessage = registrationSignInReuseBadgeMessage;
    this.registrationSignInReuseBadgePrintNew = registrationSignInReuseBadgePrintNew;
    this.registrationSignInReuseBadgeReuseOld = registrationSignInReuseBadgeReuseOld;
    this.registrationSignInReuseBadgeTitle = registrationSignInReuseBadgeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the return value as the layout's own root, which
    // bind needs; the optional parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_018_sign_in_reuse_badge, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding bind(
      @NonNull View rootView) {
    // Left holding the id of the failed lookup when a break exits the block.
    int id;
    missingId: {
      // A root of any other type than LinearLayout throws ClassCastException here.
      LinearLayout registrationSignInReuseBadge = (LinearLayout) rootView;

      id = R.id.registrationSignInReuseBadgeMessage;
      TextView registrationSignInReuseBadgeMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInReuseBadgeMessage == null) {
        break missingId;
      }

      // Both buttons are looked up separately by their own ids; a view found with the right id but
      // not a Button throws ClassCastException on assignment.
      id = R.id.registrationSignInReuseBadgePrintNew;
      Button registrationSignInReuseBadgePrintNew = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInReuseBadgePrintNew == null) {
        break missingId;
      }

      id = R.id.registrationSignInReuseBadgeReuseOld;
      Button registrationSignInReuseBadgeReuseOld = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInReuseBadgeReuseOld == null) {
        break missingId;
      }

      id = R.id.registrationSignInReuseBadgeTitle;
      TextView registrationSignInReuseBadgeTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInReuseBadgeTitle == null) {
        break missingId;
      }

      // Runs only when all four lookups returned views.
      return new ActivityViewVisitorRegistrationStep018SignInReuseBadgeBinding((LinearLayout) rootView,
          registrationSignInReuseBadge, registrationSignInReuseBadgeMessage,
          registrationSignInReuseBadgePrintNew, registrationSignInReuseBadgeReuseOld,
          registrationSignInReuseBadgeTitle);
    }
    // For example, if the title is missing, id holds its id here and the message ends in
    // ":id/registrationSignInReuseBadgeTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
