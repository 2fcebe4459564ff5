/*
 * Wraps the inflated activation basics screen so callers reach its nineteen child views through
 * typed fields instead of repeated id lookups. Either inflate overload builds the view tree from
 * the layout resource and hands the root to bind, or a caller passes an existing root straight to
 * bind. bind resolves every child by id and calls the private constructor only when all of them
 * are found, so every public field is non-null once an instance exists. A missing child stops
 * construction with a NullPointerException naming that id, and a root that is not a FrameLayout
 * fails the cast in bind.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityActivationBasicsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView activationCodeDesc;

  @NonNull
  public final TextView activationCodeTitle;

  @NonNull
  public final Button confirmAndReboot;

  @NonNull
  public final Button connectionChange;

  @NonNull
  public final TextView connectionName;

  @NonNull
  public final Button dateTimeChange;

  @NonNull
  public final TextView dateTimeDateTime;

  @NonNull
  public final TextView dateTimeTimeZone;

  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final LinearLayout linearLayoutFirmwareUpgradeRequired;

  @NonNull
  public final TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay;

  @NonNull
  public final TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint;

  @NonNull
  public final LinearLayout linearLayoutItems;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button screenRotationChange;

  @NonNull
  public final TextView screenRotationCurrent;

  @NonNull
  public final LinearLayout screenRotationLayout;

  @NonNull
  public final View settingsCatcher;

  /**
   * Reached only through bind, which passes the root and each child in this parameter order after
   * confirming none is null; adding a view means extending the parameter list, the field set and
   * the bind call together.
   */
  private ActivityActivationBasicsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView activationCodeDesc, @NonNull TextView activationCodeTitle,
      @NonNull Button confirmAndReboot, @NonNull Button connectionChange,
      @NonNull TextView connectionName, @NonNull Button dateTimeChange,
      @NonNull TextView dateTimeDateTime, @NonNull TextView dateTimeTimeZone,
      @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutFirmwareUpgradeRequired,
      @NonNull TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay,
      @NonNull TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint,
      @NonNull LinearLayout linearLayoutItems, @NonNull LinearLayout linearLayoutRoot,
      @NonNull ProgressBar progressBar, @NonNull Button screenRotationChange,
      @NonNull TextView screenRotationCurrent, @NonNull LinearLayout screenRotationLayout,
      @NonNull View settingsCatcher) {
    this.rootView = rootView;
    this.activationCodeDesc = activationCodeDesc;
    this.activationCodeTitle = activationCodeTitle;
    this.confirmAndReboot = confirmAndReboot;
    this.connectionChange = connectionChange;
    this.connectionName = connectionName;
    this.dateTimeChange = dateTimeChange;
    this.dateTimeDateTime = dateTimeDateTime;
    this.dateTimeTimeZone = dateTimeTimeZone;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutFirmwareUpgradeRequired = linearLayoutFirmwareUpgradeRequired;
    this.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay = linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay;
    this.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint = linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint;
    this.linearLayoutItems = linearLayoutItems;
    this.linearLayoutRoot = linearLayoutRoot;
    this.progressBar = progressBar;
    this.screenRotationChange = screenRotationChange;
    this.screenRotationCurrent = screenRotationCurrent;
    this.screenRotationLayout = screenRotationLayout;
    this.settingsCatcher = settingsCatcher;
  }

  /**
   * Returns the FrameLayout that was the root of the inflated or bound tree, as the ViewBinding
   * contract requires.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's XML layout parameters are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static ActivityActivationBasicsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because the root is added with
   * parent.addView; a null parent with true throws before bind runs.
   */
  @NonNull
  public static ActivityActivationBasicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here while still supplying parent lets LayoutInflater build layout parameters
    // suited to parent without attaching, which leaves the attach step below under this method's
    // control.
    View root = inflater.inflate(R.layout.activity_activation_basics, parent, false);
    // Attachment happens before bind, so if a child is missing, the exception is thrown after the
    // root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in a fixed order, activationCodeDesc first and settingsCatcher last. The
   * exception names only the first absent id, and later absent ids are not reported until that one
   * is present.
   */
  @NonNull
  public static ActivityActivationBasicsBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one breaks out with its id.
    int id;
    // Leaving this labeled block through break is the only way to reach the exception, because the
    // block's last statement returns.
    missingId: {
      id = R.id.activationCodeDesc;
      TextView activationCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeDesc == null) {
        break missingId;
      }

      id = R.id.activationCodeTitle;
      TextView activationCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeTitle == null) {
        break missingId;
      }

      id = R.id.confirm_and_reboot;
      Button confirmAndReboot = ViewBindings.findChildViewById(rootView, id);
      if (confirmAndReboot == null) {
        break missingId;
      }

      id = R.id.connectionChange;
      Button connectionChange = ViewBindings.findChildViewById(rootView, id);
      if (connectionChange == null) {
        break missingId;
      }

      id = R.id.connectionName;
      TextView connectionName = ViewBindings.findChildViewById(rootView, id);
      if (connectionName == null) {
        break missingId;
      }

      id = R.id.dateTimeChange;
      Button dateTimeChange = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeChange == null) {
        break missingId;
      }

      id = R.id.dateTimeDateTime;
      TextView dateTimeDateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeDateTime == null) {
        break missingId;
      }

      id = R.id.dateTimeTimeZone;
      TextView dateTimeTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeTimeZone == null) {
        break missingId;
      }

      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.linearLayoutFirmwareUpgradeRequired;
      LinearLayout linearLayoutFirmwareUpgradeRequired = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFirmwareUpgradeRequired == null) {
        break missingId;
      }

      id = R.id.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay;
      TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay == null) {
        break missingId;
      }

      id = R.id.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint;
      TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint == null) {
        break missingId;
      }

      id = R.id.linearLayoutItems;
      LinearLayout linearLayoutItems = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutItems == null) {
        break missingId;
      }

      id = R.id.linearLayoutRoot;
      LinearLayout linearLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRoot == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.screenRotationChange;
      Button screenRotationChange = ViewBindings.findChildViewById(rootView, id);
      if (screenRotationChange == null) {
        break missingId;
      }

      id = R.id.screenRotationCurrent;
      TextView screenRotationCurrent = ViewBindings.findChildViewById(rootView, id);
      if (screenRotationCurrent == null) {
        break missingId;
      }

      id = R.id.screenRotationLayout;
      LinearLayout screenRotationLayout = ViewBindings.findChildViewById(rootView, id);
      if (screenRotationLayout == null) {
        break missingId;
      }

      id = R.id.settingsCatcher;
      View settingsCatcher = ViewBindings.findChildViewById(rootView, id);
      if (settingsCatcher == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here, after every child lookup has already succeeded.
      return new ActivityActivationBasicsBinding((FrameLayout) rootView, activationCodeDesc,
          activationCodeTitle, confirmAndReboot, connectionChange, connectionName, dateTimeChange,
          dateTimeDateTime, dateTimeTimeZone, linearLayoutContent,
          linearLayoutFirmwareUpgradeRequired,
          linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay,
          linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint, linearLayoutItems,
          linearLayoutRoot, progressBar, screenRotationChange, screenRotationCurrent,
          screenRotationLayout, settingsCatcher);
    }
    // id still holds the value assigned just before the failed lookup. For example, if every view
    // up to dateTimeChange is found but dateTimeDateTime is not, id equals R.id.dateTimeDateTime
    // and getResourceName yields a name of the form package:id/dateTimeDateTime.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException rather than a resource exception, so code
    // that wants to catch a missing layout child must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
