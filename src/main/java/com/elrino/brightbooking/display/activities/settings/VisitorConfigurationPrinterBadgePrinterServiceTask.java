/*
 * Checks the connection to a badge print service by listing its printers, using the address and
 * API key from the passed printer configuration. After the call a result dialog is shown, and a
 * DevicePrinterStatus code plus a message is stored in shared preferences. When printers are found
 * the dialog lists their names; picking one writes the name into the configuration and hands it to
 * the fragment to save. HTTP 401, 500, other codes and no response each map to an error status
 * with its own text. The dialog's OK button reopens the fragment's badge printing service dialog.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.api.IApiDefinitionBadgePrintServicePrinters;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.common.DeviceModifyVisitorConfigurationPrinter;
import com.elrino.brightbooking.display.common.DevicePrinterStatus;
import com.elrino.brightbooking.display.common.PrinterResult;
import com.elrino.brightbooking.display.common.PrinterResultPrinter;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import retrofit2.Response;

public class VisitorConfigurationPrinterBadgePrinterServiceTask extends AsyncTask<Void, Integer, Response<PrinterResult>> {
    SettingsActivity.SettingsFragment fragment;
    SettingsActivity activity;
    ProgressDialog dialog;
    /**
     * Changed in place when a printer is picked, then passed to the fragment for saving.
     */
    DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter;

    public VisitorConfigurationPrinterBadgePrinterServiceTask(SettingsActivity.SettingsFragment fragment, DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter) {
        super();
        this.fragment = fragment;
        this.activity = (SettingsActivity) fragment.getActivity();
        this.dialog = new ProgressDialog(this.activity);
        this.visitorConfigurationPrinter = visitorConfigurationPrinter;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog.setMessage(activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Response<PrinterResult> doInBackground(Void... arg0)
    {
        try
        {
            // A new Retrofit client is built on each run with the service's address and key; any
            // exception is printed and yields a null response, handled below as a bad request.
            return RetrofitWrapper.CreateWithBadgePrintServiceAuthentication(visitorConfigurationPrinter.TypeBadgePrintingServiceIpAddress,visitorConfigurationPrinter.TypeBadgePrintingServiceApiKey)
                    .create(IApiDefinitionBadgePrintServicePrinters.class).GetAllAsync().execute();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Response<PrinterResult> response)
    {
        super.onPostExecute(response);

        if (dialog.isShowing())
            dialog.dismiss();

        // The dialog cannot be dismissed by back or outside touch, so the user leaves it through
        // OK, which reopens the service dialog, or by picking a printer.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity)
                .setTitle(activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.createPrinterConfigurationChangeBadgePrintingServiceDialog();
                    }
                });

        String statusMessage;
        DevicePrinterStatus statusCode;

        if(response != null) {
            switch (response.code()) {
                case 200:
                    PrinterResult printerResult = response.body();
                    // A 200 with an empty printer list is not a success and is stored as NotFound.
                    if (printerResult.Printers.size() > 0) {
                        // connection is ok, choose printer from dialog
                        CharSequence[] items = Lists.transform(printerResult.Printers, new Function<PrinterResultPrinter, CharSequence>() {
                            @Override
                            public CharSequence apply(PrinterResultPrinter input) {
                                return input.Name;
                            }
                        }).toArray(new CharSequence[printerResult.Printers.size()]);

                        // Picking an entry stores that printer's name and saves the configuration;
                        // it does not run the OK handler.
                        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                visitorConfigurationPrinter.TypeBadgePrintingServicePrinterName = items[which].toString();
                                fragment.saveVisitorConfigurationPrinter(visitorConfigurationPrinter);
                            }
                        });

                        // Builds one line per printer, e.g. printers A and B give "- A" and "- B"
                        // joined by a newline.
                        statusMessage = Joiner.on("\n").join(Lists.transform(printerResult.Printers, new Function<PrinterResultPrinter, String>() {
                            @Override
                            public String apply(PrinterResultPrinter input) {
                                return "- " + input.Name;
                            }
                        }));

                        int printerCount = printerResult.Printers.size();

                        statusCode = DevicePrinterStatus.Ok;

                        // The success text is formatted with the printer count and the list, e.g.
                        // 2 and the two lines above.
                        statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_succeeded, printerCount, statusMessage);
                    } else {
                        // no printer found
                        statusCode = DevicePrinterStatus.NotFound;
                        statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_failed_not_found);
                    }
                    break;
                case 401:
                    // unauthorized
                    statusCode = DevicePrinterStatus.ErrorUnauthorized;
                    statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_failed_unauthorized);
                    break;
                case 500:
                    statusCode = DevicePrinterStatus.ErrorInternalServerError;
                    statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_failed_internal_server_error);
                    break;
                // Any other status, e.g. 403 or 404, is stored as ErrorBadRequest with the generic
                // failure text.
                default:
                    // any other response is treated as a bad request
                    statusCode = DevicePrinterStatus.ErrorBadRequest;
                    statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_failed);
                    break;
            }
        } else {
            // no response, treated as a bad request
            statusCode = DevicePrinterStatus.ErrorBadRequest;
            statusMessage = activity.getString(R.string.settings_printer_change_connection_mode_badge_print_service_connection_failed);
        }

        // On success the dialog body holds the printer list, so the message is set only for
        // failures; the success text is still stored below.
        if(statusCode != DevicePrinterStatus.Ok) {
            alertDialogBuilder.setMessage(statusMessage);
        }

        // The status and message are written after the dialog is shown and in every branch, so the
        // stored values always describe this latest test.
        alertDialogBuilder.show();

        // save printer status to shared preferences
        this.activity.sharedPreferences.edit()
                .putInt(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status),statusCode.getValue())
                .putString(activity.getString(R.string.shared_preferences_visitor_configuration_printer_status_message),statusMessage)
                .commit();
    }
}
