/*
 * Holds typed references to the root LinearLayout of the sign-in photo step layout and to eleven
 * named descendants: two LinearLayouts, five Buttons, three TextViews and an ImageView. inflate
 * builds the tree from the layout resource and hands its root to bind. bind checks the ids one by
 * one and either constructs the binding or throws with the resource name of the first missing
 * view. All fields are final and set once by the private constructor, so a held instance never has
 * a null field.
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

public final class ActivityViewVisitorRegistrationStep015SignInPhotoBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as registrationSignInPhoto, since bind casts the
   * one root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInPhoto;

  @NonNull
  public final TextView registrationSignInPhotoMessage;

  @NonNull
  public final Button registrationSignInPhotoNext;

  @NonNull
  public final Button registrationSignInPhotoPrevious;

  @NonNull
  public final LinearLayout registrationSignInPhotoResult;

  @NonNull
  public final Button registrationSignInPhotoResultDelete;

  @NonNull
  public final LinearLayout registrationSignInPhotoResultNotAvailable;

  @NonNull
  public final TextView registrationSignInPhotoResultNotAvailableCountDown;

  @NonNull
  public final Button registrationSignInPhotoResultNotAvailableTake;

  @NonNull
  public final ImageView registrationSignInPhotoResultPhoto;

  @NonNull
  public final Button registrationSignInPhotoResultRetake;

  @NonNull
  public final TextView registrationSignInPhotoTitle;

  /**
   * Five Button parameters stand in a row with others of the same type. Arguments are matched only
   * by position, so reordering here without changing bind would compile yet bind the wrong
   * buttons.
   */
  private ActivityViewVisitorRegistrationStep015SignInPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInPhoto,
      @NonNull TextView registrationSignInPhotoMessage,
      @NonNull Button registrationSignInPhotoNext,
      @NonNull Button registrationSignInPhotoPrevious,
      @NonNull LinearLayout registrationSignInPhotoResult,
      @NonNull Button registrationSignInPhotoResultDelete,
      @NonNull LinearLayout registrationSignInPhotoResultNotAvailable,
      @NonNull TextView registrationSignInPhotoResultNotAvailableCountDown,
      @NonNull Button registrationSignInPhotoResultNotAvailableTake,
      @NonNull ImageView registrationSignInPhotoResultPhoto,
      @NonNull Button registrationSignInPhotoResultRetake,
      @NonNull TextView registrationSignInPhotoTitle) {
    this.rootView = rootView;
    this.registrationSignInPhoto = registrationSignInPhoto;
    this.registrationSignInPhotoMessage = registrationSignInPhotoMessage;
    this.registrationSignInPhotoNext = registrationSignInPhotoNext;
    this.registrationSignInPhotoPrevious = registrationSignInPhotoPrevious;
    this.registrationSignInPhotoResult = registrationSignInPhotoResult;
    this.registrationSignInPhotoResultDelete = registrationSignInPhotoResultDelete;
    this.registrationSignInPhotoResultNotAvailable = registrationSignInPhotoResultNotAvailable;
    this.registrationSignInPhotoResultNotAvailableCountDown = registrationSignInPhotoResultNotAvailableCountDown;
    this.registrationSignInPhotoResultNotAvailableTake = registrationSignInPhotoResultNotAvailableTake;
    this.registrationSignInPhotoResultPhoto = registrationSignInPhotoResultPhoto;
    this.registrationSignInPhotoResultRetake = registrationSignInPhotoResultRetake;
    this.registrationSignInPhotoTitle = registrationSignInPhotoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep015SignInPhotoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach, so the returned root has no
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep015SignInPhotoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false, so LayoutInflater returns the layout's own root, which bind
    // needs. The parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_015_sign_in_photo, parent, false);
    // Requires a non-null parent when true; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep015SignInPhotoBinding bind(
      @NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root is cast rather than searched for, because findChildViewById looks only among the
      // root's descendants. A non-LinearLayout root throws ClassCastException.
      LinearLayout registrationSignInPhoto = (LinearLayout) rootView;

      // Each lookup sets id first, so a break leaves id naming the view that was not found.
      id = R.id.registrationSignInPhotoMessage;
      TextView registrationSignInPhotoMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoNext;
      Button registrationSignInPhotoNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoNext == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoPrevious;
      Button registrationSignInPhotoPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoResult;
      LinearLayout registrationSignInPhotoResult = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResult == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoResultDelete;
      Button registrationSignInPhotoResultDelete = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultDelete == null) {
        break missingId;
      }

      // Lookups run in declaration order. For example, if this layout and the Title were both
      // absent, this id is reported and Title is not checked.
      id = R.id.registrationSignInPhotoResultNotAvailable;
      LinearLayout registrationSignInPhotoResultNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultNotAvailable == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoResultNotAvailableCountDown;
      TextView registrationSignInPhotoResultNotAvailableCountDown = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultNotAvailableCountDown == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoResultNotAvailableTake;
      Button registrationSignInPhotoResultNotAvailableTake = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultNotAvailableTake == null) {
        break missingId;
      }

      // The ImageView type is enforced by the typed local. A view of another type with this id
      // fails with ClassCastException instead of the missing-view message.
      id = R.id.registrationSignInPhotoResultPhoto;
      ImageView registrationSignInPhotoResultPhoto = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultPhoto == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoResultRetake;
      Button registrationSignInPhotoResultRetake = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoResultRetake == null) {
        break missingId;
      }

      // Final check. Passing it means all eleven descendants were found, so the constructor
      // receives no null.
      id = R.id.registrationSignInPhotoTitle;
      TextView registrationSignInPhotoTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, which the compiler cannot
      // verify among same-typed views.
      return new ActivityViewVisitorRegistrationStep015SignInPhotoBinding((LinearLayout) rootView,
          registrationSignInPhoto, registrationSignInPhotoMessage, registrationSignInPhotoNext,
          registrationSignInPhotoPrevious, registrationSignInPhotoResult,
          registrationSignInPhotoResultDelete, registrationSignInPhotoResultNotAvailable,
          registrationSignInPhotoResultNotAvailableCountDown,
          registrationSignInPhotoResultNotAvailableTake, registrationSignInPhotoResultPhoto,
          registrationSignInPhotoResultRetake, registrationSignInPhotoTitle);
    }
    // Reached only by a break. The name has package:type/entry form, e.g.
    // "<package>:id/registrationSignInPhotoResultPhoto".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, even though no null was passed in by the
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
