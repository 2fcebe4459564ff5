/*
 * Binds the sidebar fragment layout, which holds a version label, a date clock and a time clock in
 * both a portrait and a landscape set, plus the two LinearLayouts that contain those sets. bind
 * requires all eight children in whichever fragment_sidebar variant inflate resolves, so every
 * layout variant must declare both sets of ids. The root itself is reachable only through getRoot,
 * not through a named field. Apart from these final view references, the class keeps no state.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class FragmentSidebarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView applicationVersion;

  @NonNull
  public final TextView applicationVersionLandscape;

  /**
   * TextClock refreshes its own text, so the binding only hands over the reference and never
   * updates the time.
   */
  @NonNull
  public final TextClock dateStamp;

  @NonNull
  public final TextClock dateStampLandscape;

  @NonNull
  public final LinearLayout sidebarLandscape;

  @NonNull
  public final LinearLayout sidebarPortrait;

  @NonNull
  public final TextClock timeStamp;

  @NonNull
  public final TextClock timeStampLandscape;

  private FragmentSidebarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView applicationVersion, @NonNull TextView applicationVersionLandscape,
      @NonNull TextClock dateStamp, @NonNull TextClock dateStampLandscape,
      @NonNull LinearLayout sidebarLandscape, @NonNull LinearLayout sidebarPortrait,
      @NonNull TextClock timeStamp, @NonNull TextClock timeStampLandscape) {
    this.rootView = rootView;
    this.applicationVersion = applicationVersion;
    this.applicationVersionLandscape = applicationVersionLandscape;
    this.dateStamp = dateStamp;
    this.dateStampLandscape = dateStampLandscape;
    this.sidebarLandscape = sidebarLandscape;
    this.sidebarPortrait = sidebarPortrait;
    this.timeStamp = timeStamp;
    this.timeStampLandscape = timeStampLandscape;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSidebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSidebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root View is returned. A true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_sidebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSidebarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The eight lookups run in a fixed order, and the first one to return null decides the
      // reported id. If both landscape clocks are missing, only R.id.date_stamp_landscape appears,
      // because it is checked before time_stamp_landscape.
      id = R.id.applicationVersion;
      TextView applicationVersion = ViewBindings.findChildViewById(rootView, id);
      if (applicationVersion == null) {
        break missingId;
      }

      id = R.id.applicationVersionLandscape;
      TextView applicationVersionLandscape = ViewBindings.findChildViewById(rootView, id);
      if (applicationVersionLandscape == null) {
        break missingId;
      }

      // XML ids here use underscores while the fields are camelCase, so R.id.date_stamp fills
      // dateStamp. Search the layout for the underscore form when renaming.
      id = R.id.date_stamp;
      TextClock dateStamp = ViewBindings.findChildViewById(rootView, id);
      if (dateStamp == null) {
        break missingId;
      }

      id = R.id.date_stamp_landscape;
      TextClock dateStampLandscape = ViewBindings.findChildViewById(rootView, id);
      if (dateStampLandscape == null) {
        break missingId;
      }

      id = R.id.sidebar_landscape;
      LinearLayout sidebarLandscape = ViewBindings.findChildViewById(rootView, id);
      if (sidebarLandscape == null) {
        break missingId;
      }

      id = R.id.sidebar_portrait;
      LinearLayout sidebarPortrait = ViewBindings.findChildViewById(rootView, id);
      if (sidebarPortrait == null) {
        break missingId;
      }

      id = R.id.time_stamp;
      TextClock timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      id = R.id.time_stamp_landscape;
      TextClock timeStampLandscape = ViewBindings.findChildViewById(rootView, id);
      if (timeStampLandscape == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Any other root type throws ClassCastException here,
      // after every child was found.
      return new FragmentSidebarBinding((LinearLayout) rootView, applicationVersion,
          applicationVersionLandscape, dateStamp, dateStampLandscape, sidebarLandscape,
          sidebarPortrait, timeStamp, timeStampLandscape);
    }
    // getResourceName produces the package:id/name text that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
