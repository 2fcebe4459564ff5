/*
 * Gives typed access to the single ip address EditText of the
 * activity_settings_printer_change_connection_mode_local_network layout, whose root is a
 * LinearLayout. The inflate overloads inflate the layout and pass it to bind, which fails with a
 * NullPointerException naming the view if that view is absent.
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

public final class ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText settingsPrinterChangeConnectionModeLocalNetworkIpAddress;

  private ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding(
      @NonNull LinearLayout rootView,
      @NonNull EditText settingsPrinterChangeConnectionModeLocalNetworkIpAddress) {
    this.rootView = rootView;
    this.settingsPrinterChangeConnectionModeLocalNetworkIpAddress = settingsPrinterChangeConnectionModeLocalNetworkIpAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so parent only supplies layout parameters; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.activity_settings_printer_change_connection_mode_local_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding bind(
      @NonNull View rootView) {
    // With only one view to resolve, the missing case is handled inline instead of by a labeled
    // block.
    int id = R.id.settings_printer_change_connection_mode_local_network_ip_address;
    EditText settingsPrinterChangeConnectionModeLocalNetworkIpAddress = ViewBindings.findChildViewById(rootView, id);
    if (settingsPrinterChangeConnectionModeLocalNetworkIpAddress == null) {
      // Reports the absent view by its full resource name, so the message ends with the id entry
      // of the ip address field.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException when the root is not a LinearLayout.
    return new ActivitySettingsPrinterChangeConnectionModeLocalNetworkBinding((LinearLayout) rootView,
        settingsPrinterChangeConnectionModeLocalNetworkIpAddress);
  }
}
