/*
 * Sidebar fragment that shows the app version and a date and time clock. Its layout holds a
 * portrait copy and a landscape copy of every widget. All of them are filled in once when the view
 * is created. After that, only the visibility of the two blocks is switched when the orientation
 * changes, so the texts never need setting again.
 */
package com.elrino.brightbooking.display.activities._base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.utils.SettingsUtils;

import java.text.SimpleDateFormat;

public class SidebarFragment extends Fragment {
    /**
     * Holds the inflated view so that configuration changes can find both sidebar blocks without
     * inflating again.
     */
    private View fragmentView;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;

        // The view is not attached to the container here. The fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_sidebar, container, false);

        // The same version string goes into both copies, so it is already correct whichever block
        // is visible.
        TextView textViewApplicationVersion = view.findViewById(R.id.applicationVersion);
        textViewApplicationVersion.setText(
                getString(
                        R.string.sidebar_application_version,
                        SettingsUtils.versionInfo(),
                        SettingsUtils.flavorInfo()
                )
        );

        TextView textViewApplicationVersionLandscape = view.findViewById(R.id.applicationVersionLandscape);
        textViewApplicationVersionLandscape.setText(
                getString(
                        R.string.sidebar_application_version,
                        SettingsUtils.versionInfo(),
                        SettingsUtils.flavorInfo()
                )
        );

        // Uses the system's short date format for the user's locale and keeps its pattern. The
        // cast expects the platform to return a SimpleDateFormat.
        String dateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(getActivity())).toLocalizedPattern();

        TextClock dateStamp = (TextClock) view.findViewById(R.id.date_stamp);
        dateStamp.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.lato_regular));
        // Both the 12-hour and the 24-hour format are set to the date pattern, so the date looks
        // the same whatever the device's 24-hour setting is.
        dateStamp.setFormat12Hour(dateFormat);
        dateStamp.setFormat24Hour(dateFormat);

        // The time clocks only get the font. Their format stays the default, so they follow the
        // system's 12 or 24 hour choice.
        TextClock timeStamp = (TextClock) view.findViewById(R.id.time_stamp);
        timeStamp.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.lato_regular));

        TextClock dateStampLandscape = (TextClock) view.findViewById(R.id.date_stamp_landscape);
        dateStampLandscape.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.lato_regular));
        dateStampLandscape.setFormat12Hour(dateFormat);
        dateStampLandscape.setFormat24Hour(dateFormat);

        TextClock timeStampLandscape = (TextClock) view.findViewById(R.id.time_stamp_landscape);
        timeStampLandscape.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.lato_regular));

        // Must be set before setViewByOrientation, which looks up the two blocks through this
        // field.
        fragmentView = view;

        // Applies the starting orientation and returns the same inflated view as the fragment's
        // root.
        return setViewByOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the stored view. It depends on onCreateView having run first.
        setViewByOrientation(newConfig.orientation);
    }

    /**
     * GONE removes the hidden block from layout completely, so the visible block gets all of the
     * sidebar's space.
     */
    private View setViewByOrientation(int orientation) {
        View sidebarPortrait = fragmentView.findViewById(R.id.sidebar_portrait);
        View sidebarLandscape = fragmentView.findViewById(R.id.sidebar_landscape);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sidebarPortrait.setVisibility(View.GONE);
            sidebarLandscape.setVisibility(View.VISIBLE);
        } else {
            sidebarPortrait.setVisibility(View.VISIBLE);
            sidebarLandscape.setVisibility(View.GONE);
        }

        return fragmentView;
    }
}
