/*
 * Binds the sign-out visitor search layout to typed fields: a title and message, previous, next
 * and delete buttons, a query field, a result list and three LinearLayout sections. inflate builds
 * the view tree and passes its root to bind. bind casts the root to LinearLayout and looks up
 * thirteen children by id in a fixed order. When all are present it returns one binding whose
 * fields are final; the first absent id stops the lookups and is reported in a
 * NullPointerException.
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

public final class ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding implements ViewBinding {
  /**
   * Backs getRoot and points to the same LinearLayout as registrationSignOutSearchVisitor, because
   * bind passes the root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public alias of the root view, typed as LinearLayout.
   */
  @NonNull
  public final LinearLayout registrationSignOutSearchVisitor;

  @NonNull
  public final TextView registrationSignOutSearchVisitorMessage;

  @NonNull
  public final Button registrationSignOutSearchVisitorNext;

  @NonNull
  public final Button registrationSignOutSearchVisitorPrevious;

  /**
   * This and the two other LinearLayout sections are found anywhere under the root, so they can
   * sit at any depth in the layout. Their own children are still looked up from the root, not from
   * them.
   */
  @NonNull
  public final LinearLayout registrationSignOutSearchVisitorSearchingVisitor;

  @NonNull
  public final TextView registrationSignOutSearchVisitorSearchingVisitorMessage;

  @NonNull
  public final TextView registrationSignOutSearchVisitorTitle;

  @NonNull
  public final LinearLayout registrationSignOutSearchVisitorVisitorAvailable;

  @NonNull
  public final Button registrationSignOutSearchVisitorVisitorAvailableDelete;

  @NonNull
  public final LinearLayout registrationSignOutSearchVisitorVisitorNotAvailable;

  /**
   * The type is fixed by this field: if the layout puts another view class at this id, bind fails
   * with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final EditText registrationSignOutSearchVisitorVisitorNotAvailableQuery;

  @NonNull
  public final ListView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList;

  /**
   * This ScrollView and its text field below are looked up separately, so removing either from the
   * layout makes bind throw.
   */
  @NonNull
  public final ScrollView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable;

  @NonNull
  public final TextView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText;

  /**
   * Private, so instances come only from bind, after every view was found. Several neighbouring
   * parameters share a type (TextView, Button, LinearLayout). A swapped argument here or at the
   * call in bind therefore still compiles and silently binds the wrong view.
   */
  private ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationSignOutSearchVisitor,
      @NonNull TextView registrationSignOutSearchVisitorMessage,
      @NonNull Button registrationSignOutSearchVisitorNext,
      @NonNull Button registrationSignOutSearchVisitorPrevious,
      @NonNull LinearLayout registrationSignOutSearchVisitorSearchingVisitor,
      @NonNull TextView registrationSignOutSearchVisitorSearchingVisitorMessage,
      @NonNull TextView registrationSignOutSearchVisitorTitle,
      @NonNull LinearLayout registrationSignOutSearchVisitorVisitorAvailable,
      @NonNull Button registrationSignOutSearchVisitorVisitorAvailableDelete,
      @NonNull LinearLayout registrationSignOutSearchVisitorVisitorNotAvailable,
      @NonNull EditText registrationSignOutSearchVisitorVisitorNotAvailableQuery,
      @NonNull ListView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList,
      @NonNull ScrollView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable,
      @NonNull TextView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText) {
    this.rootView = rootView;
    this.registrationSignOutSearchVisitor = registrationSignOutSearchVisitor;
    this.registrationSignOutSearchVisitorMessage = registrationSignOutSearchVisitorMessage;
    this.registrationSignOutSearchVisitorNext = registrationSignOutSearchVisitorNext;
    this.registrationSignOutSearchVisitorPrevious = registrationSignOutSearchVisitorPrevious;
    this.registrationSignOutSearchVisitorSearchingVisitor = registrationSignOutSearchVisitorSearchingVisitor;
    this.registrationSignOutSearchVisitorSearchingVisitorMessage = registrationSignOutSearchVisitorSearchingVisitorMessage;
    this.registrationSignOutSearchVisitorTitle = registrationSignOutSearchVisitorTitle;
    this.registrationSignOutSearchVisitorVisitorAvailable = registrationSignOutSearchVisitorVisitorAvailable;
    this.registrationSignOutSearchVisitorVisitorAvailableDelete = registrationSignOutSearchVisitorVisitorAvailableDelete;
    this.registrationSignOutSearchVisitorVisitorNotAvailable = registrationSignOutSearchVisitorVisitorNotAvailable;
    this.registrationSignOutSearchVisitorVisitorNotAvailableQuery = registrationSignOutSearchVisitorVisitorNotAvailableQuery;
    this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList = registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList;
    this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable = registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable;
    this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText = registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText;
  }

  /**
   * Returns LinearLayout instead of View, narrowing the return type declared by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and is left
   * detached.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for the root, while the false flag keeps
    // it from attaching. Attaching is done separately just below.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_051_sign_out_search_visitor, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose tree holds the required ids, not only one built by inflate. The root
   * itself must be a LinearLayout, or the cast below throws ClassCastException.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding bind(
      @NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      LinearLayout registrationSignOutSearchVisitor = (LinearLayout) rootView;

      // Ids are checked in alphabetical order of their names, and the first absent one ends the
      // block. For example, with both Next and Title missing, the message names Next only, and
      // Title is reported only after Next is restored.
      id = R.id.registrationSignOutSearchVisitorMessage;
      // findChildViewById searches the root's descendants and returns null when none has the id.
      TextView registrationSignOutSearchVisitorMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorNext;
      Button registrationSignOutSearchVisitorNext = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorNext == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorPrevious;
      Button registrationSignOutSearchVisitorPrevious = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorPrevious == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorSearchingVisitor;
      LinearLayout registrationSignOutSearchVisitorSearchingVisitor = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorSearchingVisitor == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorSearchingVisitorMessage;
      TextView registrationSignOutSearchVisitorSearchingVisitorMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorSearchingVisitorMessage == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorTitle;
      TextView registrationSignOutSearchVisitorTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorTitle == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorAvailable;
      LinearLayout registrationSignOutSearchVisitorVisitorAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorAvailable == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorAvailableDelete;
      Button registrationSignOutSearchVisitorVisitorAvailableDelete = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorAvailableDelete == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorNotAvailable;
      LinearLayout registrationSignOutSearchVisitorVisitorNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorNotAvailable == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorNotAvailableQuery;
      EditText registrationSignOutSearchVisitorVisitorNotAvailableQuery = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorNotAvailableQuery == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList;
      // Only located here; no adapter is set on the list in this binding.
      ListView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable;
      ScrollView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable == null) {
        break missingId;
      }

      id = R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText;
      // The last lookup; once it passes, all thirteen children are known to be non-null.
      TextView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. The root is cast once
      // more and is also passed as registrationSignOutSearchVisitor.
      return new ActivityViewVisitorRegistrationStep051SignOutSearchVisitorBinding((LinearLayout) rootView,
          registrationSignOutSearchVisitor, registrationSignOutSearchVisitorMessage,
          registrationSignOutSearchVisitorNext, registrationSignOutSearchVisitorPrevious,
          registrationSignOutSearchVisitorSearchingVisitor,
          registrationSignOutSearchVisitorSearchingVisitorMessage,
          registrationSignOutSearchVisitorTitle, registrationSignOutSearchVisitorVisitorAvailable,
          registrationSignOutSearchVisitorVisitorAvailableDelete,
          registrationSignOutSearchVisitorVisitorNotAvailable,
          registrationSignOutSearchVisitorVisitorNotAvailableQuery,
          registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList,
          registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable,
          registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText);
    }
    // Reached only through a break; getResourceName turns id into a full name such as
    // package:id/registrationSignOutSearchVisitorTitle for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
