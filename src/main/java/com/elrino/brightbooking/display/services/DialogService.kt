/*
 * Shows simple informational dialogs, each with a title, a message and a single OK button. Both
 * public companion functions pass fixed string resources to the shared openOkDialog builder, so
 * they differ only in text.
 */
package com.elrino.brightbooking.display.services

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elrino.brightbooking.display.R

class DialogService  {
    companion object {
        fun openGardatixSettingNotSupportedDialog(context: Context) {
            openOkDialog(
                context,
                R.string.settings_device_android_settings_gardatix_title,
                R.string.settings_device_android_settings_gardatix
            )
        }

        fun openBrotherPrintLibraryNotSupportedDialog(context: Context) {
            openOkDialog(
                context,
                R.string.settings_printer_printing_not_supported_title,
                R.string.settings_printer_printing_not_supported_message
            )
        }

        /**
         * The context must be able to host an AppCompat AlertDialog, such as an Activity. The
         * empty OK handler relies on the positive button closing the dialog by default.
         */
        private fun openOkDialog(context: Context, title: Int, message: Int) {
            AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                }.create().show()
        }
    }
}
