/*
 * Gives typed access to the views of the activity_not_supported_device layout so callers need no
 * repeated lookups. Both inflate overloads inflate that layout and end in bind, and a caller that
 * already holds an inflated root can call bind directly. bind looks up ten child views in a fixed
 * order and builds the binding only when it finds every one of them. The first view it cannot find
 * stops it with a NullPointerException that names that view's resource. The root must be a
 * FrameLayout, because bind casts it before building the object.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

/**
 * Every public field is final and set once by the private constructor, so a binding stays tied to
 * the view tree it was built from; inflating the layout again needs a new binding.
 */
public final class ActivityNotSupportedDeviceBinding implements ViewBinding {
  /**
   * Private and returned through getRoot, which narrows the type to FrameLayout so callers need no
   * cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button continueNow;

  @NonNull
  public final TextView continuingIn;

  @NonNull
  public final TextView infoAndroidVersion;

  @NonNull
  public final TextView infoFirmwareVersion;

  @NonNull
  public final TextView infoManufacturerAndModel;

  @NonNull
  public final TextView infoSerialNumber;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final TextView notSupportedInformation;

  /**
   * Typed as plain View, so callers get only View methods unless they cast it.
   */
  @NonNull
  public final View settingsCatcher;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every argument
   * for null.
   */
  private ActivityNotSupportedDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull Button continueNow, @NonNull TextView continuingIn,
      @NonNull TextView infoAndroidVersion, @NonNull TextView infoFirmwareVersion,
      @NonNull TextView infoManufacturerAndModel, @NonNull TextView infoSerialNumber,
      @NonNull LinearLayout linearLayoutContent, @NonNull LinearLayout linearLayoutRoot,
      @NonNull TextView notSupportedInformation, @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.continueNow = continueNow;
    this.continuingIn = continuingIn;
    this.infoAndroidVersion = infoAndroidVersion;
    this.infoFirmwareVersion = infoFirmwareVersion;
    this.infoManufacturerAndModel = infoManufacturerAndModel;
    this.infoSerialNumber = infoSerialNumber;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutRoot = linearLayoutRoot;
    this.notSupportedInformation = notSupportedInformation;
    this.settingsCatcher = settingsCatcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotSupportedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so layout parameters on the layout's root element are not resolved
    // against any container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotSupportedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asked to attach, so parent only
    // supplies layout parameters; the addView below does the attaching. When attachToParent is
    // true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_not_supported_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id, in field order. Example: if continue_now is found but
   * continuing_in is not, the block is left with id equal to R.id.continuing_in, and the message
   * becomes the fixed prefix followed by a resource name ending in id/continuing_in.
   */
  @NonNull
  public static ActivityNotSupportedDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.continue_now;
      Button continueNow = ViewBindings.findChildViewById(rootView, id);
      if (continueNow == null) {
        break missingId;
      }

      id = R.id.continuing_in;
      TextView continuingIn = ViewBindings.findChildViewById(rootView, id);
      if (continuingIn == null) {
        break missingId;
      }

      id = R.id.info_android_version;
      TextView infoAndroidVersion = ViewBindings.findChildViewById(rootView, id);
      if (infoAndroidVersion == null) {
        break missingId;
      }

      id = R.id.info_firmware_version;
      TextView infoFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (infoFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.info_manufacturer_and_model;
      TextView infoManufacturerAndModel = ViewBindings.findChildViewById(rootView, id);
      if (infoManufacturerAndModel == null) {
        break missingId;
      }

      id = R.id.info_serial_number;
      TextView infoSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (infoSerialNumber == null) {
        break missingId;
      }

      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.linearLayoutRoot;
      LinearLayout linearLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRoot == null) {
        break missingId;
      }

      id = R.id.not_supported_information;
      TextView notSupportedInformation = ViewBindings.findChildViewById(rootView, id);
      if (notSupportedInformation == null) {
        break missingId;
      }

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast throws ClassCastException when the
      // root is not a FrameLayout.
      return new ActivityNotSupportedDeviceBinding((FrameLayout) rootView, continueNow,
          continuingIn, infoAndroidVersion, infoFirmwareVersion, infoManufacturerAndModel,
          infoSerialNumber, linearLayoutContent, linearLayoutRoot, notSupportedInformation,
          settingsCatcher);
    }
    // id still holds the value assigned just before the break, which is the first lookup that
    // failed; getResourceName turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
