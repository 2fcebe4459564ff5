/*
 * Builds a one-page PDF test label on a background thread, hands it to the test-print executor for
 * the chosen printer setting mode, deletes the temporary file, and reports the outcome in a
 * dialog. A non-cancellable progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute. doInBackground returns any exception instead of throwing it, so the UI thread can
 * build the failure message. Pressing OK on the result dialog reopens the fragment's printer type
 * list.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.special.PrintExecutorTestPrint;
import com.elrino.brightbooking.display.special.printjobs.PrinterSettingMode;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The Exception result type carries the outcome: null means the print succeeded, otherwise it is
 * the failure to report.
 */
public class VisitorConfigurationPrinterTestPrintTask extends AsyncTask<Void, Integer, Exception> {

    public VisitorConfigurationPrinterTestPrintTask(SettingsActivity.SettingsFragment fragment, PrinterSettingMode printerSettingMode) {

        this.fragment = fragment;
        this.printerSettingMode = printerSettingMode;
        // The activity is taken from the fragment when the task is constructed, so the task must
        // be created while the fragment is attached to a SettingsActivity; the progress dialog is
        // bound to that activity.
        this.activity = (SettingsActivity) fragment.getActivity();
        this.dialog = new ProgressDialog(activity);
    }

    SettingsActivity activity;

    SettingsActivity.SettingsFragment fragment;

    ProgressDialog dialog;

    PrinterSettingMode printerSettingMode;

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // Set dialog loading text
        dialog.setMessage(this.activity.getString(R.string.settings_printer_testing));

        // Prevent cancel by touch outside and back button
        dialog.setCancelable(false);

        // Show the loading panel
        dialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {

        try {

            // Storage directory path of app
            File folder = new File(FileUtils.getStorageDirectoryPath(this.activity));

            // Try to create all directories
            FileUtils.createDirectories(folder, false);

            // Create pdf file
            String fileName = UUID.randomUUID().toString() + ".pdf";
            File pdfFile = new File(folder + "/" + fileName);

            // The page is 300 by 200 points, so x = 150 below is the horizontal centre of the
            // page.
            Rectangle page = new Rectangle(300, 200);

            Document document = new Document(page);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            PdfContentByte cb = writer.getDirectContent();
            cb.beginText();
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, BaseFont.EMBEDDED);
            cb.setFontAndSize(bf, 20);
            cb.setColorFill(BaseColor.BLACK);
            // PDF coordinates start at the bottom-left, so y values 160, 100 and 60 stack the
            // three lines from top to bottom.
            cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Printer test page", 150, 100, 0);
            cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "200x100", 150, 60, 0);
            cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "ElriNo", 150, 160, 0);
            cb.endText();

            // Draw a border around the page
            cb.setColorStroke(BaseColor.BLACK);
            // The border is inset 10 points from every edge, running between corners (10,10) and
            // (290,190).
            cb.moveTo(10, 10);
            cb.lineTo(10, 200 - 10);
            cb.lineTo(300 - 10, 200 - 10);
            cb.lineTo(300 - 10, 10);
            cb.lineTo(10, 10);
            cb.closePathStroke();

            // The document is closed before printing so the PDF file is complete on disk when the
            // executor reads it.
            document.close();
            writer.close();

            // The executor is given the heartbeat result held by the settings fragment together
            // with the activity's shared preferences.
            PrintExecutorTestPrint printExecutor = new PrintExecutorTestPrint(this.activity, this.activity.sharedPreferences, this.fragment.deviceHeartbeatResult);
            // The finally block removes the temporary PDF even when printing throws; the exception
            // still reaches the outer catch and is returned.
            try {

                printExecutor.execute(pdfFile, this.printerSettingMode);
            }
            finally {

                // Delete the temp file
                FileUtils.deleteDirectoryOrFile(pdfFile);
            }

            // No exception
            return null;
        }
        catch (Exception e) {

            // Returning the exception instead of rethrowing passes it to onPostExecute on the UI
            // thread.
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Nothing to calculate
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Exception exception) {

        super.onPostExecute(exception);

        // Is dialog still showing
        if (this.dialog.isShowing()) {

            // Kill dialog
            this.dialog.dismiss();
        }

        // Built as the generic success or failure text, with the exception message and, for
        // wrong-label errors, an extra hint appended after blank lines.
        String alertBoxMessage;

        // Exception found
        if (exception != null) {

            alertBoxMessage = this.activity.getString(R.string.settings_printer_testing_result_failed);
            alertBoxMessage += "\r\n\r\n" + exception.getMessage();

            // Failed because of a wrong label
            if (exception.getMessage() != null && exception.getMessage().contains("ERROR_WRONG_LABEL")) {

                alertBoxMessage += "\r\n\r\n";
                alertBoxMessage += this.activity.getString(R.string.settings_printer_testing_result_failed_error_wrong_label);
            }
        }
        else {

            alertBoxMessage = this.activity.getString(R.string.settings_printer_testing_result_succeeded);
        }

        // Setup alert dialog
        AlertDialog alertBox = new AlertDialog.Builder(this.activity)
                .setTitle(this.activity.getString(R.string.settings_printer_testing_result))
                .setMessage(alertBoxMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Reopens the printer type choice after either outcome, so the user can pick
                    // another printer type and test again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Select new printer type
                        fragment.createPrinterTypeListDialog();
                    }
                })
                .show();
    }


}
