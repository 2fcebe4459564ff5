/*
 * Binds the sign-out overview layout to typed fields: title and message text, a photo ImageView,
 * name title and value TextViews, a host LinearLayout with its title and value, and previous and
 * next buttons. inflate builds the view tree and hands its root to bind. bind casts the root to
 * LinearLayout and checks eleven children by id in alphabetical order. It returns a binding of
 * final fields only when every child is found; otherwise it throws a NullPointerException naming
 * the first absent id.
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

public final class ActivityViewVisitorRegistrationStep052SignOutOverviewBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same object as registrationSignOutOverview, because bind passes the
   * root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignOutOverview;

  @NonNull
  public final LinearLayout registrationSignOutOverviewHost;

  @NonNull
  public final TextView registrationSignOutOverviewHostTitle;

  @NonNull
  public final TextView registrationSignOutOverviewHostValue;

  @NonNull
  public final TextView registrationSignOutOverviewMessage;

  @NonNull
  public final TextView registrationSignOutOverviewNameTitle;

  @NonNull
  public final TextView registrationSignOutOverviewNameValueExtra;

  @NonNull
  public final TextView registrationSignOutOverviewNameValueName;

  @NonNull
  public final Button registrationSignOutOverviewNext;

  /**
   * The only ImageView here. If the layout holds another view class at this id, the assignment in
   * bind fails with ClassCastException instead of reporting a missing view.
   */
  @NonNull
  public final ImageView registrationSignOutOverviewPhoto;

  @NonNull
  public final Button registrationSignOutOverviewPrevious;

  @NonNull
  public final TextView registrationSignOutOverviewTitle;

  /**
   * Private, so instances come only from bind, after each of the eleven lookups succeeded.
   * Neighbouring TextView parameters share a type, so swapped arguments still compile.
   */
  private ActivityViewVisitorRegistrationStep052SignOutOverviewBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignOutOverview,
      @NonNull LinearLayout registrationSignOutOverviewHost,
      @NonNull TextView registrationSignOutOverviewHostTitle,
      @NonNull TextView registrationSignOutOverviewHostValue,
      @NonNull TextView registrationSignOutOverviewMessage,
      @NonNull TextView registrationSignOutOverviewNameTitle,
      @NonNull TextView registrationSignOutOverviewNameValueExtra,
      @NonNull TextView registrationSignOutOverviewNameValueName,
      @NonNull Button registrationSignOutOverviewNext, @NonNull ImageView registrationSignOutOverviewPhoto,
      @NonNull Button registrationSignOutOverviewPrevious,
      @NonNull TextView registrationSignOutOverviewTitle) {
    this.rootView = rootView;
    this.registrationSignOutOverview = registrationSignOutOverview;
    this.registrationSignOutOverviewHost = registrationSignOutOverviewHost;
    this.registrationSignOutOverviewHostTitle = registrationSignOutOverviewHostTitle;
    this.registrationSignOutOverviewHostValue = registrationSignOutOverviewHostValue;
    this.registrationSignOutOverviewMessage = registrationSignOutOverviewMessage;
    this.registrationSignOutOverviewNameTitle = registrationSignOutOverviewNameTitle;
    this.registrationSignOutOverviewNameValueExtra = registrationSignOutOverviewNameValueExtra;
    this.registrationSignOutOverviewNameValueName = registrationSignOutOverviewNameValueName;
    this.registrationSignOutOverviewNext = registrationSignOutOverviewNext;
    this.registrationSignOutOverviewPhoto = registrationSignOutOverviewPhoto;
    this.registrationSignOutOverviewPrevious = registrationSignOutOverviewPrevious;
    this.registrationSignOutOverviewTitle = registrationSignOutOverviewTitle;
  }

  /**
   * Returns LinearLayout instead of View, narrowing the type declared by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and stays detached.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep052SignOutOverviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep052SignOutOverviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for the root, while the false flag keeps
    // it from attaching. Attaching happens separately just below.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_052_sign_out_overview, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose tree holds the required ids, not only one made by inflate. The root
   * must be a LinearLayout for the cast below.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep052SignOutOverviewBinding bind(
      @NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Throws ClassCastException if the layout's root is not a LinearLayout; no lookup runs in
      // that case.
      LinearLayout registrationSignOutOverview = (LinearLayout) rootView;

      // With Host and Photo both missing, only Host is reported, because it is checked first and
      // the break skips the rest.
      id = R.id.registrationSignOutOverviewHost;
      // Found anywhere under the root. The host title and value are also looked up from the root,
      // not from this LinearLayout, so they may sit inside it or outside.
      LinearLayout registrationSignOutOverviewHost = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewHost == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewHostTitle;
      TextView registrationSignOutOverviewHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewHostTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewHostValue;
      TextView registrationSignOutOverviewHostValue = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewHostValue == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewMessage;
      TextView registrationSignOutOverviewMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewNameTitle;
      TextView registrationSignOutOverviewNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewNameTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewNameValueExtra;
      TextView registrationSignOutOverviewNameValueExtra = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewNameValueExtra == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewNameValueName;
      TextView registrationSignOutOverviewNameValueName = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewNameValueName == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewNext;
      Button registrationSignOutOverviewNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewNext == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewPhoto;
      ImageView registrationSignOutOverviewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewPhoto == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewPrevious;
      Button registrationSignOutOverviewPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignOutOverviewTitle;
      TextView registrationSignOutOverviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutOverviewTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, with the root cast again and
      // also passed as registrationSignOutOverview.
      return new ActivityViewVisitorRegistrationStep052SignOutOverviewBinding((LinearLayout) rootView,
          registrationSignOutOverview, registrationSignOutOverviewHost,
          registrationSignOutOverviewHostTitle, registrationSignOutOverviewHostValue,
          registrationSignOutOverviewMessage, registrationSignOutOverviewNameTitle,
          registrationSignOutOverviewNameValueExtra, registrationSignOutOverviewNameValueName,
          registrationSignOutOverviewNext, registrationSignOutOverviewPhoto,
          registrationSignOutOverviewPrevious, registrationSignOutOverviewTitle);
    }
    // Reached only through a break; getResourceName gives a full name such as
    // package:id/registrationSignOutOverviewTitle for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
