/*
 * Binds the sign-in mode layout. inflate builds the view tree from the layout resource and passes
 * its root to bind, which casts it to LinearLayout and looks up five descendants, two text views
 * and three buttons, in a fixed order. The first lookup that returns null stops the sequence and
 * produces a NullPointerException naming that id, so a returned binding holds non-null references
 * for all six public fields.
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

/**
 * Instances exist only through inflate or bind. The private constructor just stores views that
 * bind has already checked.
 */
public final class ActivityViewVisitorRegistrationStep011SignInModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root again under its layout id. It is set from the cast in bind rather than by a lookup.
   */
  @NonNull
  public final LinearLayout registrationSignInMode;

  @NonNull
  public final TextView registrationSignInModeMessage;

  /**
   * All three Button fields are required. A layout that drops any one of them makes bind throw.
   */
  @NonNull
  public final Button registrationSignInModePrevious;

  @NonNull
  public final Button registrationSignInModeSignInNormal;

  @NonNull
  public final Button registrationSignInModeSignInQrCodeOnBadge;

  @NonNull
  public final TextView registrationSignInModeTitle;

  private ActivityViewVisitorRegistrationStep011SignInModeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInMode,
      @NonNull TextView registrationSignInModeMessage,
      @NonNull Button registrationSignInModePrevious,
      @NonNull Button registrationSignInModeSignInNormal,
      @NonNull Button registrationSignInModeSignInQrCodeOnBadge,
      @NonNull TextView registrationSignInModeTitle) {
    this.rootView = rootView;
    this.registrationSignInMode = registrationSignInMode;
    this.registrationSignInModeMessage = registrationSignInModeMessage;
    this.registrationSignInModePrevious = registrationSignInModePrevious;
    this.registrationSignInModeSignInNormal = registrationSignInModeSignInNormal;
    this.registrationSignInModeSignInQrCodeOnBadge = registrationSignInModeSignInQrCodeOnBadge;
    this.registrationSignInModeTitle = registrationSignInModeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep011SignInModeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep011SignInModeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent. When
    // attachToParent is true the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_011_sign_in_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep011SignInModeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      LinearLayout registrationSignInMode = (LinearLayout) rootView;

      // Lookups run in this order: message, previous, normal, QR-code badge, title. If both the
      // message and the title are absent, the error names the message, since its check comes
      // first.
      id = R.id.registrationSignInModeMessage;
      TextView registrationSignInModeMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInModeMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignInModePrevious;
      Button registrationSignInModePrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInModePrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInModeSignInNormal;
      Button registrationSignInModeSignInNormal = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInModeSignInNormal == null) {
        break missingId;
      }

      id = R.id.registrationSignInModeSignInQrCodeOnBadge;
      Button registrationSignInModeSignInQrCodeOnBadge = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInModeSignInQrCodeOnBadge == null) {
        break missingId;
      }

      id = R.id.registrationSignInModeTitle;
      TextView registrationSignInModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInModeTitle == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationStep011SignInModeBinding((LinearLayout) rootView,
          registrationSignInMode, registrationSignInModeMessage, registrationSignInModePrevious,
          registrationSignInModeSignInNormal, registrationSignInModeSignInQrCodeOnBadge,
          registrationSignInModeTitle);
    }
    // id holds the last id assigned before the break, which is the missing view's.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
