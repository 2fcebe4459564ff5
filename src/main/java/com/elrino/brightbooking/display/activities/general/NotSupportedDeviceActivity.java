/*
 * Tells the user the device isn't supported, shows its Android version, manufacturer and model,
 * build fingerprint and serial number, and returns to StartActivity after a countdown or when
 * Continue is pressed. onCreate sets IS_SHOWN and works out the two flags that choose an extra
 * message and a longer countdown. onResume starts a fresh CountDownTimer, which onPause or
 * redirecting cancels. Settings open on a long press on the settings catcher view or through
 * gestures on the root layout, which are fed to SettingsGestureDetectorListener.
 */
package com.elrino.brightbooking.display.activities.general;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.special.SettingsGestureDetectorListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

public class NotSupportedDeviceActivity extends SidebarActivity implements IRedirectListener {
    /**
     * This field is static and set to true in onCreate. StartActivity.determineRedirect checks
     * device support only while it is false, so once this screen has been shown in the process,
     * that check does not send the app here again.
     */
    public static boolean IS_SHOWN;

    SharedPreferences sharedPreferences;

    SettingsGestureDetectorListener settingsListener;
    GestureDetectorCompat settingsGestureDetectorCompat;

    View settingsCatcher;
    LinearLayout linearLayoutSettings;
    TextView informationText;
    TextView continuingIn;
    Button continueNow;

    CountDownTimer countDownContinue;
    boolean isIAdeaButNoAddOn = false;
    boolean isProDvxButNoApi = false;

    TextView infoAndroidVersion;
    TextView infoManufacturer;
    TextView infoFirmwareVersion;
    TextView infoSerialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_not_supported_device);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        IS_SHOWN = true;

        settingsListener = new SettingsGestureDetectorListener(this);
        settingsGestureDetectorCompat = new GestureDetectorCompat(this, settingsListener);

        settingsCatcher = findViewById(R.id.settingsCatcher);
        settingsCatcher.setLongClickable(true);
        settingsCatcher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                settingsListener.showSettings(null);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        informationText = (TextView)findViewById(R.id.not_supported_information);

        // Both flags require the device wrapper to report the device as unsupported. When both are
        // true the first one's message wins, and when neither is, informationText keeps the
        // visibility set in the layout.
        isIAdeaButNoAddOn = ManufacturerUtils.isIAdea()
                && !MainApplication.getDeviceWrapper().isSupported();

        isProDvxButNoApi = ManufacturerUtils.isProDvxWithProDvxApiSupport()
                && !MainApplication.getDeviceWrapper().isSupported();

        if (isIAdeaButNoAddOn) {
            informationText.setVisibility(View.VISIBLE);
            informationText.setText(getString(R.string.not_supported_device_message_is_iadea_but_no_addon));
        } else if(isProDvxButNoApi) {
            informationText.setVisibility(View.VISIBLE);
            informationText.setText(getString(R.string.not_supported_device_message_is_prodvx_but_no_api));
        }

        linearLayoutSettings = (LinearLayout)findViewById(R.id.linearLayoutRoot);
        linearLayoutSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the events, and returning false lets the touch
                // continue to the layout's normal handling.
                settingsGestureDetectorCompat.onTouchEvent(event);
                return false;
            }
        });

        continuingIn = (TextView)findViewById(R.id.continuing_in);

        continueNow = (Button)findViewById(R.id.continue_now);
        continueNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled first so that its onFinish cannot issue a second
                // redirect.
                countDownContinue.cancel();
                redirect();
            }
        });

        infoAndroidVersion = findViewById(R.id.info_android_version);
        infoAndroidVersion.setText(Build.VERSION.RELEASE);

        infoManufacturer = findViewById(R.id.info_manufacturer_and_model);
        infoManufacturer.setText(String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

        infoFirmwareVersion = findViewById(R.id.info_firmware_version);
        // The firmware version field shows the build fingerprint.
        infoFirmwareVersion.setText(Build.FINGERPRINT);

        infoSerialNumber = findViewById(R.id.info_serial_number);
        infoSerialNumber.setText(MainApplication.getDeviceWrapper().getSerialNumber());
    }

    @Override
    protected void onResume() {
        super.onResume();

        KioskUtils.setKioskMode(this, KioskMode.On);
        SettingsUtils.screenMode(this, ScreenMode.On);

        // The countdown lasts 30 s normally and 60 s when either flag is set. In debug it lasts 3
        // s, which overrides both.
        int intervalMillis = 30000;
        if (isIAdeaButNoAddOn || isProDvxButNoApi)
            intervalMillis = 60000;

        if(ContextUtils.inDebug(this))
            intervalMillis = 3000;

        countDownContinue = new CountDownTimer(intervalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left are truncated: 29950 ms shows 29, and anything under 1000 ms
                // shows 0.
                Integer seconds = (int) (millisUntilFinished / 1000);

                // The count is passed both as the plural quantity and as the format argument.
                continuingIn.setText(getResources().getQuantityString(R.plurals.not_supported_device_continuing_in, seconds, seconds));
            }

            @Override
            public void onFinish() {
                redirect();
            }
        }
            .start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume starts a new countdown, so this one must not keep running.
        countDownContinue.cancel();
    }

    @Override
    public void redirecting() {
        // Stopping the countdown here keeps its onFinish from calling redirect again once leaving
        // has begun.
        countDownContinue.cancel();
    }

    public void redirect() {
        ContextUtils.redirect(this, StartActivity.class);
    }
}
