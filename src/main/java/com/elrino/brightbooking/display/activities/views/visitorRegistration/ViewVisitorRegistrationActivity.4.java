package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.common.VisitorConfigurationTypeLanguage;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import java.util.List;
import java.util.Map;

/**
 * Kiosk screen for visitor registration. It covers the welcome screen with up to four main
 * actions, the sign-in steps and the sign-out steps. All labels come from the per-language part of
 * the device's visitor configuration.
 */
public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    VisitorConfigurationViewDevice currentConfiguration;
    VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;

    int currentConfigurationThemeColor;

    /**
     * Stays null until a language is chosen. updateView then falls back to the first supported
     * language.
     */
    String currentLanguage;

    List<Button> buttonsPrimary;
    List<Button> buttonsSecondary;
    List<Button> buttonsSecondaryBold;

    AlertDialog cameraNotFoundDialog;
    AlertDialog printerNotConfiguredDialog;

    ImageView registrationMainWelcomeLogo;
    TextView registrationMainWelcomeLogoDefault;
    TextView registrationMainWelcomeTitle;
    TextView registrationMainWelcomeMessage;
    LinearLayout registrationMainButtonPrimarySignInBlock;
    Button registrationMainButtonPrimarySignIn;
    LinearLayout registrationMainButtonSecondarySignInBlock;
    Button registrationMainButtonSecondarySignIn;
    LinearLayout registrationMainButtonPrimarySignOutBlock;
    Button registrationMainButtonPrimarySignOut;
    LinearLayout registrationMainButtonSecondarySignOutBlock;
    Button registrationMainButtonSecondarySignOut;
    LinearLayout registrationMainButtonPrimaryBeenHereBeforeBlock;
    Button registrationMainButtonPrimaryBeenHereBefore;
    LinearLayout registrationMainButtonSecondaryBeenHereBeforeBlock;
    Button registrationMainButtonSecondaryBeenHereBefore;
    LinearLayout registrationMainButtonPrimaryIHaveAQRCodeBlock;
    Button registrationMainButtonPrimaryIHaveAQRCode;
    LinearLayout registrationMainButtonSecondaryIHaveAQRCodeBlock;
    Button registrationMainButtonSecondaryIHaveAQRCode;
    LinearLayout registrationLanguages;

    TextView registrationSignInLoadingText;

    TextView registrationSignInModeTitle;
    TextView registrationSignInModeMessage;
    Button registrationSignInModePrevious;

    TextView registrationSignInTypesTitle;
    TextView registrationSignInTypesMessage;
    Button registrationSignInTypesPrevious;

    TextView registrationSignInFieldsTitle;
    TextView registrationSignInFieldsMessage;
    Button registrationSignInFieldsPrevious;

    TextView registrationSignInSearchHostTitle;
    TextView registrationSignInSearchHostMessage;
    TextView registrationSignInSearchHostSearchingHostMessage;
    Button registrationSignInSearchHostPrevious;

    TextView registrationSignInPhotoTitle;
    TextView registrationSignInPhotoMessage;
    Button registrationSignInPhotoResultDelete;
    Button registrationSignInPhotoResultRetake;
    Button registrationSignInPhotoResultNotAvailableTake;
    Button registrationSignInPhotoPrevious;

    TextView registrationSignInTermsAndConditionsTitle;
    TextView registrationSignInTermsAndConditionsMessage;
    Button registrationSignInTermsAndConditionsPrevious;
    Button registrationSignInTermsAndConditionsConfirm;

    TextView registrationSignInOverviewTitle;
    TextView registrationSignInOverviewMessage;
    TextView registrationSignInOverviewNameTitle;
    TextView registrationSignInOverviewHostTitle;
    Button registrationSignInOverviewPrevious;
    Button registrationSignInOverviewNext;

    TextView registrationSignInReuseBadgeTitle;
    TextView registrationSignInReuseBadgeMessage;
    Button registrationSignInReuseBadgeReuseOld;
    Button registrationSignInReuseBadgePrintNew;

    TextView registrationSignInDoneLogoDefault;

    TextView registrationSignInProcessingText;

    TextView registrationSignOutLoadingText;

    TextView registrationSignOutSearchVisitorTitle;
    TextView registrationSignOutSearchVisitorMessage;
    TextView registrationSignOutSearchVisitorSearchingVisitorMessage;
    Button registrationSignOutSearchVisitorPrevious;

    TextView registrationSignOutOverviewTitle;
    TextView registrationSignOutOverviewMessage;
    TextView registrationSignOutOverviewNameTitle;
    TextView registrationSignOutOverviewHostTitle;
    Button registrationSignOutOverviewPrevious;
    Button registrationSignOutOverviewNext;

    TextView registrationSignOutProcessingText;

    TextView registrationSignOutDoneLogoDefault;

    /**
     * Rebuilds every language-dependent text, click listener, dialog and the language bar from
     * currentConfiguration and currentLanguage. It runs again whenever a flag is tapped, so each
     * step here must be safe to repeat. currentConfiguration must already be set, and Languages
     * must hold an entry for the chosen culture. Otherwise currentConfigurationLanguage is null
     * and the first use of it throws.
     */
    private void updateView() {
        if (currentLanguage == null) {
            // The first supported language is the default when none has been picked yet. An empty
            // SupportedLanguages list throws IndexOutOfBoundsException here.
            currentLanguage = currentConfiguration.SupportedLanguages.get(0).Culture;
        }

        // Map.get returns null for a culture missing from Languages. Nothing below guards against
        // that.
        currentConfigurationLanguage = currentConfiguration.Languages.get(currentLanguage);

        if (currentConfiguration.AccentColor != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
            // null AccentColor falls back to the app's primary color instead.
            currentConfigurationThemeColor = Color.parseColor(currentConfiguration.AccentColor);
        } else {
            currentConfigurationThemeColor = getResources().getColor(R.color.colorPrimary);
        }

        // Both dialogs are recreated on every call so that their text follows the current
        // language. Earlier instances are only replaced, not dismissed.
        cameraNotFoundDialog = new AlertDialog.Builder(this)
                .setTitle(currentConfigurationLanguage.CameraNotFoundTitle)
                .setMessage(currentConfigurationLanguage.CameraNotFoundMessage)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .create();

        printerNotConfiguredDialog = new AlertDialog.Builder(this)
                .setTitle(currentConfigurationLanguage.PrinterNotConfiguredTitle)
                .setMessage(currentConfigurationLanguage.PrinterNotConfiguredMessage)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    // Confirming the printer warning still moves the flow on to the next step, so
                    // a missing printer does not block the visitor.
                    goToNextStep(true);
                })
                .setCancelable(true)
                .create();

        // A single listener instance is shared by every Previous button, and nextClickListener by
        // both overview Next buttons.
        final View.OnClickListener previousClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousStep(true);
            }
        };
        final View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep(true);
            }
        };

        // The custom logo and the text header are mutually exclusive. Exactly one of them is
        // visible.
        registrationMainWelcomeLogo.setVisibility(currentConfiguration.ShowWelcomeLogo ? View.VISIBLE : View.GONE);
        if (currentConfiguration.ShowWelcomeLogo) {
            // DownloadUrl is passed to decodeFile as a local file path. decodeFile returns null
            // when it cannot decode the file, and that leaves the image empty.
            registrationMainWelcomeLogo.setImageBitmap(BitmapFactory.decodeFile(currentConfiguration.WelcomeLogo.DownloadUrl));
        }
        registrationMainWelcomeLogoDefault.setVisibility(currentConfiguration.ShowWelcomeLogo ? View.GONE : View.VISIBLE);
        registrationMainWelcomeLogoDefault.setText(currentConfigurationLanguage.WelcomeHeader);
        registrationMainWelcomeLogoDefault.setTextColor(currentConfigurationThemeColor);

        // Visibility is reset first because an earlier run may have hidden the title. The
        // configured title is used when ShowWelcomeTitle is set, otherwise the per-language
        // default. The title is hidden only when neither exists.
        registrationMainWelcomeTitle.setVisibility(View.VISIBLE);
        if (currentConfiguration.ShowWelcomeTitle) {
            registrationMainWelcomeTitle.setText(findTranslation(currentConfiguration.WelcomeTitle));
        } else if (currentConfigurationLanguage.WelcomeTitle != null) {
            registrationMainWelcomeTitle.setText(currentConfigurationLanguage.WelcomeTitle);
        } else {
            registrationMainWelcomeTitle.setVisibility(View.GONE);
        }

        // Same three-way rule as the title: configured message, then per-language default,
        // otherwise hidden.
        registrationMainWelcomeMessage.setVisibility(View.VISIBLE);
        if (currentConfiguration.ShowWelcomeMessage) {
            registrationMainWelcomeMessage.setText(findTranslation(currentConfiguration.WelcomeMessage));
        } else if (currentConfigurationLanguage.WelcomeMessage != null) {
            registrationMainWelcomeMessage.setText(currentConfigurationLanguage.WelcomeMessage);
        } else {
            registrationMainWelcomeMessage.setVisibility(View.GONE);
        }

        // Both the primary and secondary variants always get their text. The profile flags below
        // decide which one, if either, is shown.
        registrationMainButtonPrimarySignIn.setText(currentConfigurationLanguage.SignIn);
        registrationMainButtonSecondarySignIn.setText(currentConfigurationLanguage.SignIn);
        // The Visible flag hides both blocks when false. The AsMain flag picks the primary or the
        // secondary block, so at most one of the pair is ever visible. The same pattern repeats
        // for sign-out, been-here-before and QR code.
        if (deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignInVisible) {
            registrationMainButtonPrimarySignInBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignInAsMain ? View.VISIBLE : View.GONE);
            registrationMainButtonSecondarySignInBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignInAsMain ? View.GONE : View.VISIBLE);
        } else {
            registrationMainButtonPrimarySignInBlock.setVisibility(View.GONE);
            registrationMainButtonSecondarySignInBlock.setVisibility(View.GONE);
        }
        registrationMainButtonPrimarySignOut.setText(currentConfigurationLanguage.SignOut);
        registrationMainButtonSecondarySignOut.setText(currentConfigurationLanguage.SignOut);
        if (deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignOutVisible) {
            registrationMainButtonPrimarySignOutBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignOutAsMain ? View.VISIBLE : View.GONE);
            registrationMainButtonSecondarySignOutBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonSignOutAsMain ? View.GONE : View.VISIBLE);
        } else {
            registrationMainButtonPrimarySignOutBlock.setVisibility(View.GONE);
            registrationMainButtonSecondarySignOutBlock.setVisibility(View.GONE);
        }
        registrationMainButtonPrimaryBeenHereBefore.setText(currentConfigurationLanguage.BeenHereBefore);
        registrationMainButtonSecondaryBeenHereBefore.setText(currentConfigurationLanguage.BeenHereBefore);
        if (deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonBeenHereBeforeVisible) {
            registrationMainButtonPrimaryBeenHereBeforeBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonBeenHereBeforeAsMain ? View.VISIBLE : View.GONE);
            registrationMainButtonSecondaryBeenHereBeforeBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonBeenHereBeforeAsMain ? View.GONE : View.VISIBLE);
        } else {
            registrationMainButtonPrimaryBeenHereBeforeBlock.setVisibility(View.GONE);
            registrationMainButtonSecondaryBeenHereBeforeBlock.setVisibility(View.GONE);
        }
        registrationMainButtonPrimaryIHaveAQRCode.setText(currentConfigurationLanguage.IHaveAQRCode);
        registrationMainButtonSecondaryIHaveAQRCode.setText(currentConfigurationLanguage.IHaveAQRCode);
        if (deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonIHaveAQRCodeVisible) {
            registrationMainButtonPrimaryIHaveAQRCodeBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonIHaveAQRCodeAsMain ? View.VISIBLE : View.GONE);
            registrationMainButtonSecondaryIHaveAQRCodeBlock.setVisibility(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationButtonIHaveAQRCodeAsMain ? View.GONE : View.VISIBLE);
        } else {
            registrationMainButtonPrimaryIHaveAQRCodeBlock.setVisibility(View.GONE);
            registrationMainButtonSecondaryIHaveAQRCodeBlock.setVisibility(View.GONE);
        }

        registrationSignInLoadingText.setText(currentConfigurationLanguage.SignInLoading);

        registrationSignInModeTitle.setText(currentConfigurationLanguage.SignInModeTitle);
        registrationSignInModeMessage.setText(currentConfigurationLanguage.SignInModeMessage);
        registrationSignInModePrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInModePrevious.setOnClickListener(previousClickListener);

        registrationSignInTypesTitle.setText(currentConfigurationLanguage.SignInTypesTitle);
        registrationSignInTypesMessage.setText(currentConfigurationLanguage.SignInTypesMessage);
        registrationSignInTypesPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInTypesPrevious.setOnClickListener(previousClickListener);

        registrationSignInFieldsTitle.setText(currentConfigurationLanguage.SignInFieldsTitle);
        registrationSignInFieldsMessage.setText(currentConfigurationLanguage.SignInFieldsMessage);
        registrationSignInFieldsPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInFieldsPrevious.setOnClickListener(previousClickListener);

        registrationSignInSearchHostTitle.setText(currentConfigurationLanguage.SignInSearchHostTitle);
        registrationSignInSearchHostMessage.setText(currentConfigurationLanguage.SignInSearchHostMessage);
        registrationSignInSearchHostSearchingHostMessage.setText(currentConfigurationLanguage.SignInSearchHostSearchingHost);
        registrationSignInSearchHostPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInSearchHostPrevious.setOnClickListener(previousClickListener);

        registrationSignInPhotoTitle.setText(currentConfigurationLanguage.SignInPhotoTitle);
        registrationSignInPhotoMessage.setText(currentConfigurationLanguage.SignInPhotoMessage);
        registrationSignInPhotoResultDelete.setText(currentConfigurationLanguage.Delete);
        registrationSignInPhotoResultRetake.setText(currentConfigurationLanguage.SignInPhotoRetake);
        registrationSignInPhotoResultNotAvailableTake.setText(currentConfigurationLanguage.SignInPhotoTake);
        registrationSignInPhotoPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInPhotoPrevious.setOnClickListener(previousClickListener);

        registrationSignInTermsAndConditionsTitle.setText(currentConfigurationLanguage.SignInTermsAndConditionsTitle);
        registrationSignInTermsAndConditionsMessage.setText(currentConfigurationLanguage.SignInTermsAndConditionsMessage);
        registrationSignInTermsAndConditionsPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInTermsAndConditionsPrevious.setOnClickListener(previousClickListener);
        registrationSignInTermsAndConditionsConfirm.setText(currentConfigurationLanguage.SignInTermsAndConditionsConfirm);

        registrationSignInOverviewTitle.setText(currentConfigurationLanguage.SignInOverviewTitle);
        registrationSignInOverviewMessage.setText(currentConfigurationLanguage.SignInOverviewMessage);
        registrationSignInOverviewNameTitle.setText(currentConfigurationLanguage.Name);
        registrationSignInOverviewHostTitle.setText(currentConfigurationLanguage.Host);
        registrationSignInOverviewPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignInOverviewPrevious.setOnClickListener(previousClickListener);
        registrationSignInOverviewNext.setText(currentConfigurationLanguage.SignInOverviewNext);
        registrationSignInOverviewNext.setOnClickListener(nextClickListener);

        registrationSignInReuseBadgeTitle.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeTitle);
        registrationSignInReuseBadgeMessage.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeMessage);
        registrationSignInReuseBadgeReuseOld.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeReuseOld);
        registrationSignInReuseBadgePrintNew.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgePrintNew);

        registrationSignInDoneLogoDefault.setText(currentConfigurationLanguage.SignInDoneHeader);
        registrationSignInDoneLogoDefault.setTextColor(currentConfigurationThemeColor);

        registrationSignInProcessingText.setText(currentConfigurationLanguage.SignInProcessing);

        registrationSignOutLoadingText.setText(currentConfigurationLanguage.SignOutLoading);

        registrationSignOutSearchVisitorTitle.setText(currentConfigurationLanguage.SignOutSearchVisitorTitle);
        registrationSignOutSearchVisitorMessage.setText(currentConfigurationLanguage.SignOutSearchVisitorMessage);
        registrationSignOutSearchVisitorSearchingVisitorMessage.setText(currentConfigurationLanguage.SignOutSearchVisitorSearchingVisitor);
        registrationSignOutSearchVisitorPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignOutSearchVisitorPrevious.setOnClickListener(previousClickListener);

        registrationSignOutOverviewTitle.setText(currentConfigurationLanguage.SignOutOverviewTitle);
        registrationSignOutOverviewMessage.setText(currentConfigurationLanguage.SignOutOverviewMessage);
        registrationSignOutOverviewNameTitle.setText(currentConfigurationLanguage.Name);
        registrationSignOutOverviewHostTitle.setText(currentConfigurationLanguage.Host);
        registrationSignOutOverviewPrevious.setText(currentConfigurationLanguage.Previous);
        registrationSignOutOverviewPrevious.setOnClickListener(previousClickListener);
        registrationSignOutOverviewNext.setText(currentConfigurationLanguage.SignOutOverviewNext);
        registrationSignOutOverviewNext.setOnClickListener(nextClickListener);

        registrationSignOutProcessingText.setText(currentConfigurationLanguage.SignOutProcessing);

        registrationSignOutDoneLogoDefault.setText(currentConfigurationLanguage.SignOutDoneHeader);
        registrationSignOutDoneLogoDefault.setTextColor(currentConfigurationThemeColor);

        // The bar is cleared before being refilled. Without this, each language switch would
        // append another full set of flag buttons.
        if (registrationLanguages.getChildCount() > 0) {
            registrationLanguages.removeAllViews();
        }
        // The language bar appears only when there is more than one language to choose from.
        if (currentConfiguration.SupportedLanguages.size() > 1) {
            registrationLanguages.setVisibility(View.VISIBLE);

            // Converts 96 dp to pixels, rounded to the nearest pixel. For example, at density
            // 1.33, 96 * 1.33 = 127.68, plus 0.5 gives 128.18, which truncates to 128 px.
            final int dp96 = (int) ((96 * getResources().getDisplayMetrics().density) + 0.5f);
            for (final VisitorConfigurationTypeLanguage language : currentConfiguration.SupportedLanguages) {

                String flagTypeDrawableName = null;

                // Matches the culture against the Languages keys. A supported language with no
                // entry in Languages gets no flag button and so cannot be selected.
                for (Map.Entry<String, VisitorConfigurationViewDeviceLanguage> entry : currentConfiguration.Languages.entrySet()) {
                    if (entry.getKey().equals(language.Culture)) {
                        flagTypeDrawableName = "flag_" + entry.getValue().FlagName;
                        break;
                    }
                }

                if (flagTypeDrawableName != null) {
                    final LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(dp96, dp96);
                    // The margins are raw pixels, not dp, unlike the button size. Their physical
                    // spacing therefore changes with screen density.
                    layoutParamsButton.setMargins(20, 20, 20, 20);

                    Button buttonLanguage = new Button(this);
                    buttonLanguage.setLayoutParams(layoutParamsButton);
                    buttonLanguage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured language is used for this button. Tapping it switches
                            // the culture and rebuilds the whole view, which replaces this button
                            // as well.
                            currentLanguage = language.Culture;
                            updateView();
                        }
                    });
                    // getIdentifier returns 0 when no drawable is named "flag_" plus FlagName, and
                    // getDrawable(0) then throws Resources.NotFoundException. Every configured
                    // FlagName needs a matching drawable resource.
                    buttonLanguage.setBackground(getResources().getDrawable(getResources().getIdentifier(flagTypeDrawableName, "drawable", getPackageName())));
                    registrationLanguages.addView(buttonLanguage);
                }
            }
        } else {
            registrationLanguages.setVisibility(View.GONE);
        }

        // Styling is reapplied on every call, after the texts are set. buttonsPrimary,
        // buttonsSecondary and buttonsSecondaryBold must be non-null before the first call.
        for (Button button : buttonsPrimary) {
            styleButtonPrimary(button);
        }

        for (Button button : buttonsSecondary) {
            styleButtonSecondary(button);
        }

        for (Button button : buttonsSecondaryBold) {
            styleButtonSecondaryBold(button);
        }

        // Runs last, once all language-dependent content and listeners are in place.
        updateViewStep();
    }
}
