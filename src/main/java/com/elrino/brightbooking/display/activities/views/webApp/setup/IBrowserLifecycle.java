/*
 * Declares two lifecycle callbacks, onResume and onPause, that every implementer must provide.
 */
package com.elrino.brightbooking.display.activities.views.webApp.setup;

public interface IBrowserLifecycle
{
    void onResume();

    void onPause();
}
