/*
 * Reads setup and activation state from the default SharedPreferences, using keys taken from
 * string resources.
 */
package com.elrino.brightbooking.display.special;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;

public class ActivationStateHelpers {
    private SharedPreferences sharedPreferences;
    private Context context;

    public ActivationStateHelpers(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean needsBasicSetup() {
        // Basic setup is needed until the basics flag is stored as true; a missing flag reads as
        // false.
        return !sharedPreferences.getBoolean(context.getString(R.string.shared_preferences_basics), false);
    }

    public boolean isNotActivated() {
        return !isActivated();
    }

    public boolean isActivated() {
        String token = sharedPreferences.getString(context.getString(R.string.shared_preferences_token), "");
        // A missing token falls back to "", so a device without a stored token counts as not
        // activated.
        return !token.equals("");
    }
}
