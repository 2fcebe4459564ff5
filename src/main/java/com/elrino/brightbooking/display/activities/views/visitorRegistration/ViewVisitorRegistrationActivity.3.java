package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.special.signalr.SignalRManager;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import java.util.Date;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity
{
	// region =============================================== vars/ui ==================================================

	public static String qrCodePrefixVisitor = "v=";
	public static String qrCodePrefixVisitorPreRegistration = "p=";

	/**
	 * Request codes passed to the scanner and checked again in onActivityResult.
	 */
	public static int BARCODE_BEEN_HERE_BEFORE = 1;
	public static int BARCODE_SIGN_IN = 2;
	public static int BARCODE_SIGN_OUT = 3;
	public static int BARCODE_I_HAVE_A_QR_CODE = 4;

	Handler handler;

	LinearLayout linearLayoutRoot;
	View registrationViewRootScreenOffCatcher;

	LinearLayout registrationSignInFieldsButtons;
	LinearLayout.LayoutParams registrationSignInFieldsButtonsLayoutParams;

	SignalRManager signalRManager;

	Boolean showConfigurationUpdated;

	// endregion

	// region =============================================== vars/step ================================================

	public enum RegistrationStep
	{
		/**
		 * Ids are grouped by range: 1 for main, 10–21 for sign-in, 50–54 for sign-out and 100 for
		 * loading.
		 */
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

		RegistrationStep(int id)
		{
			this.id = id;
		}

		public int getValue()
		{
			return id;
		}
	}

	RegistrationStep registrationStep;

	VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;

	// endregion

	// region =============================================== vars/camera ==============================================

	int[] cameraFacingPreferenceOrder;
	Integer cameraId;
	Integer cameraFacing;
	Boolean cameraAvailable;

	// endregion

	// region =============================================== override/keyboard ========================================

	@Override
	public void keyboardHeightChanged(int height)
	{
		// A bottom margin equal to the keyboard height keeps the buttons above the keyboard. A
		// height of 0 removes the margin.
		registrationSignInFieldsButtonsLayoutParams.setMargins(0, 0, 0, height);
		registrationSignInFieldsButtons.setLayoutParams(registrationSignInFieldsButtonsLayoutParams);
	}

	// endregion

	// region =============================================== create UI ================================================

	public static Bitmap createFlippedBitmap(Bitmap bmp, boolean horizontal, boolean vertical)
	{
		Matrix matrix = new Matrix();
		// Scaling by -1 around the centre mirrors the image in place. For a 640x480 bitmap the
		// pivot is (320, 240).
		matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	// endregion

	// region =============================================== events ===================================================

	@Override
	protected void onResume()
	{
		super.onResume();

		// Kiosk on
		KioskUtils.setKioskMode(this, KioskMode.On);
		SettingsUtils.screenMode(this, ScreenMode.On);

		// Start
		if (super.onStartNoWakeLock())
		{
			super.startTasks();
			handler.post(new UiTask());
		}
		else
		{
			// Reset the idle time, then apply the screen on/off state at once.
			lastUserInteraction = new Date();
			new ScreenOnOffTask().run();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stop
		if (super.onStopNoWakeLock())
		{
			// Redirection handles it
			redirecting();

			// SignalR
			if (signalRManager != null)
			{
				signalRManager.closeSignalRConnection();
				// Clearing the reference makes the next heartbeat build a new connection.
				signalRManager = null;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back moves one step back in the flow and only leaves the activity from Main.
		if (registrationStep != RegistrationStep.Main)
		{
			goToPreviousStep(true);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Success?
		if (resultCode != RESULT_OK)
		{
			showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
			return;
		}

		// Result
		String code = data.getStringExtra("SCAN_RESULT");

		// Visitor
		if (code.startsWith(qrCodePrefixVisitor))
		{
			// Strip the prefix so the task only gets the code itself, e.g. "v=abc" becomes "abc".
			code = code.substring(qrCodePrefixVisitor.length());
			// Been-here-before and I-have-a-QR-code scans take the same route for a visitor code.
			if (requestCode == BARCODE_BEEN_HERE_BEFORE || requestCode == BARCODE_I_HAVE_A_QR_CODE)
			{
				// Show the loading step before posting the task, so the UI changes before the
				// lookup starts.
				registrationStep = RegistrationStep.SignInLoading;
				updateViewStep();
				handler.post(new BarcodeResultIHaveAQRCodeVisitorTask(code));
				return;
			}
			else if (requestCode == BARCODE_SIGN_IN)
			{
				registrationStep = RegistrationStep.SignInLoading;
				updateViewStep();
				handler.post(new BarcodeResultSignInTask(code));
				return;
			}
			else if (requestCode == BARCODE_SIGN_OUT)
			{
				registrationStep = RegistrationStep.SignOutLoading;
				updateViewStep();
				handler.post(new BarcodeResultSignOutTask(code));
				return;
			}
		}

		// Pre registration?
		else if (code.startsWith(qrCodePrefixVisitorPreRegistration))
		{
			code = code.substring(qrCodePrefixVisitorPreRegistration.length());
			// A pre-registration code is refused on a sign-out scan and falls through to the
			// not-recognized alert.
			if (requestCode != BARCODE_SIGN_OUT)
			{
				registrationStep = RegistrationStep.SignInLoading;
				updateViewStep();
				handler.post(new BarcodeResultIHaveAQRCodePreRegistrationTask(code));
				return;
			}
		}

		// Not recognized
		showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);

	}

	// endregion

	// region =============================================== heartbeat task ===========================================

	@Override
	public void redirecting()
	{
		super.stopTasks();
		// Passing null removes every pending post on this handler, including queued UI and
		// barcode-result tasks.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void heartbeatTaskFirstTime()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showConfigurationUpdated = false;
			}
		});
	}

	@Override
	public void heartbeatTaskDone()
	{
		// SignalR
		if (signalRManager == null || !signalRManager.isConnected())
		{
			try
			{
				// Close the stale connection before creating a new one, so two connections never
				// stay open.
				if (signalRManager != null)
				{
					signalRManager.closeSignalRConnection();
				}
				signalRManager = new SignalRManager(new VisitorRegistrationSignalRIncomingNotifications(this));
				signalRManager.initSignalRConnection();
			}
			catch (Exception ex)
			{
				// The exception is only logged. The next heartbeat tries again because the manager
				// is still missing or disconnected.
				Log.e("brightbooking-signalr", "Failed to initialize SignalR", ex);
			}
		}
	}

	@Override
	public void heartbeatTaskChanged()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.post(new DownloadHeartbeatResources());
			}
		});
	}

	// endregion

	// region =============================================== screen on/off ============================================

	@Override
	public boolean screenOnOffForcedOn()
	{
		// No screen off during registration
		return registrationStep != RegistrationStep.Main;
	}

	@Override
	public void screenOnOffActionOff(boolean force)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				linearLayoutRoot.setVisibility(View.GONE);
				registrationViewRootScreenOffCatcher.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void screenOnOffActionOn(boolean force)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				linearLayoutRoot.setVisibility(View.VISIBLE);
				registrationViewRootScreenOffCatcher.setVisibility(View.GONE);
			}
		});
	}

	// endregion

	// region =============================================== camera ===================================================

	private void determineCameraId()
	{
		// With zero cameras the device is marked as having none. With cameras present,
		// cameraAvailable is set to true only when a preferred facing matched.
		if (Camera.getNumberOfCameras() > 0)
		{
			// Take the first camera matching the preferred facings, in order
			for (int facing : cameraFacingPreferenceOrder)
			{
				for (int index = 0; index < Camera.getNumberOfCameras(); index++)
				{
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(index, info);
					// The first camera with the current preferred facing wins; later cameras with
					// the same facing are never checked.
					if (info.facing == facing)
					{
						cameraId = index;
						cameraFacing = info.facing;
						break;
					}
				}
				// Stop at the first facing that matched, so a lower-preference facing cannot
				// replace the chosen camera.
				if (cameraId != null)
				{
					break;
				}
			}
			if (cameraId != null)
			{
				cameraAvailable = true;
			}
			return;
		}
		cameraAvailable = false;
	}

	// endregion

}
