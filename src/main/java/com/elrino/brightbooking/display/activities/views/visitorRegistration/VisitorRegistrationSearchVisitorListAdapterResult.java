/*
 * Binds each VisitorViewDevice in the adapter to a row whose button shows the visitor's name,
 * reusing recycled rows and styling each button through the same activity helper the host list
 * calls.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.common.VisitorViewDevice;

import java.util.List;

public class VisitorRegistrationSearchVisitorListAdapterResult extends ArrayAdapter<VisitorViewDevice> {
    private int resourceId;
    private ViewVisitorRegistrationActivity activity;

    public VisitorRegistrationSearchVisitorListAdapterResult(ViewVisitorRegistrationActivity activity, List<VisitorViewDevice> visitorHosts) {
        super(activity, R.layout.activity_view_visitor_registration_search_visitor_result_list_item);
        this.activity = activity;
        this.resourceId = R.layout.activity_view_visitor_registration_search_visitor_result_list_item;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(resourceId, null);

        }
        // getItem reads the adapter's own item list; a null item leaves the row unbound and
        // returned as it is.
        VisitorViewDevice p = getItem(position);
        if (p != null) {

            // The tag carries the visitor, so code holding only the row view can look up which
            // VisitorViewDevice it shows.
            v.setTag(p);
            Button name = v.findViewById(R.id.name);
            name.setText(p.Name);

            activity.styleButtonListItem(name);
        }

        return v;
    }


}
