/*
 * Splits the screen between a content area and a sidebar inside the root LinearLayout, at weights
 * 0.73 and 0.27. In landscape the two sit side by side. In portrait the content sits above the
 * sidebar, with a background drawable chosen for that orientation. The split is applied in onStart
 * and again on each configuration change. Each resume also postpones the watchdog.
 */
package com.elrino.brightbooking.display.activities._base;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;

public abstract class SidebarActivity extends SettingsGestureActivity {

    private LinearLayout root;
    private LinearLayout contentContainer;
    private View sidebarContainer;

    @Override
    public void onStart() {
        super.onStart();
        // These lookups run after super.onStart, which has already checked that the root exists.
        // The content and sidebar views are assumed to be in the same layout.
        root = (LinearLayout) findViewById(R.id.linearLayoutRoot);
        contentContainer = (LinearLayout) findViewById(R.id.linearLayoutContent);
        sidebarContainer = findViewById(R.id.sidebar_fragment);
        // Hide the action bar for supporting the full screen to the app
        getSupportActionBar().hide();

        // Applies the current orientation once, so the first frame already has the right split.
        setViewByOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first.
        WatchdogManager.triggerPostpone(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the change itself instead of being
        // recreated. The split is then rebuilt in place.
        setViewByOrientation(newConfig.orientation);
    }

    private void setViewByOrientation(int orientation) {
        // Any value other than landscape, including undefined, uses the portrait arrangement.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            changeToLandscape();
        else
            changeToPortrait();
    }

    private void changeToLandscape() {
        root.setOrientation(LinearLayout.HORIZONTAL);

        // A size of 0 along the split axis lets the weights share the space. The weights 0.73 and
        // 0.27 add up to 1, so on a 1000 px wide screen the content gets about 730 px and the
        // sidebar about 270 px.
        contentContainer.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.73));
        // The background is swapped together with the orientation, so each direction gets its own
        // drawable.
        contentContainer.setBackground(getResources().getDrawable(R.drawable.background));
        sidebarContainer.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.27));
    }

    private void changeToPortrait() {
        root.setOrientation(LinearLayout.VERTICAL);

        // Here the height is 0, so the same weights divide the vertical space and the sidebar
        // takes the bottom 27 percent.
        contentContainer.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.73));
        contentContainer.setBackground(getResources().getDrawable(R.drawable.background_portrait));
        sidebarContainer.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.27));
    }
}
