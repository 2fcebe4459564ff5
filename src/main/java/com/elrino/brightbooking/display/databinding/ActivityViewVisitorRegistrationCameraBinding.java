/*
 * Binds the registration camera layout. inflate inflates it under an optional parent without
 * attaching, attaches it only on request, and then calls bind. bind finds a CameraKit camera view
 * and a VisitorRegistrationPhotoViewport beneath the FrameLayout root. Both must exist; otherwise
 * bind throws with the name of the first absent id, checking the camera view first.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.visitorRegistration.VisitorRegistrationPhotoViewport;
import com.wonderkiln.camerakit.CameraView;

public final class ActivityViewVisitorRegistrationCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CameraView registrationSignInPhotoCameraView;

  @NonNull
  public final VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame;

  /**
   * Reached only from bind; the three final fields tie the binding to one inflated view tree for
   * its lifetime.
   */
  private ActivityViewVisitorRegistrationCameraBinding(@NonNull FrameLayout rootView,
      @NonNull CameraView registrationSignInPhotoCameraView,
      @NonNull VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame) {
    this.rootView = rootView;
    this.registrationSignInPhotoCameraView = registrationSignInPhotoCameraView;
    this.registrationSignInPhotoCameraViewFrame = registrationSignInPhotoCameraViewFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationCameraBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationCameraBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; passing attachToParent true
    // requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationCameraBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.registrationSignInPhotoCameraView;
      CameraView registrationSignInPhotoCameraView = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoCameraView == null) {
        break missingId;
      }

      id = R.id.registrationSignInPhotoCameraViewFrame;
      // Assigning to the viewport type checks the found view's class, so a view of another class
      // under this id throws ClassCastException rather than reaching the missing-id path.
      VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame =
          ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInPhotoCameraViewFrame == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a root that is not a
      // FrameLayout throws ClassCastException.
      return new ActivityViewVisitorRegistrationCameraBinding((FrameLayout) rootView,
          registrationSignInPhotoCameraView, registrationSignInPhotoCameraViewFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
