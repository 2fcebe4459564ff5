package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionMediaItems;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitors;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorModify;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.elrino.brightbooking.display.services.DialogService;
import com.elrino.brightbooking.display.special.PrintExecutor;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity {
	/**
	 * Ids are grouped: 1 for main, 10–21 for sign-in, 50–54 for sign-out, 100 for loading.
	 */
	public enum RegistrationStep {
		Main(1),
		SignInLoading(10),
		SignInMode(11),
		SignInTypes(12),
		SignInFields(13),
		SignInSearchHost(14),
		SignInPhoto(15),
		SignInTermsAndConditions(16),
		SignInOverview(17),
		SignInReuseBadge(18),
		SignInProcessing(19),
		SignInProcessingCheckIn(20),
		SignInDone(21),
		SignOutLoading(50),
		SignOutSearchVisitor(51),
		SignOutOverview(52),
		SignOutProcessing(53),
		SignOutDone(54),
		Loading(100);

		private final int id;

		RegistrationStep(int id) {
			this.id = id;
		}

		public int getValue() { return id; }
	}
	private enum InsertProcessingTaskSteps {
		Init(0),
		UploadPhoto(1),
		InsertVisitor(2),
		BadgeCreation(3),
		BadgePrinting(4),
		Done(5),
		;

		private final int id;

		InsertProcessingTaskSteps(int id) {
			this.id = id;
		}

		public int getValue() { return id; }

		/**
		 * Any value outside 1..5, including 0, maps to Init.
		 */
		public static InsertProcessingTaskSteps fromInteger(int i) {
			switch (i){
				case 1:
					return UploadPhoto;
				case 2:
					return InsertVisitor;
				case 3:
					return BadgeCreation;
				case 4:
					return BadgePrinting;
				case 5:
					return Done;
				default:
					return Init;
			}
		}
	}

	String visitorRegistrationDirectoryBadges;
	String visitorRegistrationDirectoryConfiguration;
	Handler handler;
	IApiDefinitionVisitors visitorsApi;
	IApiDefinitionMediaItems mediaItemsApi;
	InsertProcessingTaskSteps registrationSignInProcessingStep;
	Integer alertDialogAutomaticDismissTime;
	Boolean showConfigurationUpdated;

	RegistrationStep registrationStep;

	VisitorConfigurationViewDevice currentConfiguration;
	VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;
	String currentLanguage;
	VisitorTypeViewDevice currentType;
	VisitorModify currentVisitor;
	VisitorViewDevice currentVisitorLoaded;
	Boolean currentVisitorLoadedSkipBadgePrint;
	VisitorHost currentVisitorHost;
	MediaItemView currentVisitorPhoto;

	public boolean cleanDirectory = true;

	AlertDialog alertDialog;
	AlertDialog printerNotConfiguredDialog;

	private class InsertProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				switch (registrationSignInProcessingStep){
					// Clears the host and photo the type does not allow. next() picks UploadPhoto
					// only for a non-null photo, and InsertVisitor sets HostId only for a non-null
					// host.
					case Init:
						// If type has not host enabled, make sure currentVisitorHost is null
						if(!currentType.HostEnabled){
							currentVisitorHost = null;
						}

						// If type has not photo enabled, make sure currentVisitorPhoto is null
						if(!currentType.PhotoEnabled){
							currentVisitorPhoto = null;
						}

						next();
						break;

					case UploadPhoto:
						try {
							// DownloadUrl is read here as a local file path. The bytes are sent
							// Base64-encoded in an octet-stream body.
							File file = new File(currentVisitorPhoto.DownloadUrl);
							byte[] fileContent = FileUtils.fileToBytes(file);
							RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), Base64.encodeToString(fileContent, 0));
							Response<MediaItemView> response = mediaItemsApi.UploadAsync(currentVisitorPhoto.FileName, currentVisitorPhoto.MimeType, false, requestBody).execute();
							// Only 200 counts as success. Any other code goes to error() with the
							// current step kept, so Retry uploads again.
							if(response.code() != 200){
								String errorBody = response.errorBody() != null ? response.errorBody().toString() : "no error body";
								throw new Exception("Uploading photo failed with code " + response.code() + " (" + errorBody + ")");
							}
							currentVisitor.PhotoId = response.body().Id;
							next();
						} catch (Exception e) {
							error(e);
						}
						break;

					case InsertVisitor:
						try {
							if(currentVisitorHost != null){
								currentVisitor.HostId = currentVisitorHost.OldId;
							}

							Response<VisitorModify> response = visitorsApi.InsertAsync(currentVisitor).execute();
							// Only 201 is accepted as a created visitor.
							if (response.code() == 201) {
								// The server's copy replaces the local one so that Id is set. The
								// badge and QR file names below are built from it.
								currentVisitor = response.body();
								next();
							} else {
								throw new Exception();
							}
						} catch (Exception e) {
							error(e);
						}
						break;

					case BadgeCreation:
						try {
							// Files are named by visitor Id, e.g. Id 42 gives "42.pdf" and
							// "42_qr.png". BadgePrinting reopens the same "42.pdf".
							File badge = new File(visitorRegistrationDirectoryBadges, currentVisitor.Id.toString() + ".pdf");
							File qr = new File(visitorRegistrationDirectoryBadges, currentVisitor.Id.toString() + "_qr.png");
							VisitorRegistrationBadgeCreation.create(deviceHeartbeatResult, badge, qr, currentConfiguration, currentLanguage, currentType, currentVisitor, currentVisitorHost, currentVisitorPhoto);
							next();
						} catch (Exception e) {
							error(e);
						}
						break;

					case BadgePrinting:
						try {
							if(deviceHeartbeatResult.VisitorConfigurationPrinter != null && deviceHeartbeatResult.VisitorConfigurationPrinter.printingEnabled()) {
								if(ManufacturerUtils.isBrotherPrintLibrarySupported(ViewVisitorRegistrationActivity.this)) {
									File file = new File(visitorRegistrationDirectoryBadges, currentVisitor.Id.toString() + ".pdf");
									PrintExecutor printExecutor = new PrintExecutor(ViewVisitorRegistrationActivity.this, sharedPreferences, deviceHeartbeatResult);
									BadgePrintServiceVisitorExport badgePrintServiceVisitorExport = BadgePrintServiceVisitorExport.create(currentVisitor, currentVisitorHost);
									printExecutor.execute(file, badgePrintServiceVisitorExport);
								}
								else {
									DialogService.Companion.openBrotherPrintLibraryNotSupportedDialog(ViewVisitorRegistrationActivity.this);
								}
								// Reached even when the print library is unsupported, so
								// registration still completes. Without a configured printer, no
								// next step is posted from here.
								next();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										printerNotConfiguredDialog.show();
									}
								});
							}
						} catch (Exception e) {
							error(e);
						}
						break;

					case Done:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								goToNextStep(true);
							}
						});
						break;
				}
			}
			catch(Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
						goToPreviousStep(true);
					}
				});
			}
		}

		/**
		 * Advances the state by one step and posts a fresh task, so each step runs as its own
		 * handler message. The step field is the only state carried between runs.
		 */
		private void next(){
			switch (registrationSignInProcessingStep){
				case Init:
					if(currentVisitorPhoto != null){
						registrationSignInProcessingStep = InsertProcessingTaskSteps.UploadPhoto;
					} else {
						registrationSignInProcessingStep = InsertProcessingTaskSteps.InsertVisitor;
					}
					break;

				case UploadPhoto:
					registrationSignInProcessingStep = InsertProcessingTaskSteps.InsertVisitor;
					break;

				case InsertVisitor:
					// Badge creation and printing run only when the type enables badges and the
					// loaded visitor is not flagged to skip printing. Otherwise the task goes
					// straight to Done.
					if(currentType.BadgePrintEnabled && !currentVisitorLoadedSkipBadgePrint) {
						registrationSignInProcessingStep = InsertProcessingTaskSteps.BadgeCreation;
					} else {
						registrationSignInProcessingStep = InsertProcessingTaskSteps.Done;
					}
					break;

				case BadgeCreation:
					registrationSignInProcessingStep = InsertProcessingTaskSteps.BadgePrinting;
					break;

				case BadgePrinting:
					registrationSignInProcessingStep = InsertProcessingTaskSteps.Done;
					break;
			}

			Log.d("brightbooking-methods", "InsertProcessingTask step " + registrationSignInProcessingStep);

			handler.post(new InsertProcessingTask());
		}

		/**
		 * Abort forces the state to Done, which still moves the UI forward. Retry re-posts without
		 * touching the state, so the failed step runs again. This dialog is built on the handler's
		 * thread and only shown on the UI thread.
		 */
		private void error(final Exception exception){
			exception.printStackTrace();

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewVisitorRegistrationActivity.this)
					.setTitle(currentConfigurationLanguage.ErrorInsertTitle)
					.setCancelable(false)
					.setNeutralButton(R.string.info, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringWriter writer = new StringWriter();
							PrintWriter printWriter = new PrintWriter(writer);
							exception.printStackTrace(printWriter);
							String exceptionString = writer.toString();

							AlertDialog.Builder ab = new AlertDialog.Builder(ViewVisitorRegistrationActivity.this);
							// The stack trace view offers the same Abort/Retry choices, so the
							// flow can continue from either dialog.
							ab.setMessage(exceptionString)
									.setCancelable(false)
									.setNegativeButton(currentConfigurationLanguage.ErrorInsertAbort, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											registrationSignInProcessingStep = InsertProcessingTaskSteps.Done;
											handler.post(new InsertProcessingTask());
										}
									})
									.setPositiveButton(currentConfigurationLanguage.ErrorInsertRetry, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											handler.post(new InsertProcessingTask());
										}
									})
									.show();
						}
					})
					.setNegativeButton(currentConfigurationLanguage.ErrorInsertAbort, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							registrationSignInProcessingStep = InsertProcessingTaskSteps.Done;
							handler.post(new InsertProcessingTask());
						}
					})
					.setPositiveButton(currentConfigurationLanguage.ErrorInsertRetry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.post(new InsertProcessingTask());
						}
					});

			// Init and Done have no step-specific message.
			switch (registrationSignInProcessingStep){
				case UploadPhoto:
					alertDialogBuilder.setMessage(currentConfigurationLanguage.ErrorInsertProcessingUploadPhoto);
					break;

				case InsertVisitor:
					alertDialogBuilder.setMessage(currentConfigurationLanguage.ErrorInsertProcessingInsertVisitor);
					break;

				case BadgeCreation:
					alertDialogBuilder.setMessage(currentConfigurationLanguage.ErrorInsertProcessingBadgeGenerating);
					break;

				case BadgePrinting:
					alertDialogBuilder.setMessage(currentConfigurationLanguage.ErrorInsertProcessingBadgePrinting);
					break;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog = alertDialogBuilder.show();
				}
			});
		}
	}

	private class SignInProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				// The status code is read but not checked. Only a thrown exception takes the
				// previous-step path below.
				visitorsApi.SignInAsync(currentVisitorLoaded.Id).execute().code();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToNextStep(true);
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
						goToPreviousStep(true);
					}
				});
			}
		}
	}

	private class SignOutProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				// As with sign-in, any returned status moves forward. Only an exception moves
				// back.
				visitorsApi.SignOutAsync(currentVisitorLoaded.Id).execute().code();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToNextStep(true);
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
						goToPreviousStep(true);
					}
				});
			}
		}
	}

	private class DownloadHeartbeatResources implements Runnable {
		@Override
		public void run() {
			try {
				// Create directories for resources
				FileUtils.createDirectories(new File(visitorRegistrationDirectoryConfiguration), cleanDirectory);

				// Assign VisitorConfiguration
				currentConfiguration = deviceHeartbeatResult.VisitorConfiguration;
				// Cleared so the language is chosen again against the new configuration.
				currentLanguage = null;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows the loading step while the images download on this background
						// thread.
						registrationStep = RegistrationStep.Loading;
						updateViewStep();
					}
				});

				// Download WelcomeLogo
				downloadImage(visitorRegistrationDirectoryConfiguration, currentConfiguration.WelcomeLogo);

				// Download remaining resources from VisitorTypeViewDevice
				for(VisitorTypeViewDevice type : currentConfiguration.Types) {
					// Download the images
					downloadImage(visitorRegistrationDirectoryConfiguration, type.DoneLogo);
					downloadImage(visitorRegistrationDirectoryConfiguration, type.TermsAndConditionsHeader);
					downloadImage(visitorRegistrationDirectoryConfiguration, type.SignOutLogo);

					// Types without a badge have no background image to fetch.
					if(type.BadgePrintBadge != null) {
						downloadImage(visitorRegistrationDirectoryConfiguration, type.BadgePrintBadge.BackgroundImage);
					}
				}
			}
			catch(Exception e) {
				Log.d("brightbooking-tasks", "Downloading resources went wrong. Restarting StartActivity with delay.");
				e.printStackTrace();

				// Sets the pending flag and redirects to StartActivity. The return skips the UI
				// update, so the old view stays until the restart.
				MainApplication.UNCAUGHT_EXCEPTION_PENDING = true;
				ContextUtils.redirect(getApplicationContext(), StartActivity.class);
				return;
			}

			// Request UI update
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView();

					if (showConfigurationUpdated) {
						showAlertDialog(null, currentConfigurationLanguage.ConfigurationUpdated, alertDialogAutomaticDismissTime);
					}

					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						if (showConfigurationUpdated) {
							// Delays the orientation notice until the configuration notice has
							// auto-dismissed. For example, a dismiss time of 3000 ms posts it at
							// 3500 ms.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run () {
									showAlertDialog(null, currentConfigurationLanguage.OrientationNotPortrait, alertDialogAutomaticDismissTime);
								}
							}, (alertDialogAutomaticDismissTime + 500));
						} else {
							showAlertDialog(null, currentConfigurationLanguage.OrientationNotPortrait, alertDialogAutomaticDismissTime);
						}
					}

					// Every load after this one shows the configuration-updated notice.
					showConfigurationUpdated = true;
					goToMainStep();
				}
			});
		}
	}
}
