/*
 * Holds the user-facing texts of one display language for the visitor screens as public String
 * fields, grouped by screen under the section comments below. The class has no constructor,
 * methods or validation. Any text that is never assigned stays null, so code that reads a field
 * must handle null. Fields are read and written directly rather than through accessors.
 */
package com.elrino.brightbooking.display.common;

public class VisitorConfigurationViewDeviceLanguage {
    /**
     * Name and FlagName describe the language itself rather than any screen. Like every other
     * field here they are plain strings with no format check.
     */
    public String Name;
    public String FlagName;

    // Errors
    public String ErrorGeneral;

    // Any page
    public String Next;
    public String Skip;
    public String Previous;
    public String Loading;
    public String Ok;
    public String Cancel;
    public String Delete;
    public String SignIn;
    public String SignOut;

    /**
     * These QR-code texts are kept apart from the sign-in and sign-out groups, so changing them
     * does not touch those flows.
     */
    public String IHaveAQRCode;
    public String IHaveAQRCodeWelcome;
    public String QrCodeShowBadge;
    public String QrCodeNotRecognized;

    public String ConfigurationUpdated;

    // Validation
    public String ValidationFieldRequired;
    public String ValidationFieldInvalidEmailAddress;

    // Welcome
    public String WelcomeTitle;
    public String WelcomeHeader;
    public String WelcomeMessage;

    // Been here before
    public String BeenHereBefore;
    public String BeenHereBeforeWelcomeBack;

    public String BeenHereBeforeReprintBadgeTitle;
    public String BeenHereBeforeReprintBadgeMessage;
    public String BeenHereBeforeReprintBadgePrintNew;
    public String BeenHereBeforeReprintBadgeReuseOld;

    // Sign in normal
    public String SignInSearchHostTitle;
    public String SignInSearchHostMessage;
    public String SignInSearchHostQuery;
    public String Host;

    /**
     * The host search and the visitor search each have their own searching, not-found and
     * minimum-length texts. Rewording one search therefore leaves the other unchanged.
     */
    public String SignInSearchHostSearchingHost;
    public String SignInSearchHostResultsNotFound;
    public String SignInSearchHostQueryAtLeast3Characters;

    public String SignInModeTitle;
    public String SignInModeMessage;
    public String SignInModeSignInNormal;
    public String SignInModeSignInQrCodeOnBadge;

    public String SignInTypesTitle;
    public String SignInTypesMessage;

    public String SignInTermsAndConditionsTitle;
    public String SignInTermsAndConditionsMessage;
    public String SignInTermsAndConditionsScrollDown;
    public String SignInTermsAndConditionsConfirm;

    /**
     * The photo step has separate texts for take, taking and retake, so each state of the step can
     * show its own wording.
     */
    public String SignInPhotoTitle;
    public String SignInPhotoMessage;
    public String SignInPhotoTake;
    public String SignInPhotoTaking;
    public String SignInPhotoRetake;

    public String SignInFieldsTitle;
    public String SignInFieldsMessage;

    public String SignInOverviewTitle;
    public String SignInOverviewMessage;
    public String SignInOverviewNext;

    /**
     * Sign in and sign out each carry their own processing and loading texts instead of sharing
     * one pair.
     */
    public String SignInProcessing;
    public String SignInLoading;

    // Sign in done
    public String SignInDoneTitle;
    public String SignInDoneHeader;
    public String SignInDoneMessage;

    // Sign out
    public String SignOutSearchVisitorTitle;
    public String SignOutSearchVisitorMessage;
    public String SignOutSearchVisitorQuery;

    public String SignOutSearchVisitorSearchingVisitor;
    public String SignOutSearchVisitorResultsNotFound;
    public String SignOutSearchVisitorQueryAtLeast3Characters;

    public String SignOutOverviewTitle;
    public String SignOutOverviewMessage;
    public String SignOutOverviewNext;

    public String SignOutProcessing;
    public String SignOutLoading;

    // Sign out done
    public String SignOutDoneTitle;
    public String SignOutDoneHeader;
    public String SignOutDoneMessage;

    // Insert errors
    public String ErrorInsertTitle;
    /**
     * Each processing step has its own error text, so a failure can be reported per step. Abort
     * and retry are stored beside them as separate strings.
     */
    public String ErrorInsertProcessingInsertVisitor;
    public String ErrorInsertProcessingUploadPhoto;
    public String ErrorInsertProcessingBadgeGenerating;
    public String ErrorInsertProcessingBadgePrinting;
    public String ErrorInsertAbort;
    public String ErrorInsertRetry;

    public String PrinterNotConfiguredTitle;
    public String PrinterNotConfiguredMessage;

    public String CameraNotFoundTitle;
    public String CameraNotFoundMessage;

    public String OrientationNotPortrait;

    /**
     * The two date formats are stored as strings next to the texts, so each language carries its
     * own format. Nothing here checks that a format is valid.
     */
    public String FormatDate;
    public String FormatDateTime;

}
