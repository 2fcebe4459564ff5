/*
 * Fills one list row per VisitorHost with a button showing the host's name, styled through the
 * owning activity, and reuses any row Android passes back as convertView.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.common.VisitorHost;

import java.util.List;

public class VisitorRegistrationSearchHostListAdapterResult extends ArrayAdapter<VisitorHost> {
	private int resourceId;
	private ViewVisitorRegistrationActivity activity;

	public VisitorRegistrationSearchHostListAdapterResult(ViewVisitorRegistrationActivity activity, List<VisitorHost> visitorHosts) {
		super(activity, R.layout.activity_view_visitor_registration_search_host_result_list_item);
		this.activity = activity;
		this.resourceId = R.layout.activity_view_visitor_registration_search_host_result_list_item;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Only a missing convertView is inflated; a recycled row is rebound below.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(resourceId, null);

		}
		VisitorHost p = getItem(position);
		// A null item leaves the row unbound and returns it as it is.
		if (p != null) {

			// Storing the host as the row's tag lets code holding only the row view get back the
			// VisitorHost it shows.
			v.setTag(p);
			Button name = (Button) v.findViewById(R.id.name);
			name.setText(p.Name);

			activity.styleButtonListItem(name);
		}

		return v;
	}


}
