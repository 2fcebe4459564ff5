/*
 * Binds the root LinearLayout of the host-search step layout to fourteen typed public references:
 * the root itself, three further LinearLayouts, an EditText, a ListView, a ScrollView, four
 * TextViews and three Buttons. inflate creates the view tree from the layout resource and passes
 * its root to bind, and bind can also be called directly on a view inflated elsewhere. bind looks
 * each child up by id in a fixed order and stops at the first one that is absent, turning that id
 * into a resource name for the thrown message. Construction goes only through bind, so a caller
 * gets either an object with every field set or an exception, never a partial binding.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

public final class ActivityViewVisitorRegistrationStep014SignInSearchHostBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as registrationSignInSearchHost, so either can
   * serve as the step's top view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout registrationSignInSearchHost;

  @NonNull
  public final LinearLayout registrationSignInSearchHostHostAvailable;

  @NonNull
  public final Button registrationSignInSearchHostHostAvailableDelete;

  @NonNull
  public final LinearLayout registrationSignInSearchHostHostNotAvailable;

  @NonNull
  public final EditText registrationSignInSearchHostHostNotAvailableQuery;

  @NonNull
  public final ListView registrationSignInSearchHostHostNotAvailableQueryResultList;

  @NonNull
  public final ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;

  @NonNull
  public final TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;

  @NonNull
  public final TextView registrationSignInSearchHostMessage;

  @NonNull
  public final Button registrationSignInSearchHostNext;

  @NonNull
  public final Button registrationSignInSearchHostPrevious;

  @NonNull
  public final LinearLayout registrationSignInSearchHostSearchingHost;

  @NonNull
  public final TextView registrationSignInSearchHostSearchingHostMessage;

  @NonNull
  public final TextView registrationSignInSearchHostTitle;

  /**
   * Parameters are matched to bind's arguments purely by position. Several share a type: four
   * LinearLayouts, four TextViews and three Buttons. Swapping two of the same type would still
   * compile but would bind the wrong views, so change both lists together.
   */
  private ActivityViewVisitorRegistrationStep014SignInSearchHostBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout registrationSignInSearchHost,
      @NonNull LinearLayout registrationSignInSearchHostHostAvailable,
      @NonNull Button registrationSignInSearchHostHostAvailableDelete,
      @NonNull LinearLayout registrationSignInSearchHostHostNotAvailable,
      @NonNull EditText registrationSignInSearchHostHostNotAvailableQuery,
      @NonNull ListView registrationSignInSearchHostHostNotAvailableQueryResultList,
      @NonNull ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable,
      @NonNull TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText,
      @NonNull TextView registrationSignInSearchHostMessage,
      @NonNull Button registrationSignInSearchHostNext,
      @NonNull Button registrationSignInSearchHostPrevious,
      @NonNull LinearLayout registrationSignInSearchHostSearchingHost,
      @NonNull TextView registrationSignInSearchHostSearchingHostMessage,
      @NonNull TextView registrationSignInSearchHostTitle) {
    this.rootView = rootView;
    this.registrationSignInSearchHost = registrationSignInSearchHost;
    this.registrationSignInSearchHostHostAvailable = registrationSignInSearchHostHostAvailable;
    this.registrationSignInSearchHostHostAvailableDelete = registrationSignInSearchHostHostAvailableDelete;
    this.registrationSignInSearchHostHostNotAvailable = registrationSignInSearchHostHostNotAvailable;
    this.registrationSignInSearchHostHostNotAvailableQuery = registrationSignInSearchHostHostNotAvailableQuery;
    this.registrationSignInSearchHostHostNotAvailableQueryResultList = registrationSignInSearchHostHostNotAvailableQueryResultList;
    this.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable = registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;
    this.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText = registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;
    this.registrationSignInSearchHostMessage = registrationSignInSearchHostMessage;
    this.registrationSignInSearchHostNext = registrationSignInSearchHostNext;
    this.registrationSignInSearchHostPrevious = registrationSignInSearchHostPrevious;
    this.registrationSignInSearchHostSearchingHost = registrationSignInSearchHostSearchingHost;
    this.registrationSignInSearchHostSearchingHostMessage = registrationSignInSearchHostSearchingHostMessage;
    this.registrationSignInSearchHostTitle = registrationSignInSearchHostTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep014SignInSearchHostBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience overload: no parent supplies layout parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep014SignInSearchHostBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while the attach flag stays false, so the inflated
    // layout root is returned rather than the parent. Attaching, if asked for, happens on the next
    // lines.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_014_sign_in_search_host, parent, false);
    // A true flag needs a non-null parent, or parent.addView throws a NullPointerException before
    // bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep014SignInSearchHostBinding bind(
      @NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root's own id is never searched for. It is taken by cast, and a top view that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout registrationSignInSearchHost = (LinearLayout) rootView;

      // findChildViewById calls findViewById on each direct child of the root, so these ids may
      // sit at any depth below it, but not on the root itself.
      id = R.id.registrationSignInSearchHostHostAvailable;
      LinearLayout registrationSignInSearchHostHostAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostAvailable == null) {
        break missingId;
      }

      // id is assigned before every lookup and not changed afterwards, so at each break it names
      // exactly the lookup that just failed.
      id = R.id.registrationSignInSearchHostHostAvailableDelete;
      Button registrationSignInSearchHostHostAvailableDelete = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostAvailableDelete == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostHostNotAvailable;
      LinearLayout registrationSignInSearchHostHostNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostNotAvailable == null) {
        break missingId;
      }

      // The typed local enforces EditText. A plain TextView carrying this id in the layout would
      // fail with ClassCastException rather than with the missing-view message.
      id = R.id.registrationSignInSearchHostHostNotAvailableQuery;
      EditText registrationSignInSearchHostHostNotAvailableQuery = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostNotAvailableQuery == null) {
        break missingId;
      }

      // Only the reference is taken here. Nothing in this binding sets an adapter, so code that
      // shows results must attach one to this field.
      id = R.id.registrationSignInSearchHostHostNotAvailableQueryResultList;
      ListView registrationSignInSearchHostHostNotAvailableQueryResultList = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostNotAvailableQueryResultList == null) {
        break missingId;
      }

      // The order of these checks decides which absent view is reported. For example, with this
      // ScrollView and the title both gone, id still holds this ScrollView's id when the break
      // runs.
      id = R.id.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;
      ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;
      TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostMessage;
      TextView registrationSignInSearchHostMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostMessage == null) {
        break missingId;
      }

      // Next and Previous are both Buttons, so the constructor and bind must keep them in the same
      // relative order or each field would hold the other's view.
      id = R.id.registrationSignInSearchHostNext;
      Button registrationSignInSearchHostNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostNext == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostPrevious;
      Button registrationSignInSearchHostPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostSearchingHost;
      LinearLayout registrationSignInSearchHostSearchingHost = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostSearchingHost == null) {
        break missingId;
      }

      id = R.id.registrationSignInSearchHostSearchingHostMessage;
      TextView registrationSignInSearchHostSearchingHostMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostSearchingHostMessage == null) {
        break missingId;
      }

      // Last check. Passing it means all thirteen lookups below the root succeeded and the return
      // below is reached.
      id = R.id.registrationSignInSearchHostTitle;
      TextView registrationSignInSearchHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignInSearchHostTitle == null) {
        break missingId;
      }

      // Argument order mirrors the constructor's parameter order one-for-one; see the constructor
      // for why this matters.
      return new ActivityViewVisitorRegistrationStep014SignInSearchHostBinding((LinearLayout) rootView,
          registrationSignInSearchHost, registrationSignInSearchHostHostAvailable,
          registrationSignInSearchHostHostAvailableDelete, registrationSignInSearchHostHostNotAvailable,
          registrationSignInSearchHostHostNotAvailableQuery,
          registrationSignInSearchHostHostNotAvailableQueryResultList,
          registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable,
          registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText,
          registrationSignInSearchHostMessage, registrationSignInSearchHostNext,
          registrationSignInSearchHostPrevious, registrationSignInSearchHostSearchingHost,
          registrationSignInSearchHostSearchingHostMessage, registrationSignInSearchHostTitle);
    }
    // For example, a layout missing registrationSignInSearchHostNext yields
    // "<package>:id/registrationSignInSearchHostNext" here.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported only as a NullPointerException, so callers that want to catch a
    // broken layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
