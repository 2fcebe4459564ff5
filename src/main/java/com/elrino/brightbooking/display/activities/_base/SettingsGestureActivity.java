/*
 * Base activity that keeps the screen awake and gives every subclass a hidden way into settings.
 * Each touch on the root layout is passed to a gesture detector, and a long press on an optional
 * catcher view opens settings directly. A subclass must set a content view holding a LinearLayout
 * with id linearLayoutRoot before onStart runs, or onStart throws. The Back key does nothing on
 * one device family.
 */
package com.elrino.brightbooking.display.activities._base;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.special.SettingsGestureDetectorListener;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

public abstract class SettingsGestureActivity extends AppCompatActivity {

    protected SettingsGestureDetectorListener settingsListener;
    protected GestureDetectorCompat settingsGestureDetectorCompat;
    protected View settingsCatcher;

    @Override
    public void onStart() {
        super.onStart();
        // The flag applies only while this window is showing, so the display stays on for the
        // whole time the activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout linearLayoutRoot = (LinearLayout) findViewById(R.id.linearLayoutRoot);

        // Fails fast, because the gesture handling below needs this root view and a layout without
        // it cannot open settings.
        if (linearLayoutRoot == null) {
            throw new RuntimeException("Cannot find LinearLayout with ID 'linearLayoutRoot'");
        }
        // A clickable view consumes the DOWN event, so the rest of the gesture keeps reaching this
        // view and its touch listener.
        linearLayoutRoot.setClickable(true);

        // The listener and detector are built again on every onStart, and the listener is given
        // this activity.
        settingsListener = new SettingsGestureDetectorListener(this);
        settingsGestureDetectorCompat = new GestureDetectorCompat(this, settingsListener);

        // The detector only watches the events. Returning false lets the view's normal touch
        // handling go on, which keeps the root clickable.
        linearLayoutRoot.setOnTouchListener((view, event) -> {
            settingsGestureDetectorCompat.onTouchEvent(event);
            return false;
        });

        settingsCatcher = findViewById(R.id.settingsCatcher);
        // Only some layouts have the catcher, so a missing view is skipped without an error.
        if (settingsCatcher != null) {
            settingsCatcher.setLongClickable(true);
            settingsCatcher.setOnLongClickListener(view -> {
                settingsListener.showSettings(null);

                // Returning false leaves the long click unconsumed after settings have been asked
                // to open.
                return false;
            });
        }
    }

    @Override
    public void onBackPressed() {
        // On these devices the press is swallowed, so the activity stays open.
        if (ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe()) {
            // Back navigation is ignored on these devices
        } else {
            super.onBackPressed();
        }
    }
}
