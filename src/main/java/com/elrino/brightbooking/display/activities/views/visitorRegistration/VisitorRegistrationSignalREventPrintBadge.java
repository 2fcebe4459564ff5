/*
 * Handles a print-badge command by parsing the command id, visitor id and copy count from its
 * arguments, showing a toast and reporting the command processed. It then fetches the visitor,
 * builds a PDF badge and QR image in a badges folder, and sends the PDF to the printer. Any
 * failure after the report is printed and dropped.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.elrino.brightbooking.display.special.PrintExecutor;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.UUID;

import retrofit2.Response;

public class VisitorRegistrationSignalREventPrintBadge extends VisitorRegistrationSignalREvent {
	public UUID VisitorId;
	public Integer Amount;

	@Override
	public void run(final JsonElement[] args) {

		// Fewer than three arguments ends the command silently, with no toast and no processed
		// mark.
		if (args.length < 3)
			return;

		this.CommandId = UUID.fromString(args[0].getAsString());
		this.VisitorId = UUID.fromString(args[1].getAsString());
		this.Amount = args[2].getAsInt();

		// Toasts must be shown from the UI thread, so it is posted there while run carries on with
		// its blocking calls.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, activity.getString(R.string.signal_r_command_received, activity.getString(R.string.signal_r_command_received_visitor_registration_print_badge)), Toast.LENGTH_LONG).show();
			}
		});

		// Marked processed before printing, so a later failure still leaves the command marked
		// processed.
		markCommandProcessed();

		try {

			File badgesDir = new File(FileUtils.getStorageDirectoryPath(activity) + "/visitor-registration-badges");
			FileUtils.createDirectories(badgesDir, false);


			Response<VisitorViewDevice> visitorResponse = activity.visitorsApi.GetByIdForPrintingAsync(VisitorId).execute();
			if (!visitorResponse.isSuccessful())
				throw new Exception("Visitor with id "+VisitorId.toString()+" not found");

			VisitorViewDevice visitor = visitorResponse.body();
			activity.downloadImage(badgesDir.toString(), visitor.Photo);

			File tempFile = new File(badgesDir + "/" + visitor.Id + ".pdf");
			File qrFile = new File(badgesDir + "/" + visitor.Id + "_qr.png");

			// The badge is rendered in the first supported language's culture; an empty language
			// list throws here and lands in the catch.
			VisitorRegistrationBadgeCreation.create(
					activity.deviceHeartbeatResult,
					tempFile,
					qrFile,
					activity.deviceHeartbeatResult.VisitorConfiguration,
					activity.deviceHeartbeatResult.VisitorConfiguration.SupportedLanguages.get(0).Culture,
					visitor.Type,
					visitor,
					new VisitorHost(visitor.Host),
					visitor.Photo
			);

			PrintExecutor printExecutor = new PrintExecutor(activity, PreferenceManager.getDefaultSharedPreferences(activity), activity.deviceHeartbeatResult);
			printExecutor.execute(
					tempFile,
					BadgePrintServiceVisitorExport.create(visitor),
					Amount
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
