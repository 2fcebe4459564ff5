package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionMediaItems;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.common.VisitorFieldValue;
import com.elrino.brightbooking.display.common.VisitorFieldValueTranslation;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorModify;
import com.elrino.brightbooking.display.common.VisitorSignInMode;
import com.elrino.brightbooking.display.common.VisitorSignOutMode;
import com.elrino.brightbooking.display.common.VisitorTermsAndConditionsDoNotAskAgainMode;
import com.elrino.brightbooking.display.common.VisitorTypeField;
import com.elrino.brightbooking.display.common.VisitorTypeFieldType;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    /**
     * Request code passed to startActivityForResult so the scanner's result can be told apart from
     * other results.
     */
    public static int BARCODE_SIGN_OUT = 3;

    int currentConfigurationThemeColor;

    String currentLanguage;

    Typeface fontTitle;
    Typeface fontMessage;

    IApiDefinitionMediaItems mediaItemsApi;

    /**
     * Five minutes in milliseconds (300000). It is also passed to the scanner as its inactivity
     * timeout.
     */
    Long inactivityResetToMainTimeOut = TimeUnit.MINUTES.toMillis(5);

    Integer cameraId;

    /**
     * Ids are grouped by flow: main at 0x01, sign-in at 0x0a–0x15, sign-out at 0x32–0x36 and
     * loading at 0x64. getValue returns these ids, not the ordinal.
     */
    public enum RegistrationStep {
        Main(0x01),

        SignInLoading(0x0a),
        SignInMode(0x0b),
        SignInTypes(0x0c),
        SignInFields(0x0d),
        SignInSearchHost(0x0e),
        SignInPhoto(0x0f),
        SignInTermsAndConditions(0x10),
        SignInOverview(0x11),
        SignInReuseBadge(0x12),
        SignInProcessing(0x13),
        SignInProcessingCheckIn(0x14),
        SignInDone(0x15),

        SignOutLoading(0x32),
        SignOutSearchVisitor(0x33),
        SignOutOverview(0x34),
        SignOutProcessing(0x35),
        SignOutDone(0x36),

        Loading(0x64);

        private final int id;

        RegistrationStep(int id) {
            this.id = id;
        }

        public int getValue() { return id; }
    }

    public enum RegistrationMode {
        Clean,
        BasedOnVisitor,
        BasedOnPreRegistration
    }

    VisitorConfigurationViewDevice currentConfiguration;

    VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;

    VisitorModify currentVisitor;
    VisitorHost currentVisitorHost;
    MediaItemView currentVisitorPhoto;

    Boolean currentVisitorPhotoAutoTake;

    VisitorViewDevice currentVisitorLoaded;
    Boolean currentVisitorLoadedSkipBadgePrint;

    Boolean currentVisitorHostFindQueried;

    VisitorTypeViewDevice currentType;

    RegistrationStep registrationStep;

    RegistrationMode registrationMode;

    AlertDialog cameraNotFoundDialog;

    LinearLayout registrationSignInFieldsFields;

    Boolean cameraAvailable;

    InputMethodManager inputMethodManager;

    private Intent createCaptureBarcodeIntent() {
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        intent.putExtra("CHARACTER_SET", "utf-8");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        // A duration of 0 makes the scanner return as soon as it reads a code, without pausing on
        // the result.
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
        intent.putExtra("TEXT_HEADER", currentConfigurationLanguage.QrCodeShowBadge);
        intent.putExtra("TEXT_CANCEL", currentConfigurationLanguage.Cancel);
        intent.putExtra("THEME_COLOR", currentConfigurationThemeColor);
        intent.putExtra("INACTIVITY_TIMEOUT", inactivityResetToMainTimeOut);
        return intent;
    }

    /**
     * The soft keyboard is requested only if the view actually took focus. A null view is ignored.
     */
    private void requestFocus(View view)
    {
        if (view != null)
        {
            if (view.requestFocus()) {
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void goToMainStep() {
        registrationStep = RegistrationStep.Main;
        updateViewStep();
    }

    private void goToMainStepRegistration() {
        goToMainStepRegistration(RegistrationMode.Clean);
    }

    private void goToMainStepRegistration(RegistrationMode mode) {
        registrationMode = mode;

        currentVisitor = new VisitorModify();

        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        // SimpleDateFormat uses the device's default locale and time zone, so the visit date is
        // the local calendar day.
        currentVisitor.VisitDate = simpleDateFormat.format(new Date());

        currentVisitor.LocationId = deviceHeartbeatResult.LocationId;

        currentVisitor.SignInDirectly = true;

        currentVisitor.QrCodeId = null;

        currentVisitorHost = null;

        currentVisitorPhoto = null;

        // The sign-in mode chooser is shown only for a clean registration when the profile allows
        // both normal and QR-code sign-in. Registrations based on a visitor or a pre-registration
        // never show it.
        if (registrationMode == RegistrationMode.Clean && VisitorSignInMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignInMode) == VisitorSignInMode.SignInNormalAndQrCodeOnBadge)
        {
            registrationStep = RegistrationStep.SignInMode;
        }
        else
        {
            // The pre-registration path leaves currentType as it was before this call. Code below
            // checks it for null before reading HostEnabled.
            if (registrationMode == RegistrationMode.BasedOnPreRegistration)
            {
                registrationStep = RegistrationStep.SignInFields;
            }
            else if (currentConfiguration.Types.size() == 1)
            {
                currentType = currentConfiguration.Types.get(0);
                registrationStep = RegistrationStep.SignInFields;
            }
            else
            {
                currentType = null;
                registrationStep = RegistrationStep.SignInTypes;
            }
        }

        // The skip-badge flag is reset on every new registration so it cannot carry over from a
        // previous visitor.
        currentVisitorLoadedSkipBadgePrint = false;
        switch(registrationMode)
        {
            case Clean:
                // A clean registration drops any loaded visitor, so the terms skip check cannot
                // reuse another visitor's approval.
                currentVisitorLoaded = null;
                break;
            case BasedOnVisitor:
                // Only the visitor-based mode carries over the QR code id and the photo, which
                // lets the existing badge be reused. Pre-registration copies values, times and the
                // person id instead.
                currentVisitor.Values = currentVisitorLoaded.Values;
                currentVisitor.QrCodeId = currentVisitorLoaded.QrCodeId;
                currentVisitor.StartTime = currentVisitorLoaded.StartTime;
                currentVisitor.EndTime = currentVisitorLoaded.EndTime;
                currentVisitorPhoto = currentVisitorLoaded.Photo;
                break;
            case BasedOnPreRegistration:
                currentVisitor.Values = currentVisitorLoaded.Values;
                currentVisitor.StartTime = currentVisitorLoaded.StartTime;
                currentVisitor.EndTime = currentVisitorLoaded.EndTime;

                currentVisitor.PreRegistrationPersonId = currentVisitorLoaded.PreRegistrationPersonId;

                if (currentType == null || currentType.HostEnabled == true)
                    currentVisitorHost = new VisitorHost(currentVisitorLoaded.Host);
                break;
            default:
                break;
        }

        updateViewStep();
    }

    private void goToMainStepSignOutByBadge(Intent i) {
        if (cameraAvailable) {
            startActivityForResult(i, BARCODE_SIGN_OUT);
        } else {
            cameraNotFoundDialog.show();
        }
    }

    private void goToMainStepSignInByBadgeResult() {
        registrationStep = RegistrationStep.SignInProcessingCheckIn;
        updateViewStep();
    }

    private void goToMainStepSignOutByBadgeResult() {
        // A visitor who is already signed out goes straight to the done step instead of the
        // overview.
        if (currentVisitorLoaded.SignedOutAt != null)
            registrationStep = RegistrationStep.SignOutDone;
        else
            registrationStep = RegistrationStep.SignOutOverview;
        updateViewStep();
    }

    private void goToMainStepSignOutByName() {
        registrationStep = RegistrationStep.SignOutSearchVisitor;
        updateViewStep();
    }

    private void goToPreviousStep(Boolean doUpdateViewStep)
    {
        switch(registrationStep)
        {
            case SignInMode:
                goToMainStep();
                break;
            case SignInTypes:
                switch (VisitorSignInMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignInMode))
                {
                    default:
                        goToMainStep();
                        break;
                    case SignInNormalAndQrCodeOnBadge:
                        registrationStep = RegistrationStep.SignInMode;
                        break;
                }
                break;
            case SignInFields:
                // Going back from fields returns to the type list only when there was one to
                // choose from. With a single type the list was skipped going forward too.
                if (currentConfiguration.Types.size() > 1)
                    registrationStep = RegistrationStep.SignInTypes;
                else
                    goToMainStep();
                break;
            case SignInSearchHost:
                registrationStep = RegistrationStep.SignInFields;
                break;
            case SignInPhoto:
                registrationStep = RegistrationStep.SignInSearchHost;
                // This mirrors goToNextStep in reverse: if the earlier step is disabled for this
                // type, the recursive call steps back past it as well.
                if (!currentType.HostEnabled)
                    goToPreviousStep(false);
                break;
            case SignInTermsAndConditions:
                registrationStep = RegistrationStep.SignInPhoto;
                if (!currentType.PhotoEnabled)
                    goToPreviousStep(false);
                break;
            case SignInOverview:
                registrationStep = RegistrationStep.SignInTermsAndConditions;
                if (skipTermsAndConditions())
                    goToPreviousStep(false);
                break;
            case SignInReuseBadge:
                registrationStep = RegistrationStep.SignInOverview;
                break;
            case SignInProcessing:
                // This condition must stay the same as the one in goToNextStep's SignInOverview
                // case. Going back then lands on SignInReuseBadge only when going forward would
                // have shown it.
                if (registrationMode != RegistrationMode.BasedOnVisitor
                    || !currentType.BadgePrintEnabled
                    || deviceHeartbeatResult.VisitorConfigurationPrinter == null)
                    registrationStep = RegistrationStep.SignInOverview;
                else
                    registrationStep = RegistrationStep.SignInReuseBadge;
                break;
            case SignInProcessingCheckIn:
                registrationStep = RegistrationStep.SignInMode;
                break;
            case SignOutSearchVisitor:
                goToMainStep();
                break;
            case SignOutOverview:
                switch (VisitorSignOutMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignOutMode))
                {
                    case ByBadge:
                    default:
                        goToMainStep();
                        break;
                    case ByName:
                        registrationStep = RegistrationStep.SignOutSearchVisitor;
                        break;
                }
                break;
            case SignOutProcessing:
                registrationStep = RegistrationStep.SignOutOverview;
                break;
        }
        if (doUpdateViewStep)
            updateViewStep();
    }

    private void goToNextStep(Boolean doUpdateViewStep)
    {
        switch(registrationStep) {
            case SignInMode:
                if (currentConfiguration.Types.size() > 1) {
                    registrationStep = RegistrationStep.SignInTypes;
                }
                else {
                    // With exactly one type, it is selected without asking. An empty Types list
                    // would fail here on get(0).
                    currentType = currentConfiguration.Types.get(0);
                    registrationStep = RegistrationStep.SignInFields;
                }
                break;
            case SignInTypes:
                registrationStep = RegistrationStep.SignInFields;
                break;
            case SignInFields:
                currentVisitor.TypeId = currentType.Id;
                currentVisitor.Values = new ArrayList<>();

                {
                    boolean firstInvalidField = true;
                    boolean anyInvalidFields = false;

                    String emailAddressPattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,63}$";
                    Pattern emailAddressPatternPattern = Pattern.compile(emailAddressPattern, Pattern.CASE_INSENSITIVE);

                    // Children alternate between an input field and its validation error label
                    for (int i = 0; i < registrationSignInFieldsFields.getChildCount(); i += 2) {
                        EditText view = (EditText) registrationSignInFieldsFields.getChildAt(i);
                        TextView viewValidationError = (TextView) registrationSignInFieldsFields.getChildAt(i + 1);

                        VisitorTypeField field = (VisitorTypeField) view.getTag();

                        String value = view.getText().toString().trim();
                        // The trimmed text is written back so the field shows exactly the value
                        // that was validated and stored.
                        view.setText(value);

                        String validationErrorMessage = null;
                        // An empty optional email field is accepted. The pattern is checked only
                        // when there is text.
                        if (field.Required && value.equals("")) {
                            validationErrorMessage = currentConfigurationLanguage.ValidationFieldRequired;
                        } else if (field.Type == VisitorTypeFieldType.EmailAddress.getValue() && !value.equals("")) {
                            Matcher match = emailAddressPatternPattern.matcher(value);
                            if (!match.matches())
                                validationErrorMessage = currentConfigurationLanguage.ValidationFieldInvalidEmailAddress;
                        }
                        // Only the first invalid field takes focus, so the cursor goes to the
                        // topmost problem.
                        if (validationErrorMessage != null && firstInvalidField) {
                            view.requestFocus();
                            firstInvalidField = false;
                        }

                        if (validationErrorMessage != null) {
                            viewValidationError.setText(validationErrorMessage);
                            viewValidationError.setVisibility(View.VISIBLE);
                        } else {
                            viewValidationError.setVisibility(View.GONE);
                        }

                        if (validationErrorMessage == null) {
                            VisitorFieldValue fieldValue = new VisitorFieldValue();
                            fieldValue.Id = field.Id;
                            fieldValue.Type = field.Type;
                            fieldValue.RelationTranslation = new VisitorFieldValueTranslation(currentLanguage, findTranslation(field.Translations));
                            fieldValue.SubmittedTranslation = new VisitorFieldValueTranslation(currentLanguage, findTranslation(field.Translations));
                            fieldValue.Value = value;
                            currentVisitor.Values.add(fieldValue);
                        } else {
                            anyInvalidFields = true;
                        }
                    }

                    // Returning here leaves registrationStep unchanged and skips updateViewStep.
                    // The user stays on the fields step with the error labels shown, and
                    // currentVisitor.Values holds only the fields that passed.
                    if (anyInvalidFields)
                        return;
                }

                registrationStep = RegistrationStep.SignInSearchHost;

                // A host set earlier (for example from a pre-registration) is kept. The search
                // state is reset only when there is no host yet.
                if (currentVisitorHost == null) {
                    currentVisitorHostFindQueried = false;
                }

                // Setting the step before recursing makes the nested call advance from the skipped
                // step, so a chain of disabled steps (host, photo, terms) is passed in one call.
                // The nested calls pass false so that only the outermost call runs updateViewStep,
                // once.
                if (!currentType.HostEnabled)
                    goToNextStep(false);
                break;
            case SignInSearchHost:
                registrationStep = RegistrationStep.SignInPhoto;
                // Photo capture starts automatically when this step is entered going forward. The
                // flag is cleared on leaving it forward.
                currentVisitorPhotoAutoTake = true;

                if (!currentType.PhotoEnabled)
                    goToNextStep(false);
                break;
            case SignInPhoto:
                registrationStep = RegistrationStep.SignInTermsAndConditions;
                currentVisitorPhotoAutoTake = false;

                if (skipTermsAndConditions())
                    goToNextStep(false);
                break;
            case SignInTermsAndConditions:
                registrationStep = RegistrationStep.SignInOverview;
                break;
            case SignInOverview:
                if (registrationMode != RegistrationMode.BasedOnVisitor
                        || !currentType.BadgePrintEnabled
                        || deviceHeartbeatResult.VisitorConfigurationPrinter == null) {
                    registrationStep = RegistrationStep.SignInProcessing;
                }
                else {
                    registrationStep = RegistrationStep.SignInReuseBadge;
                }
                break;
            case SignInReuseBadge:
                registrationStep = RegistrationStep.SignInProcessing;
                break;
            case SignInProcessing:
            case SignInProcessingCheckIn:
                registrationStep = RegistrationStep.SignInDone;
                break;
            case SignInDone:
                goToMainStep();
                // goToMainStep already calls updateViewStep, so the update at the end is turned
                // off to avoid running it twice.
                doUpdateViewStep = false;
                break;
            case SignOutSearchVisitor:
                registrationStep = RegistrationStep.SignOutOverview;
                break;
            case SignOutOverview:
                registrationStep = RegistrationStep.SignOutProcessing;
                break;
            case SignOutProcessing:
                 registrationStep = RegistrationStep.SignOutDone;
                 break;
            case SignOutDone:
                goToMainStep();
                doUpdateViewStep = false;
                break;
        }

        if (doUpdateViewStep)
            updateViewStep();
    }

    private boolean skipTermsAndConditions() {
        boolean returnValue = skipTermsAndConditionsWrapped();

        // Skipping also copies the earlier approval (id, version, approval time) from the loaded
        // visitor into the visitor being submitted. It runs on both forward and backward
        // navigation. Nothing is copied when terms are disabled for the type.
        if (returnValue && currentType.TermsAndConditionsEnabled && currentVisitorLoaded != null) {
            setTermsAndConditionsFields(currentType.TermsAndConditions.Id, currentType.TermsAndConditions.Version, currentVisitorLoaded.TermsAndConditionsApprovedAt);
        }

        return returnValue;
    }

    private boolean skipTermsAndConditionsWrapped() {
        if (!currentType.TermsAndConditionsEnabled)
            return true;

        if (currentVisitorLoaded == null)
            return false;

        if (currentVisitorLoaded.TermsAndConditionsId == null || currentVisitorLoaded.TermsAndConditionsVersion == null)
            return false;

        // A stored approval counts only if both the terms id and the version match the type's
        // current terms, so a new version forces the question again.
        if (!currentVisitorLoaded.TermsAndConditionsId.equals(currentType.TermsAndConditions.Id) || !currentVisitorLoaded.TermsAndConditionsVersion.equals(currentType.TermsAndConditions.Version))
            return false;

        // With AskAfterXDays, a stored approval is reused only before approval time plus the
        // configured days. For example, with an amount of 30 the terms are skipped until exactly
        // 30 calendar days after approval, then asked again. Any mode other than AskAlways and
        // AskAfterXDays skips the terms.
        switch (VisitorTermsAndConditionsDoNotAskAgainMode.fromInteger(currentType.TermsAndConditions.DoNotAskAgainMode)) {
            case AskAlways: {
                return false;
            }
            case AskAfterXDays: {
                if (currentType.TermsAndConditions.AskAgainAfterXDaysAmount == null)
                    return false;

                Calendar approvalPlusDays = Calendar.getInstance();
                approvalPlusDays.setTime(currentVisitorLoaded.TermsAndConditionsApprovedAt);
                // Calendar.DATE adds whole calendar days in the device's default time zone, not
                // fixed 24-hour blocks.
                approvalPlusDays.add(Calendar.DATE, currentType.TermsAndConditions.AskAgainAfterXDaysAmount);

                Date now = new Date();

                return now.before(approvalPlusDays.getTime());
            }
            default: {
                return true;
            }
        }
    }

    private void setTermsAndConditionsFields(UUID typeId, String typeVersion, Date approvedAt) {
        currentVisitor.TermsAndConditionsId = typeId;
        currentVisitor.TermsAndConditionsVersion = typeVersion;
        currentVisitor.TermsAndConditionsApprovedAt = approvedAt;
    }

    /**
     * A missing translation for the current language gives an empty string, never null.
     */
    public String findTranslation(HashMap<String, String> translations) {
        String translation = translations.get(currentLanguage);
        if (translation == null)
            translation = "";
        return translation;
    }

    /**
     * The currentLanguage parameter hides the field of the same name. The value is returned if
     * either stored translation equals that language or equals any entry of the map. Otherwise the
     * result is null.
     */
    public String findTranslationForValue(String currentLanguage, HashMap<String, String> translations, VisitorFieldValue fieldValue) {
        if (currentLanguage.equals(fieldValue.SubmittedTranslation.Value)) {
            return fieldValue.Value;
        }
        if (currentLanguage.equals(fieldValue.RelationTranslation.Value)) {
            return fieldValue.Value;
        }
        for (String alternateEntry : translations.values()) {
            if (alternateEntry.equals(fieldValue.SubmittedTranslation.Value)) {
                return fieldValue.Value;
            }
            if (alternateEntry.equals(fieldValue.RelationTranslation.Value)) {
                return fieldValue.Value;
            }
        }
        return null;
    }

    public void styleButtonPrimary(Button button) {
        int backgroundColor = currentConfigurationThemeColor;
        int textColor  = getResources().getColor(android.R.color.white);
        int iconColor  = getResources().getColor(android.R.color.white);
        styleButton(button, R.drawable.background_button_primary, backgroundColor, textColor, iconColor);
        button.setTypeface(fontTitle);
    }

    public void styleButtonSecondary(Button button) {
        int backgroundColor = getResources().getColor(R.color.visitor_registration_button_secondary);
        int textColor = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        int iconColor  = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        styleButton(button, R.drawable.background_button_secondary, backgroundColor, textColor, iconColor);
        button.setTypeface(fontMessage);
    }

    public void styleButtonSecondaryBold(Button button) {
        styleButtonSecondary(button);
        // This replaces the regular font that styleButtonSecondary set, keeping its colors.
        button.setTypeface(fontTitle);
    }

    public void styleButtonListItem(Button button) {
        int textColor = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        int iconColor = currentConfigurationThemeColor;
        styleButton(button, R.drawable.background_list_item, null, textColor, iconColor);
        button.setTypeface(fontMessage);
    }

    public void styleButton(Button button, @DrawableRes int backgroundDrawableRes, @ColorInt Integer backgroundColor, @ColorInt Integer textColor, @ColorInt Integer iconColor) {
        // The drawable and its background layer are mutated so that recoloring one button does not
        // change the shared drawable state of other buttons using the same resource.
        LayerDrawable backgroundDrawable = (LayerDrawable)getResources().getDrawable(backgroundDrawableRes);
        backgroundDrawable = (LayerDrawable)backgroundDrawable.mutate();

        // The resource must be a LayerDrawable with a GradientDrawable layer whose id is
        // background, or the casts fail.
        GradientDrawable backgroundPartDrawable = (GradientDrawable)backgroundDrawable.findDrawableByLayerId(R.id.background);
        backgroundPartDrawable = (GradientDrawable)backgroundPartDrawable.mutate();

        // A null color keeps the color defined in the drawable resource.
        if (backgroundColor != null)
            backgroundPartDrawable.setColor(backgroundColor);

        button.setBackground(backgroundDrawable);

        Drawable[] iconDrawables = button.getCompoundDrawables();
        for (Drawable icon : iconDrawables) {
            if (icon == null) {
                continue;
            }
            icon = icon.mutate();
            if (iconColor != null)
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        // The icons are set again so the button uses the mutated, tinted copies.
        button.setCompoundDrawables(iconDrawables[0], iconDrawables[1], iconDrawables[2], iconDrawables[3]);

        // setTextSize without a unit is in scaled pixels, so 24 here is 24sp.
        button.setTextSize(24);

        if (textColor != null)
            button.setTextColor(textColor);
    }

    /**
     * A file already present under the media item's file name is reused without downloading.
     * execute() blocks on the network, so this must not run on the UI thread.
     */
    public void downloadImage(String folderPath, MediaItemView mediaItemView) throws Exception {
        if (mediaItemView == null) {
            return;
        }

        File fileOutput = new File(folderPath, mediaItemView.FileName);
        if(!fileOutput.exists()) {
            try {
                Response<ResponseBody> mediaItemDownloadResponse = mediaItemsApi.DownloadFileAsync(mediaItemView.DownloadUrl).execute();
                Bitmap bmp = BitmapFactory.decodeStream(mediaItemDownloadResponse.body().byteStream());
                FileOutputStream streamOutput = new FileOutputStream(fileOutput);
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, streamOutput);
                streamOutput.close();
                bmp.recycle();
                Log.d("brightbooking-methods", "File " + mediaItemView.FileName + " downloaded to " + fileOutput);
            }
            catch (Exception ex) {
                Log.e("brightbooking-methods", "Failed to download " + mediaItemView.FileName + " (" + mediaItemView.DownloadUrl + ")", ex);
                // The failure is logged with the file name and URL, then rethrown so the caller
                // decides what to do.
                throw ex;
            }
        }
        else {
            Log.d("brightbooking-methods", "File " + mediaItemView.FileName + " already available at " + fileOutput);
        }

        // After this, DownloadUrl holds the local file path instead of the remote URL.
        mediaItemView.DownloadUrl = fileOutput.toString();
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, 0);
    }

    public void showAlertDialog(String title, String message, Integer icon) {
        // The default button only dismisses the dialog.
        showAlertDialog(title, message, icon, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null);
    }

}
