/*
 * Gives typed access to the two EditText fields of the
 * activity_settings_printer_change_connection_mode_badge_print_service layout, whose root is a
 * LinearLayout. Both inflate overloads inflate that layout and pass the root to bind. bind looks
 * up the api key field first and then the ip address field, and builds the binding only when both
 * are found. A missing field raises a NullPointerException that names its resource.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

/**
 * The two EditText fields are final and set only through bind, so each binding is tied to one
 * inflated tree.
 */
public final class ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, unlike the FrameLayout roots of the other bindings here, so getRoot
   * returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText settingsPrinterChangeConnectionModeBadgePrintServiceApiKey;

  @NonNull
  public final EditText settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress;

  private ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding(
      @NonNull LinearLayout rootView,
      @NonNull EditText settingsPrinterChangeConnectionModeBadgePrintServiceApiKey,
      @NonNull EditText settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress) {
    this.rootView = rootView;
    this.settingsPrinterChangeConnectionModeBadgePrintServiceApiKey = settingsPrinterChangeConnectionModeBadgePrintServiceApiKey;
    this.settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress = settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here; when attachToParent is true, parent must be non-null, or the addView
    // below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_settings_printer_change_connection_mode_badge_print_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding bind(
      @NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.settings_printer_change_connection_mode_badge_print_service_api_key;
      EditText settingsPrinterChangeConnectionModeBadgePrintServiceApiKey = ViewBindings.findChildViewById(rootView, id);
      if (settingsPrinterChangeConnectionModeBadgePrintServiceApiKey == null) {
        break missingId;
      }

      id = R.id.settings_printer_change_connection_mode_badge_print_service_ip_address;
      EditText settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the inflated root is not a LinearLayout.
      return new ActivitySettingsPrinterChangeConnectionModeBadgePrintServiceBinding((LinearLayout) rootView,
          settingsPrinterChangeConnectionModeBadgePrintServiceApiKey,
          settingsPrinterChangeConnectionModeBadgePrintServiceIpAddress);
    }
    // id is whichever of the two lookups failed; its full resource name becomes the end of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
