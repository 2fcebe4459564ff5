/*
 * Dialog click listener that reopens the given settings fragment's printer type list dialog,
 * whichever button or item was clicked and whatever position it reports.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.content.DialogInterface;

class PrinterTypeListClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity.SettingsFragment fragment;

    PrinterTypeListClickListener(final SettingsActivity.SettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int position) {
        this.fragment.createPrinterTypeListDialog();
    }
}
