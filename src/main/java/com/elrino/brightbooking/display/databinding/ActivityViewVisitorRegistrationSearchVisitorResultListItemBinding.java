/*
 * Wraps one search-visitor result row. The inflate methods inflate its layout, optionally add it
 * to a parent, and pass the root to bind. bind insists on a Button with id name beneath the
 * LinearLayout root, and the resulting holder keeps the row root and that button in final fields.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding implements
    ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button name;

  private ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding(
      @NonNull LinearLayout rootView, @NonNull Button name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the row
    // root's layout attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_search_visitor_result_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding bind(
      @NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.name;
      // The view is looked up below the root; a view with this id that is not a Button throws
      // ClassCastException at this assignment.
      Button name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new ActivityViewVisitorRegistrationSearchVisitorResultListItemBinding((LinearLayout) rootView, name);
    }
    // Only R.id.name can be missing here, and getResourceName turns it into a full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
