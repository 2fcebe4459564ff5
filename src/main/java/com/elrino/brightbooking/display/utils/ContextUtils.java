/*
 * Static helpers for activity navigation, soft keyboard control, routing network errors and
 * checking the build type. redirect is the central path: it starts the target activity in a fresh
 * task and stores the simple class names of the source and target in two static fields. A later
 * redirect from a source with the same simple name reads those fields and is dropped.
 * errorHandlingRequestException picks an error code from connectivity and the exception type, then
 * sends it through redirect to the error screen.
 */
package com.elrino.brightbooking.display.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.special.IRedirectListener;

import javax.net.ssl.SSLHandshakeException;

public class ContextUtils {
    /**
     * Simple class name of the last redirect's source. redirect compares against it and then
     * overwrites it, and nothing in this class clears it.
     */
    public static String redirectFrom;
    public static String redirectTo;

    public static void redirect(Context from, Class<?> to) {
        redirect(from, to, null);
    }

    public static void redirect(Context from, Class<?> to, Bundle intentExtras) {
        // Keeps only the part after the last dot, so a.b.StartActivity becomes StartActivity.
        // Classes with the same simple name in different packages therefore compare equal in the
        // guard below.
        String fromStr = from.getClass().getName().split("\\.")[from.getClass().getName().split("\\.").length - 1];
        String toStr = to.getName().split("\\.")[to.getName().split("\\.").length - 1];

        //this part is just to be safe
        //we dont want to redirect from an activity which is already redirecting
        if (redirectFrom != null && redirectFrom.equals(fromStr)) {
            Log.d("brightbooking-context", "Another redirect (" + redirectFrom + " to " + redirectTo + ") already took place, so this redirect (" + fromStr + " to " + toStr + ") is ignored");
            return;
        }
        // Recorded before the activity is started, so a redirect from the same source during
        // startActivity or the listener callback is already ignored.
        redirectFrom = fromStr;
        redirectTo = toStr;

        Log.d("brightbooking-context", "Redirect from " + redirectFrom + " to " + redirectTo);

        Intent intent = new Intent(from, to);
        // NEW_TASK lets a non-activity context start the target. Together with CLEAR_TASK it makes
        // the target the only activity in a new task, so the existing back stack is discarded.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //we could also use "overridePendingTransition"
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // When this manufacturer check passes, the intent also carries the battery-optimization
        // request action and a package URI. The explicit target class still decides which activity
        // starts.
        if (ManufacturerUtils.isSony())
        {
           intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
           intent.setData(Uri.parse("package:" + from.getPackageName()));
        }
        if (intentExtras != null)
            intent.putExtras(intentExtras);
        from.startActivity(intent);
        // The listener is notified only after startActivity has been issued.
        if (from instanceof IRedirectListener) {
            ((IRedirectListener)from).redirecting();
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first so the input method has a focused view to attach to.
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //find the currently focused view, so we can grab the correct window token from it
        View view = activity.getCurrentFocus();
        //if no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void errorHandlingRequestException(Activity activity, Exception ex)
    {
        ex.printStackTrace();

        Bundle intentExtras = new Bundle();
        // Connectivity is checked before the exception type, so an SSL handshake failure while
        // offline is still reported as no internet connection. Any other exception maps to the
        // web-API-not-reachable code.
        if(!NetworkUtils.isConnected(activity)) {
            intentExtras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_NO_INTERNET_CONNECTION);
        }
        else if (ex instanceof SSLHandshakeException) {
            intentExtras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_SSL_HANDSHAKE_ERROR);
        }
        else {
            intentExtras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_WEB_API_NOT_REACHABLE);
        }
        ContextUtils.redirect(activity, ErrorActivity.class, intentExtras);
    }

    public static Boolean inDebug(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int flags = applicationInfo.flags;
        // Tests the debuggable bit in the application flags. inRelease is just the negation, so
        // both depend only on this flag and not on any build variant name.
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Boolean inRelease(Context context) {
        return !inDebug(context);
    }
}
