package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitorPreRegistrations;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitors;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.elrino.brightbooking.display.utils.ContextUtils;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    IApiDefinitionVisitors visitorsApi;
    IApiDefinitionVisitorPreRegistrations visitorPreRegistrationsApi;
    Handler handler;
    /**
     * Inactivity limits and the polling interval, all in milliseconds.
     */
    Long inactivityResetToMainTimeOut = TimeUnit.MINUTES.toMillis(5);
    Long inactivityResetToMainTimeOutDialog = TimeUnit.MINUTES.toMillis(15);
    Long inactivityResetToMainInterval = TimeUnit.SECONDS.toMillis(15);

    AlertDialog alertDialog;
    UUID alertDialogUuid;

    /**
     * Each id equals the constant's position, and fromInteger relies on that mapping.
     */
    private enum InsertProcessingTaskSteps {
        Init(0),
        UploadPhoto(1),
        InsertVisitor(2),
        BadgeCreation(3),
        BadgePrinting(4),
        Done(5);

        private final int id;
        InsertProcessingTaskSteps(int value) { id = value; }
        public int getValue() { return id; }

        /**
         * Any number outside 0..5 maps to Init, so an unknown stored step restarts processing from
         * the beginning.
         */
        static public InsertProcessingTaskSteps fromInteger(int x) {
            switch(x) {
                case 0:
                    return Init;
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
            }
            return Init;
        }
    }

    String visitorRegistrationDirectoryConfiguration;
    String visitorRegistrationDirectoryPhotos;

    LinearLayout registrationConnection;

    /**
     * Sign-in steps use 10–21, sign-out steps 50–54 and Loading 100, so each flow occupies its own
     * numeric range.
     */
    public enum RegistrationStep {
        Main(0x1), //1
        SignInLoading(0xA), //10
        SignInMode(0xB), //11
        SignInTypes(0xC), //12
        SignInFields(0xD), //13
        SignInSearchHost(0xE), //14
        SignInPhoto(0xF), //15
        SignInTermsAndConditions(0x10), //16
        SignInOverview(0x11), //17
        SignInReuseBadge(0x12), //18
        SignInProcessing(0x13), //19
        SignInProcessingCheckIn(0x14), //20
        SignInDone(0x15), //21

        SignOutLoading(0x32), //50
        SignOutSearchVisitor(0x33), //51
        SignOutOverview(0x34), //52
        SignOutProcessing(0x35), //53
        SignOutDone(0x36), //54

        Loading(0x64); //100

        private final int id;
        RegistrationStep(int value) {
            id = value;
        }

        public int getValue() { return id; }
    }

    RegistrationStep registrationStep;

    VisitorConfigurationViewDevice currentConfiguration;
    VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;
    VisitorTypeViewDevice currentType;

    public enum RegistrationMode {
        Clean,
        BasedOnVisitor,
        BasedOnPreRegistration
    }

    VisitorViewDevice currentVisitorLoaded;

    /**
     * Periodic check that shows the connection banner when the connection has timed out. It
     * returns to Main after inactivity.
     */
    private class UiTask implements Runnable {
        @Override
        public void run() {
            try {
                // The steps below set this to 1 when the inactivity limit has passed.
                int redirectToMain = 0;

                int visibility = View.GONE;
                if (connectionTimedOut()) {
                    visibility = View.VISIBLE;
                }
                // The visibility is only posted to the UI thread when it differs from the current
                // state.
                if (visibility != registrationConnection.getVisibility()) {
                    int connectionVisibility = visibility;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            registrationConnection.setVisibility(connectionVisibility);
                        }
                    });
                }


                // Main is the reset target, and the processing steps are never cut short by
                // inactivity.
                if(registrationStep != RegistrationStep.Main
                        && registrationStep != RegistrationStep.SignInProcessing
                        && registrationStep != RegistrationStep.SignOutProcessing) {
                    // Captured once, so the UI-thread runnable dismisses only a dialog that was
                    // open at check time.
                    Boolean alertDialogShowing = alertDialog != null && alertDialog.isShowing();

                    // With no dialog, the reset fires after 5 minutes without interaction. Checks
                    // run every 15 s, so it lands between 5:00 and 5:15.
                    if(!alertDialogShowing
                            && new Date().getTime() - lastUserInteraction.getTime() > inactivityResetToMainTimeOut){
                        Log.d("brightbooking-methods", "UiTask RedirectToMain");
                        redirectToMain = 1;
                    }
                    // An open dialog extends the limit to 15 minutes, and the dialog is dismissed
                    // before returning to Main.
                    if(alertDialogShowing
                            && new Date().getTime() - lastUserInteraction.getTime() > inactivityResetToMainTimeOutDialog){
                        Log.d("brightbooking-methods", "UiTask RedirectToMain (with AlertDialog open)");
                        redirectToMain = 1;
                    }
                    if(redirectToMain == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ContextUtils.hideKeyboard(ViewVisitorRegistrationActivity.this);
                                if(alertDialogShowing){
                                    alertDialog.dismiss();
                                }
                                goToMainStep();
                            }
                        });
                    }
                }
            } finally {
                // Rescheduled in finally so polling continues even when a check throws.
                handler.postDelayed(new UiTask(), inactivityResetToMainInterval);
            }
        }
    }

    /**
     * Replaces any open dialog, so only one is tracked at a time. The timeout must not be null,
     * because it is unboxed for the comparison below. A value of 0 or less means the dialog never
     * closes on its own.
     */
    public void showAlertDialog(String title, String message, Integer timeout, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // A fresh UUID marks this dialog. Timers from earlier calls compare against it and skip
        // dismissing a dialog they did not open.
        alertDialogUuid = UUID.randomUUID();
        // Not cancelable, so only a button, the timeout, a later call or the inactivity reset can
        // close it. A dialog with no listeners gets no buttons at all.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        if(positiveListener != null){
            builder.setPositiveButton(positiveText != null ? positiveText : getString(R.string.ok), positiveListener);
        }
        if(negativeListener != null){
            builder.setNegativeButton(negativeText != null ? negativeText : getString(R.string.cancel), negativeListener);
        }
        if(title != null){
            builder.setTitle(title);
        }
        if(message != null){
            builder.setMessage(message);
        }
        alertDialog = builder.show();
        if(timeout > 0){
            // Captured by reference, so the timer's != check is true only after a later call has
            // assigned a new UUID object.
            UUID currentDialogUuid = alertDialogUuid;
            // Each call schedules on a new Timer after `timeout` milliseconds, off the UI thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // a newer dialog replaced this one; leave it alone
                    if(alertDialogUuid != currentDialogUuid){
                        return;
                    }
                    if (alertDialog != null) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog = null;
                    }
                }
            }, timeout);
        }
    }

    /**
     * Looks up a visitor by QR code and routes by state. Never signed in goes to sign-in, signed
     * in but not out goes to sign-out, and both set starts a new registration based on that
     * visitor.
     */
    private class BarcodeResultIHaveAQRCodeVisitorTask implements Runnable {

        private String qrCodeValue;

        public BarcodeResultIHaveAQRCodeVisitorTask(String qrCodeValue) {
            this.qrCodeValue = qrCodeValue;
        }

        @Override
        public void run() {
            try {
                // A synchronous call; the result reaches the UI only through runOnUiThread.
                Response<VisitorViewDevice> response = visitorsApi.GetByQrCodeId(qrCodeValue).execute();
                if (response.code() == 200) {
                    currentVisitorLoaded = response.body();
                    // A failed image download throws into the catch below, so a found visitor is
                    // then shown as a general error.
                    downloadVisitor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(currentVisitorLoaded == null){
                            goToMainStep();
                            showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
                        }
                        else {
                            if(currentVisitorLoaded.SignedInAt == null){
                                currentType = null;
                                // Exceptions inside this posted runnable are not caught by the
                                // surrounding catch.
                                for (VisitorTypeViewDevice value : currentConfiguration.Types) {
                                    if(value.Id.equals(currentVisitorLoaded.TypeId)){
                                        currentType = value;
                                        break;
                                    }
                                }
                                // An unknown TypeId falls back to the first configured type, so
                                // Types must not be empty.
                                if(currentType == null){
                                    currentType = currentConfiguration.Types.get(0);
                                }
                                goToMainStepSignInByBadgeResult();
                            }
                            else if(currentVisitorLoaded.SignedOutAt == null){
                                goToMainStepSignOutByBadgeResult();
                            }
                            else {
                                goToMainStepRegistration(RegistrationMode.BasedOnVisitor);
                            }
                        }

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToMainStep();
                        showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                    }
                });
            }
        }
    }

    /**
     * Same lookup as the QR-code task, but any visitor already signed in starts a new registration
     * instead of signing out.
     */
    private class BarcodeResultSignInTask implements Runnable {
        private String qrCodeValue;

        public BarcodeResultSignInTask(String qrCodeValue) {
            this.qrCodeValue = qrCodeValue;
        }

        @Override
        public void run() {
            try {
                Response<VisitorViewDevice> response = visitorsApi.GetByQrCodeId(qrCodeValue).execute();
                if (response.code() == 200) {
                    currentVisitorLoaded = response.body();
                    downloadVisitor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVisitorLoaded == null) {
                            goToMainStep();
                            showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
                        } else {
                            if (currentVisitorLoaded.SignedInAt == null) {
                                currentType = null;
                                for (VisitorTypeViewDevice value : currentConfiguration.Types) {
                                    if (value.Id.equals(currentVisitorLoaded.TypeId)) {
                                        currentType = value;
                                        break;
                                    }
                                }
                                if (currentType == null) {
                                    currentType = currentConfiguration.Types.get(0);
                                }
                                goToMainStepSignInByBadgeResult();
                            } else {
                                goToMainStepRegistration(RegistrationMode.BasedOnVisitor);
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToMainStep();
                        showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                    }
                });
            }
        }
    }

    /**
     * Any visitor found goes straight to sign-out, whatever its sign-in state.
     */
    private class BarcodeResultSignOutTask implements Runnable {
        private String qrCodeValue;

        public BarcodeResultSignOutTask(String qrCodeValue) {
            this.qrCodeValue = qrCodeValue;
        }

        @Override
        public void run() {
            try {
                Response<VisitorViewDevice> response = visitorsApi.GetByQrCodeId(qrCodeValue).execute();
                if (response.code() == 200) {
                    currentVisitorLoaded = response.body();
                    downloadVisitor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVisitorLoaded == null) {
                            goToMainStep();
                            showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
                        } else {
                            goToMainStepSignOutByBadgeResult();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToMainStep();
                        showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                    }
                });
            }
        }
    }

    /**
     * Uses the pre-registration API. A match starts a registration prefilled from the
     * pre-registration, with the same type fallback.
     */
    private class BarcodeResultIHaveAQRCodePreRegistrationTask implements Runnable {

        private String qrCodeId;

        public BarcodeResultIHaveAQRCodePreRegistrationTask(String qrCodeId) {
            this.qrCodeId = qrCodeId;
        }

        @Override
        public void run() {
            try {
                Response<VisitorViewDevice> response = visitorPreRegistrationsApi.GetByQrCodeId(qrCodeId).execute();
                if (response.code() == 200) {
                    currentVisitorLoaded = response.body();
                    downloadVisitor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVisitorLoaded != null) {
                            currentType = null;
                            for (VisitorTypeViewDevice value : currentConfiguration.Types) {
                                if(value.Id.equals(currentVisitorLoaded.TypeId)){
                                    currentType = value;
                                    break;
                                }
                            }
                            if(currentType == null){
                                // Fallback when the TypeId matches no configured type; throws if
                                // Types is empty.
                                currentType = currentConfiguration.Types.get(0);
                            }
                            goToMainStepRegistration(RegistrationMode.BasedOnPreRegistration);
                        }
                        else{
                            goToMainStep();
                            showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToMainStep();
                        showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                    }
                });
            }
        }
    }

    /**
     * Requires currentVisitorLoaded and its Type to be non-null. The sign-out logo is fetched only
     * when the type shows it.
     */
    private void downloadVisitor() throws Exception {
        downloadImage(visitorRegistrationDirectoryPhotos, currentVisitorLoaded.Photo);
        if(currentVisitorLoaded.Type.ShowSignOutLogo) {
            downloadImage(visitorRegistrationDirectoryConfiguration, currentVisitorLoaded.Type.SignOutLogo);
        }
    }

    public class PhotoConfiguration {
        public Boolean Circular;
        public float Offset;
        public int Size;
    }
}
