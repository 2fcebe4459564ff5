/*
 * Binds the sign-in overview layout, a LinearLayout root with eleven required views beneath it,
 * into one object of final references. The two inflate overloads inflate that layout and pass its
 * root to bind; bind can also be called on a view that was inflated elsewhere. bind tries each id
 * in a fixed order, and the first one it cannot find is turned into a readable resource name and
 * thrown as a NullPointerException. When every lookup succeeds, the private constructor stores the
 * found views together with the root, and getRoot hands back that root.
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

public final class ActivityViewVisitorRegistrationStep017SignInOverviewBinding implements ViewBinding {
  /**
   * Backs getRoot; bind stores the same object here and in registrationSignInOverview.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInOverview;

  /**
   * A LinearLayout found by id below the root, unlike the root field, which comes from a cast.
   */
  @NonNull
  public final LinearLayout registrationSignInOverviewHost;

  @NonNull
  public final TextView registrationSignInOverviewHostTitle;

  @NonNull
  public final TextView registrationSignInOverviewHostValue;

  @NonNull
  public final TextView registrationSignInOverviewMessage;

  @NonNull
  public final TextView registrationSignInOverviewNameTitle;

  @NonNull
  public final TextView registrationSignInOverviewNameValueExtra;

  @NonNull
  public final TextView registrationSignInOverviewNameValueName;

  @NonNull
  public final Button registrationSignInOverviewNext;

  @NonNull
  public final ImageView registrationSignInOverviewPhoto;

  @NonNull
  public final Button registrationSignInOverviewPrevious;

  @NonNull
  public final TextView registrationSignInOverviewTitle;

  /**
   * Many parameters share the TextView type, so swapping two of them at a call site would compile
   * yet bind the wrong views; bind passes them in the same order as the fields.
   */
  private ActivityViewVisitorRegistrationStep017SignInOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignInOverview,
      @NonNull LinearLayout registrationSignInOverviewHost,
      @NonNull TextView registrationSignInOverviewHostTitle,
      @NonNull TextView registrationSignInOverviewHostValue,
      @NonNull TextView registrationSignInOverviewMessage,
      @NonNull TextView registrationSignInOverviewNameTitle,
      @NonNull TextView registrationSignInOverviewNameValueExtra,
      @NonNull TextView registrationSignInOverviewNameValueName,
      @NonNull Button registrationSignInOverviewNext,
      @NonNull ImageView registrationSignInOverviewPhoto,
      @NonNull Button registrationSignInOverviewPrevious,
      @NonNull TextView registrationSignInOverviewTitle) {
    this.rootView = rootView;
    this.registrationSignInOverview = registrationSignInOverview;
    this.registrationSignInOverviewHost = registrationSignInOverviewHost;
    this.registrationSignInOverviewHostTitle = registrationSignInOverviewHostTitle;
    this.registrationSignInOverviewHostValue = registrationSignInOverviewHostValue;
    this.registrationSignInOverviewMessage = registrationSignInOverviewMessage;
    this.registrationSignInOverviewNameTitle = registrationSignInOverviewNameTitle;
    this.registrationSignInOverviewNameValueExtra = registrationSignInOverviewNameValueExtra;
    this.registrationSignInOverviewNameValueName = registrationSignInOverviewNameValueName;
    this.registrationSignInOverviewNext = registrationSignInOverviewNext;
    this.registrationSignInOverviewPhoto = registrationSignInOverviewPhoto;
    this.registrationSignInOverviewPrevious = registrationSignInOverviewPrevious;
    this.registrationSignInOverviewTitle = registrationSignInOverviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep017SignInOverviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result stays detached until the caller adds it to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep017SignInOverviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching is wanted, so the call returns the inflated
    // root and not parent; the parent, if present, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_017_sign_in_overview, parent, false);
    // Adding the view needs a non-null parent; a true flag with a null parent fails with
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound after attaching, so a missing child still throws even though the view is
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep017SignInOverviewBinding bind(
      @NonNull View rootView) {
    // Tracks the id of the current lookup so that the statements after the labelled block can name
    // the view that was not found.
    int id;
    missingId: {
      // The root must be a LinearLayout; anything else throws ClassCastException here, before any
      // lookup.
      LinearLayout registrationSignInOverview = (LinearLayout) rootView;

      id = R.id.registrationSignInOverviewHost;
      // Each lookup searches below the root and casts to the declared widget type, so a view with
      // the right id but another class throws ClassCastException instead of being treated as
      // missing.
      LinearLayout registrationSignInOverviewHost = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewHost == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewHostTitle;
      TextView registrationSignInOverviewHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewHostTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewHostValue;
      TextView registrationSignInOverviewHostValue = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewHostValue == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewMessage;
      TextView registrationSignInOverviewMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewMessage == null) {
        break missingId;
      }

      // Order matters for error reporting: only the first absent id in this sequence is named.
      id = R.id.registrationSignInOverviewNameTitle;
      TextView registrationSignInOverviewNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewNameTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewNameValueExtra;
      TextView registrationSignInOverviewNameValueExtra = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewNameValueExtra == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewNameValueName;
      TextView registrationSignInOverviewNameValueName = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewNameValueName == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewNext;
      Button registrationSignInOverviewNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewNext == null) {
        break missingId;
      }

      // If the photo view is absent, the eight earlier lookups have succeeded, the break happens
      // with id set to the photo's id, and the previous-button and title lookups never run.
      id = R.id.registrationSignInOverviewPhoto;
      ImageView registrationSignInOverviewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewPhoto == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewPrevious;
      Button registrationSignInOverviewPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInOverviewTitle;
      TextView registrationSignInOverviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInOverviewTitle == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root is passed both as rootView and as
      // registrationSignInOverview.
      return new ActivityViewVisitorRegistrationStep017SignInOverviewBinding((LinearLayout) rootView,
          registrationSignInOverview, registrationSignInOverviewHost,
          registrationSignInOverviewHostTitle, registrationSignInOverviewHostValue,
          registrationSignInOverviewMessage, registrationSignInOverviewNameTitle,
          registrationSignInOverviewNameValueExtra, registrationSignInOverviewNameValueName,
          registrationSignInOverviewNext, registrationSignInOverviewPhoto,
          registrationSignInOverviewPrevious, registrationSignInOverviewTitle);
    }
    // getResourceName converts the saved numeric id into "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the resource name signals that the layout lacks a required
    // view; no binding object is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
