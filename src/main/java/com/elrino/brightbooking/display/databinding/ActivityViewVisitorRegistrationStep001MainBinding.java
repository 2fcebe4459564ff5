/*
 * Turns the registration main-screen layout into a binding object that holds direct, typed
 * references to its views, so callers skip repeated view lookups. Either inflate overload builds
 * the view tree from the layout resource and hands its root to bind. bind casts the root to
 * LinearLayout, looks up twenty descendants by id in a fixed order and passes them all to the
 * private constructor. If any lookup returns null, bind stops at that view and throws a
 * NullPointerException naming its resource id, so a binding that bind returns has every field set.
 */
package com.elrino.brightbooking.display.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrino.brightbooking.display.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot(). Instances come only
 * from inflate or bind, because the constructor is private.
 */
public final class ActivityViewVisitorRegistrationStep001MainBinding implements ViewBinding {
  /**
   * Top of the bound tree. It is the same object as registrationMain, kept private and exposed
   * through getRoot().
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root view itself under its layout id, not a separate child. bind fills it by casting
   * rootView rather than by a lookup.
   */
  @NonNull
  public final LinearLayout registrationMain;

  /**
   * Each Button here has a LinearLayout field with the same name plus Block, and the eight pairs
   * split into a Primary and a Secondary set with matching suffixes. bind requires every one of
   * them.
   */
  @NonNull
  public final Button registrationMainButtonPrimaryBeenHereBefore;

  @NonNull
  public final LinearLayout registrationMainButtonPrimaryBeenHereBeforeBlock;

  @NonNull
  public final Button registrationMainButtonPrimaryIHaveAQRCode;

  @NonNull
  public final LinearLayout registrationMainButtonPrimaryIHaveAQRCodeBlock;

  @NonNull
  public final Button registrationMainButtonPrimarySignIn;

  @NonNull
  public final LinearLayout registrationMainButtonPrimarySignInBlock;

  @NonNull
  public final Button registrationMainButtonPrimarySignOut;

  @NonNull
  public final LinearLayout registrationMainButtonPrimarySignOutBlock;

  @NonNull
  public final Button registrationMainButtonSecondaryBeenHereBefore;

  @NonNull
  public final LinearLayout registrationMainButtonSecondaryBeenHereBeforeBlock;

  @NonNull
  public final Button registrationMainButtonSecondaryIHaveAQRCode;

  @NonNull
  public final LinearLayout registrationMainButtonSecondaryIHaveAQRCodeBlock;

  @NonNull
  public final Button registrationMainButtonSecondarySignIn;

  @NonNull
  public final LinearLayout registrationMainButtonSecondarySignInBlock;

  @NonNull
  public final Button registrationMainButtonSecondarySignOut;

  @NonNull
  public final LinearLayout registrationMainButtonSecondarySignOutBlock;

  /**
   * The logo ImageView and the LogoDefault TextView are separate required views, so the layout
   * must contain both for bind to succeed.
   */
  @NonNull
  public final ImageView registrationMainWelcomeLogo;

  @NonNull
  public final TextView registrationMainWelcomeLogoDefault;

  @NonNull
  public final TextView registrationMainWelcomeMessage;

  @NonNull
  public final TextView registrationMainWelcomeTitle;

  /**
   * Stores views that are already resolved and performs no checks itself, so the non-null
   * guarantee rests on bind, its only caller here.
   */
  private ActivityViewVisitorRegistrationStep001MainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout registrationMain,
      @NonNull Button registrationMainButtonPrimaryBeenHereBefore,
      @NonNull LinearLayout registrationMainButtonPrimaryBeenHereBeforeBlock,
      @NonNull Button registrationMainButtonPrimaryIHaveAQRCode,
      @NonNull LinearLayout registrationMainButtonPrimaryIHaveAQRCodeBlock,
      @NonNull Button registrationMainButtonPrimarySignIn,
      @NonNull LinearLayout registrationMainButtonPrimarySignInBlock,
      @NonNull Button registrationMainButtonPrimarySignOut,
      @NonNull LinearLayout registrationMainButtonPrimarySignOutBlock,
      @NonNull Button registrationMainButtonSecondaryBeenHereBefore,
      @NonNull LinearLayout registrationMainButtonSecondaryBeenHereBeforeBlock,
      @NonNull Button registrationMainButtonSecondaryIHaveAQRCode,
      @NonNull LinearLayout registrationMainButtonSecondaryIHaveAQRCodeBlock,
      @NonNull Button registrationMainButtonSecondarySignIn,
      @NonNull LinearLayout registrationMainButtonSecondarySignInBlock,
      @NonNull Button registrationMainButtonSecondarySignOut,
      @NonNull LinearLayout registrationMainButtonSecondarySignOutBlock,
      @NonNull ImageView registrationMainWelcomeLogo,
      @NonNull TextView registrationMainWelcomeLogoDefault,
      @NonNull TextView registrationMainWelcomeMessage, @NonNull TextView registrationMainWelcomeTitle) {
    this.rootView = rootView;
    this.registrationMain = registrationMain;
    this.registrationMainButtonPrimaryBeenHereBefore = registrationMainButtonPrimaryBeenHereBefore;
    this.registrationMainButtonPrimaryBeenHereBeforeBlock = registrationMainButtonPrimaryBeenHereBeforeBlock;
    this.registrationMainButtonPrimaryIHaveAQRCode = registrationMainButtonPrimaryIHaveAQRCode;
    this.registrationMainButtonPrimaryIHaveAQRCodeBlock = registrationMainButtonPrimaryIHaveAQRCodeBlock;
    this.registrationMainButtonPrimarySignIn = registrationMainButtonPrimarySignIn;
    this.registrationMainButtonPrimarySignInBlock = registrationMainButtonPrimarySignInBlock;
    this.registrationMainButtonPrimarySignOut = registrationMainButtonPrimarySignOut;
    this.registrationMainButtonPrimarySignOutBlock = registrationMainButtonPrimarySignOutBlock;
    this.registrationMainButtonSecondaryBeenHereBefore = registrationMainButtonSecondaryBeenHereBefore;
    this.registrationMainButtonSecondaryBeenHereBeforeBlock = registrationMainButtonSecondaryBeenHereBeforeBlock;
    this.registrationMainButtonSecondaryIHaveAQRCode = registrationMainButtonSecondaryIHaveAQRCode;
    this.registrationMainButtonSecondaryIHaveAQRCodeBlock = registrationMainButtonSecondaryIHaveAQRCodeBlock;
    this.registrationMainButtonSecondarySignIn = registrationMainButtonSecondarySignIn;
    this.registrationMainButtonSecondarySignInBlock = registrationMainButtonSecondarySignInBlock;
    this.registrationMainButtonSecondarySignOut = registrationMainButtonSecondarySignOut;
    this.registrationMainButtonSecondarySignOutBlock = registrationMainButtonSecondarySignOutBlock;
    this.registrationMainWelcomeLogo = registrationMainWelcomeLogo;
    this.registrationMainWelcomeLogoDefault = registrationMainWelcomeLogoDefault;
    this.registrationMainWelcomeMessage = registrationMainWelcomeMessage;
    this.registrationMainWelcomeTitle = registrationMainWelcomeTitle;
  }

  /**
   * Returns the LinearLayout root, narrowing the View return type of ViewBinding.getRoot() so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a tree with no parent: it inflates without a parent to size against and leaves
   * the root detached.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep001MainBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout against an optional parent and binds the result. Passing true for
   * attachToParent with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep001MainBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned View is the layout's own root. With
    // true, LayoutInflater would return the parent instead and bind would cast the wrong view. The
    // parent is still passed so the root gets layout parameters suited to it.
    View root = inflater.inflate(R.layout.activity_view_visitor_registration_step_001_main, parent, false);
    // Attaching is done by hand after inflation, which keeps the root reference that bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from an existing view tree. rootView must be a LinearLayout, or the cast
   * throws ClassCastException before any lookup.
   */
  @NonNull
  public static ActivityViewVisitorRegistrationStep001MainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The root counts as registrationMain itself. ViewBindings.findChildViewById searches only
      // below the root, so looking the root up by its own id would not find it.
      LinearLayout registrationMain = (LinearLayout) rootView;

      // Each step stores the id before its lookup, so when a check breaks out, id still names the
      // view that failed. Example: if PrimarySignIn is absent, the first four lookups succeed, id
      // is set to R.id.registrationMainButtonPrimarySignIn, the lookup returns null and control
      // jumps past the return to the throw.
      id = R.id.registrationMainButtonPrimaryBeenHereBefore;
      Button registrationMainButtonPrimaryBeenHereBefore = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimaryBeenHereBefore == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimaryBeenHereBeforeBlock;
      LinearLayout registrationMainButtonPrimaryBeenHereBeforeBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimaryBeenHereBeforeBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimaryIHaveAQRCode;
      Button registrationMainButtonPrimaryIHaveAQRCode = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimaryIHaveAQRCode == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimaryIHaveAQRCodeBlock;
      LinearLayout registrationMainButtonPrimaryIHaveAQRCodeBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimaryIHaveAQRCodeBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimarySignIn;
      Button registrationMainButtonPrimarySignIn = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimarySignIn == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimarySignInBlock;
      LinearLayout registrationMainButtonPrimarySignInBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimarySignInBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimarySignOut;
      Button registrationMainButtonPrimarySignOut = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimarySignOut == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonPrimarySignOutBlock;
      LinearLayout registrationMainButtonPrimarySignOutBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonPrimarySignOutBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondaryBeenHereBefore;
      Button registrationMainButtonSecondaryBeenHereBefore = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondaryBeenHereBefore == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondaryBeenHereBeforeBlock;
      LinearLayout registrationMainButtonSecondaryBeenHereBeforeBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondaryBeenHereBeforeBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondaryIHaveAQRCode;
      Button registrationMainButtonSecondaryIHaveAQRCode = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondaryIHaveAQRCode == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondaryIHaveAQRCodeBlock;
      LinearLayout registrationMainButtonSecondaryIHaveAQRCodeBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondaryIHaveAQRCodeBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondarySignIn;
      Button registrationMainButtonSecondarySignIn = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondarySignIn == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondarySignInBlock;
      LinearLayout registrationMainButtonSecondarySignInBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondarySignInBlock == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondarySignOut;
      Button registrationMainButtonSecondarySignOut = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondarySignOut == null) {
        break missingId;
      }

      id = R.id.registrationMainButtonSecondarySignOutBlock;
      LinearLayout registrationMainButtonSecondarySignOutBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainButtonSecondarySignOutBlock == null) {
        break missingId;
      }

      // The welcome views are checked last, so a layout missing both a button and a welcome view
      // reports the button.
      id = R.id.registrationMainWelcomeLogo;
      ImageView registrationMainWelcomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainWelcomeLogo == null) {
        break missingId;
      }

      id = R.id.registrationMainWelcomeLogoDefault;
      TextView registrationMainWelcomeLogoDefault = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainWelcomeLogoDefault == null) {
        break missingId;
      }

      id = R.id.registrationMainWelcomeMessage;
      TextView registrationMainWelcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainWelcomeMessage == null) {
        break missingId;
      }

      id = R.id.registrationMainWelcomeTitle;
      TextView registrationMainWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationMainWelcomeTitle == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. rootView is cast again for the root field,
      // and the same object also fills registrationMain.
      return new ActivityViewVisitorRegistrationStep001MainBinding((LinearLayout) rootView,
          registrationMain, registrationMainButtonPrimaryBeenHereBefore,
          registrationMainButtonPrimaryBeenHereBeforeBlock,
          registrationMainButtonPrimaryIHaveAQRCode,
          registrationMainButtonPrimaryIHaveAQRCodeBlock, registrationMainButtonPrimarySignIn,
          registrationMainButtonPrimarySignInBlock, registrationMainButtonPrimarySignOut,
          registrationMainButtonPrimarySignOutBlock, registrationMainButtonSecondaryBeenHereBefore,
          registrationMainButtonSecondaryBeenHereBeforeBlock,
          registrationMainButtonSecondaryIHaveAQRCode,
          registrationMainButtonSecondaryIHaveAQRCodeBlock,
          registrationMainButtonSecondarySignIn, registrationMainButtonSecondarySignInBlock,
          registrationMainButtonSecondarySignOut, registrationMainButtonSecondarySignOutBlock,
          registrationMainWelcomeLogo, registrationMainWelcomeLogoDefault,
          registrationMainWelcomeMessage, registrationMainWelcomeTitle);
    }
    // Reached only through a break. getResourceName turns the stored numeric id into a readable
    // resource name, for example one ending in id/registrationMainButtonPrimarySignIn.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
