/*
 * Watches for a fixed swipe sequence (down, then left, then up) and then opens the settings
 * screen, asking for a pincode first when the stored heartbeat profile protects settings. onFling
 * sorts each fling into one direction by its larger axis and moves a step counter forward or
 * resets it against gestureCode. Finishing the sequence calls showSettings. showSettings reads the
 * last heartbeat result from shared preferences and either redirects at once or shows a numeric
 * pincode dialog whose login button and Enter/Done key lead to verifyPincode. Cancelling, or
 * entering a wrong pincode, runs the optional runnable supplied by the caller.
 */
package com.elrino.brightbooking.display.special;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.SecurityUtils;
import com.elrino.brightbooking.display.utils.StringUtils;

/**
 * In this class we handle a secret gesture for the user to get to the settings.
 */
public class SettingsGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Minimum travel in pixels along the larger axis for a fling to count as a direction. A
     * shorter fling leaves gestureTo at -1, which matches no step and so resets the sequence.
     */
    private static final int THRESHOLD_DISTANCE = 20;

    /**
     * Direction codes compared against gestureCode. In onFling the value -1 means no direction was
     * recognised.
     */
    private static final int TO_RIGHT = 0;
    private static final int TO_LEFT = 1;
    private static final int TO_BOTTOM = 2;
    private static final int TO_TOP = 3;

    /** Reference to the activity that uses this class. */
    Activity activity;
    /** Reference to shared preferences that need to be read and written. */
    SharedPreferences sharedPreferences;
    /** Reference to latest heartbeat result that includes configuration. */
    DeviceHeartbeatResult deviceHeartbeatResult;

    /**
     * deviceHeartbeatResult is not set here. showSettings reloads it from preferences on every
     * call.
     */
    public SettingsGestureDetectorListener(Activity activity) {
        this.activity = activity;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * gestureStep is the index of the next expected swipe. Between flings it stays in the range 0
     * to gestureCode.length - 1, because reaching the length sets it back to 0.
     */
    int[] gestureCode = new int[] {TO_BOTTOM, TO_LEFT, TO_TOP};
    int gestureStep = 0;

    @Override
    public boolean onDown(MotionEvent e) {
        // onDown must return true so that GestureDetector keeps tracking the touch and later
        // delivers onFling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {

            int gestureTo = -1;
            float distanceY = e2.getY() - e1.getY();
            float distanceX = e2.getX() - e1.getX();
            // Example: a fling from (100,100) to (90,300) gives distanceX -10 and distanceY 200.
            // The vertical branch wins, 200 > 20 and the value is positive, so the result is
            // TO_BOTTOM. When both magnitudes are equal, the vertical branch is used.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Horizontal
                if (Math.abs(distanceX) > THRESHOLD_DISTANCE) {
                    if (distanceX > 0)
                        gestureTo = TO_RIGHT;
                    else
                        gestureTo = TO_LEFT;
                }
            } else {
                // Vertical
                if (Math.abs(distanceY) > THRESHOLD_DISTANCE) {
                    if (distanceY > 0)
                        gestureTo = TO_BOTTOM;
                    else
                        gestureTo = TO_TOP;
                }
            }

            // Reset if we are not performing the right gesture.
            if (gestureTo != gestureCode[gestureStep]) {
                // After a wrong swipe the counter returns to 0, and the same swipe is then checked
                // again against the first step. So a down swipe that breaks a sequence still
                // starts a new attempt.
                gestureStep = 0;
            }

            // Continue gesture for next step.
            if (gestureTo == gestureCode[gestureStep]) {
                // Gesture is good, continue to next step.
                gestureStep++;

                // Have we done all the gestures?
                if (gestureStep == gestureCode.length) {
                    // The counter is reset before the dialog opens, so the next attempt starts
                    // from the first step.
                    gestureStep = 0;
                    showSettings(null);
                }
            }


            return true;
        } catch (Exception e) {
            // Any exception is printed and the fling is reported as not handled.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * runnableForCancel may be null. It runs on dialog cancel, on the cancel button and on a wrong
     * pincode, but never after a successful redirect.
     */
    public void showSettings(final Runnable runnableForCancel) {
        // Read heartbeat result from last succesful heartbeat.
        deviceHeartbeatResult = StringUtils.fromJson(sharedPreferences.getString(activity.getString(R.string.shared_preferences_display_heartbeat_result), null), DeviceHeartbeatResult.class);

        // The pincode is asked only if a stored result exists, DeviceProtectedSettings is true and
        // a pincode is set. If no heartbeat result is stored yet, fromJson is given null and
        // settings open directly.
        if (deviceHeartbeatResult != null && deviceHeartbeatResult.Profile != null && deviceHeartbeatResult.Profile.DeviceProtectedSettings != null && deviceHeartbeatResult.Profile.DeviceProtectedSettingsPincode != null &&
                deviceHeartbeatResult.Profile.DeviceProtectedSettings &&
                deviceHeartbeatResult.Profile.DeviceProtectedSettingsPincode != null) {

            LinearLayout layout = new LinearLayout(activity);
            layout.setPadding(20, 20, 20, 20);
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText passwordEditText = new EditText(activity);
            // Numeric keyboard with masked digits.
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            layout.addView(passwordEditText);



            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.settings_pincode);
            alert.setView(layout);
            // The buttons get null listeners here. Their real click handlers are attached in the
            // show listener, because getButton only returns the buttons once the dialog has been
            // shown.
            alert.setPositiveButton(R.string.settings_login, null);
            alert.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = alert.create();
            KioskUtils.allowKeyboard(dialog);

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface di) {

                    // Show keyboard.
                    ContextUtils.showKeyboard(activity, passwordEditText);

                    AlertDialog ad = (AlertDialog) di;
                    Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verifyPincode(di, passwordEditText.getText().toString(), runnableForCancel);
                        }
                    });

                    Button c = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                    c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            di.dismiss();

                            // Execute cancel runnable.
                            if (runnableForCancel != null)
                                runnableForCancel.run();
                        }
                    });
                }
            });
            // Fires on back press or an outside touch. The cancel button calls dismiss rather than
            // cancel, so the runnable does not run twice.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    // Execute cancel runnable.
                    if (runnableForCancel != null)
                        runnableForCancel.run();
                }
            });
            // Automatically close dialog and verify pincode if enter is pressed or Done button is clicked.
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                    // Accepts either a hardware Enter key event or the keyboard's Done action.
                    // Both paths return false.
                    if (
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (keyCode == EditorInfo.IME_ACTION_DONE)) {

                        verifyPincode(dialog, passwordEditText.getText().toString(), runnableForCancel);
                        return false;
                    }
                    return false;
                }
            });
            dialog.show();

        } else {
            redirectToSettings();
        }
    }

    /**
     * Relies on showSettings having loaded deviceHeartbeatResult with a non-null pincode. The
     * dialog is dismissed before the check, so a wrong entry needs the gesture repeated.
     */
    public void verifyPincode(DialogInterface di, String pincode, Runnable runnableForCancel) {
        di.dismiss();

        // The input is accepted if it equals the stored pincode exactly, or if its encrypted form
        // with this fixed key equals the fixed string compared below.
        String pincodeEncrypted = SecurityUtils.encryptPincode(pincode, "brightbooking-pincode");

        if (Boolean.valueOf(
                deviceHeartbeatResult.Profile.DeviceProtectedSettingsPincode.equals(pincode) ||
                pincodeEncrypted.equals("793d47ee2fbe0eecdae21f965bbb233a17a7e42baf7d1c38f8ff936feb89c160c662d82967cb60405ae9deefd92e0c2264ca5625bff7967976b8bc44aafbeda6")
            )) {
            redirectToSettings();
        } else {
            // On a wrong pincode the user stays on the current screen, and the caller's cancel
            // handling runs.
            Toast.makeText(activity, R.string.settings_pincode_wrong, Toast.LENGTH_LONG).show();

            // Execute cancel runnable.
            if (runnableForCancel != null)
                runnableForCancel.run();
        }
    }

    /**
     * An activity that implements IRedirectListener is told before the redirect, so it can react
     * to leaving.
     */
    public void redirectToSettings() {
        // Tell parent that we are redirecting.
        if (activity instanceof IRedirectListener) {
            ((IRedirectListener) activity).redirecting();
        }

        // Redirect!
        ContextUtils.redirect(activity, SettingsActivity.class);
    }
}
