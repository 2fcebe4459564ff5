/*
 * Runs a visitor kiosk with a welcome screen plus sign-in and sign-out wizards, all driven by the
 * registrationStep field. goToNextStep and goToPreviousStep change the step and call themselves
 * again to pass over disabled steps. updateViewStep then shows the matching section and rebinds
 * its buttons, timers and search watchers. Blocking work such as API calls, image downloads, photo
 * upload and badge printing runs as Runnables on one background HandlerThread, which returns
 * results through runOnUiThread. A heartbeat change reloads the configuration, stores its images
 * as local files and calls updateView to apply labels and styles. UiTask polls for idleness and
 * sends the kiosk back to Main.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionDeviceCommands;
import com.elrino.brightbooking.display.api.IApiDefinitionMediaItems;
import com.elrino.brightbooking.display.api.IApiDefinitionSpaces;
import com.elrino.brightbooking.display.api.IApiDefinitionUsers;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitorPreRegistrations;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitors;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ApiListNoPagingResponse;
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport;
import com.elrino.brightbooking.display.common.BookingUser;
import com.elrino.brightbooking.display.common.GetUsersAPIInputData;
import com.elrino.brightbooking.display.common.GetUsersAPIResponseData;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorConfigurationTypeLanguage;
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
import com.elrino.brightbooking.display.services.DialogService;
import com.elrino.brightbooking.display.special.PrintExecutor;
import com.elrino.brightbooking.display.special.signalr.SignalRManager;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Kiosk screen for visitor registration. It covers the welcome screen with up to four main
 * actions, the sign-in steps and the sign-out steps. All labels come from the per-language part of
 * the device's visitor configuration.
 *
 * Kiosk screen for visitor sign-in and sign-out. The whole flow is a single activity, whose
 * sections are switched by registrationStep.
 */
public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    /**
     * Each step maps to one section of the layout, and updateViewStep shows the section whose step
     * matches. The ids group the steps: 1 for the welcome screen, 10 to 21 for sign-in, 50 to 54
     * for sign-out and 100 for loading. The switches in this class compare the constants
     * themselves, not these ids.
     */
    public enum RegistrationStep {
        Main(1),

        /**
         * SignInLoading only shows a waiting text while a scanned code is resolved on the
         * background thread. SignInProcessingCheckIn signs in a visitor who already exists instead
         * of inserting a new one.
         */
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

        /**
         * SignOutLoading shows a waiting text while a scanned or chosen visitor is loaded. The
         * other sign-out steps run search, overview, the sign-out call and the done screen in that
         * order.
         */
        SignOutLoading(50),
        SignOutSearchVisitor(51),
        SignOutOverview(52),
        SignOutProcessing(53),
        SignOutDone(54),

        /**
         * Starting step set by the constructor, and set again by DownloadHeartbeatResources while
         * configuration images download. It shows the registrationProcessing section with its
         * settings button.
         */
        Loading(100);

        private final int id;
        RegistrationStep(int value) {
            id = value;
        }
        public int getValue() { return id ; }
    }

    /**
     * Chooses how goToMainStepRegistration seeds the new visitor. Clean starts empty.
     * BasedOnVisitor copies field values, QR code id, times and photo of a scanned earlier visit.
     * BasedOnPreRegistration copies values, times, pre-registration person and host from a
     * pre-registration.
     */
    public enum RegistrationMode {
        Clean,
        BasedOnVisitor,
        BasedOnPreRegistration,
    }

    /**
     * Crop and mask settings for the visitor photo. They are filled in each time the photo step
     * renders and read by the camera's onImage callback.
     */
    public class PhotoConfiguration {
        /**
         * True masks the saved photo to a circle; false keeps the full square.
         */
        public Boolean Circular;
        /**
         * Target side length in pixels of the saved photo, lowered to the captured bitmap's width
         * when that is smaller.
         */
        public int Size;
        /**
         * Fraction of the shorter image edge kept by the centred square crop; 0.9 keeps 90
         * percent.
         */
        public float Offset;
    }

    /**
     * A scanned QR text must start with one of these prefixes. A visitor code is looked up with
     * visitorsApi and a pre-registration code with visitorPreRegistrationsApi. onActivityResult
     * strips the prefix before the lookup, so "v=abc" is looked up as "abc".
     */
    public static String qrCodePrefixVisitor = "v=";
    public static String qrCodePrefixVisitorPreRegistration = "p=";

    /**
     * Request codes for the scanner activity; onActivityResult uses them to pick the lookup task.
     * BARCODE_BEEN_HERE_BEFORE and BARCODE_I_HAVE_A_QR_CODE share one task. A pre-registration
     * code is accepted for every request code except BARCODE_SIGN_OUT.
     */
    public static int BARCODE_BEEN_HERE_BEFORE = 1;
    public static int BARCODE_SIGN_IN = 2;
    public static int BARCODE_SIGN_OUT = 3;
    public static int BARCODE_I_HAVE_A_QR_CODE = 4;

    /**
     * heartbeatTaskDone recreates it whenever it is missing or disconnected, and onPause closes
     * and clears it.
     */
    SignalRManager signalRManager;
    IApiDefinitionDeviceCommands deviceCommandsApi;
    IApiDefinitionVisitors visitorsApi;
    IApiDefinitionUsers usersApi;
    IApiDefinitionSpaces spacesApi;
    IApiDefinitionMediaItems mediaItemsApi;
    IApiDefinitionVisitorPreRegistrations visitorPreRegistrationsApi;

    LinearLayout linearLayoutRoot;
    FrameLayout linearLayoutRootParent;

    /**
     * Current wizard step. The screen only follows a change once updateViewStep runs, either
     * directly or through runOnUiThread.
     */
    RegistrationStep registrationStep;
    /**
     * Set by goToMainStepRegistration. It decides the greeting on the types step and whether the
     * overview and processing steps route through the reuse-badge question.
     */
    RegistrationMode registrationMode;

    VisitorConfigurationViewDevice currentConfiguration;
    VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;
    VisitorTypeViewDevice currentType;
    /**
     * Visitor record built by the sign-in steps and sent by InsertProcessingTask. After a
     * successful insert it is replaced by the server's copy, which carries the Id used for badge
     * file names.
     */
    VisitorModify currentVisitor;
    /**
     * Visitor or pre-registration fetched from the server by a scan or by the sign-out search. The
     * lookup tasks only overwrite it on a 200 response and treat null as an unrecognised code. For
     * that reason every flow that starts a scan sets it to null first.
     */
    VisitorViewDevice currentVisitorLoaded;
    /**
     * True only when the visitor chose to keep the old badge on the reuse-badge step;
     * InsertProcessingTask then stops after the insert. The overview step and
     * goToMainStepRegistration reset it to false.
     */
    Boolean currentVisitorLoadedSkipBadgePrint;
    /**
     * Host picked manually, found by the automatic e-mail lookup, or copied from a
     * pre-registration. Its OldId becomes the visitor's HostId at insert time.
     */
    VisitorHost currentVisitorHost;
    /**
     * Records that the automatic host lookup has already run, or is turned off, for this pass, so
     * the host step shows the manual search instead of looking up again. goToNextStep clears it
     * when leaving the fields step without a host.
     */
    Boolean currentVisitorHostFindQueried;
    /**
     * Photo for the visitor. Its DownloadUrl holds a local file path: either the PNG that onImage
     * writes, or the file that downloadImage stored for an earlier visit. InsertProcessingTask
     * uploads that file.
     */
    MediaItemView currentVisitorPhoto;

    Typeface fontTitle;
    Typeface fontMessage;

    /**
     * The camera view and its frame exist only when onCreate found a camera. Every use is guarded
     * by cameraAvailable, so they stay null otherwise.
     */
    VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame;
    CameraView registrationSignInPhotoCameraView;

    /**
     * Camera facings to try, in order. 1 and 0 are the front and back values of
     * Camera.CameraInfo.facing, and the third value is only tried when neither matches.
     */
    int[] cameraFacingPreferenceOrder;
    /**
     * Index of the chosen camera, handed to the scanner as SCAN_CAMERA_ID. It stays null when no
     * camera matches.
     */
    Integer cameraId;
    Integer cameraFacing;
    Boolean cameraAvailable;

    /**
     * Handler on handlerThread. All network, file and badge work is posted here, so tasks run one
     * at a time in posting order and off the UI thread. redirecting() clears every pending
     * message.
     */
    Handler handler;
    HandlerThread handlerThread;
    LinearLayout registrationView;
    /**
     * Full-screen view shown instead of the root layout while the screen is off; tapping it turns
     * the screen back on.
     */
    View registrationViewRootScreenOffCatcher;

    InputMethodManager inputMethodManager;

    AlertDialog cameraNotFoundDialog;

    LinearLayout registrationConnection;
    LinearLayout registrationProcessing;
    LinearLayout registrationLanguages;
    LinearLayout registrationMain;
    LinearLayout registrationMainButtonPrimarySignInBlock;
    Button registrationMainButtonPrimarySignIn;
    LinearLayout registrationMainButtonPrimarySignOutBlock;
    Button registrationMainButtonPrimarySignOut;
    LinearLayout registrationMainButtonSecondarySignInBlock;
    Button registrationMainButtonSecondarySignIn;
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
    ImageView registrationMainWelcomeLogo;
    TextView registrationMainWelcomeLogoDefault;
    TextView registrationMainWelcomeTitle;
    TextView registrationMainWelcomeMessage;
    LinearLayout registrationSignInLoading;
    TextView registrationSignInLoadingText;
    LinearLayout registrationSignInMode;

    Button registrationSignInModePrevious;
    Button registrationSignInModeSignInNormal;
    Button registrationSignInModeSignInQrCodeOnBadge;
    TextView registrationSignInModeTitle;
    TextView registrationSignInModeMessage;
    LinearLayout registrationSignInTypes;
    LinearLayout registrationSignInTypesBlocks;
    LinearLayout registrationSignInFields;
    LinearLayout registrationSignInFieldsFields;
    Button registrationSignInFieldsPrevious;
    Button registrationSignInFieldsNext;
    LinearLayout registrationSignInFieldsButtons;
    /**
     * Layout params of the fields step's button row, captured once so keyboardHeightChanged can
     * change their bottom margin.
     */
    LinearLayout.LayoutParams registrationSignInFieldsButtonsLayoutParams;
    TextView registrationSignInFieldsTitle;
    TextView registrationSignInFieldsMessage;
    LinearLayout registrationSignInSearchHost;
    LinearLayout registrationSignInSearchHostSearchingHost;
    TextView registrationSignInSearchHostSearchingHostMessage;
    /**
     * Automatic host lookup, posted to handler with a 100 ms delay when the visitor entered an
     * e-mail address.
     */
    Runnable registrationSignInSearchHostSearchingHostRunnable;
    LinearLayout registrationSignInSearchHostHostAvailable;
    Button registrationSignInSearchHostHostAvailableDelete;
    LinearLayout registrationSignInSearchHostHostNotAvailable;
    EditText registrationSignInSearchHostHostNotAvailableQuery;
    ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;
    TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;
    /**
     * Results of the latest host search. The watcher resets it to an empty list on every keystroke
     * and fills it on the background thread before the UI copies it into the adapter.
     */
    List<VisitorHost> registrationSignInSearchHostHostNotAvailableQueryResultListItems;
    ListView registrationSignInSearchHostHostNotAvailableQueryResultList;
    VisitorRegistrationSearchHostListAdapterResult registrationSignInSearchHostHostNotAvailableQueryResultListAdapter;
    /**
     * Debounced host search waiting on handler. Each keystroke removes it before posting a new
     * one, so only the latest query is sent.
     */
    Runnable registrationSignInSearchHostHostNotAvailableQueryResultRunnable;
    /**
     * Current text watcher of the host query box. updateViewStep re-renders the host step many
     * times, so the old watcher is removed before a new one is added.
     */
    TextWatcher registrationSignInSearchHostHostNotAvailableQueryWatcher;
    Button registrationSignInSearchHostPrevious;
    TextView registrationSignInSearchHostTitle;
    TextView registrationSignInSearchHostMessage;
    Button registrationSignInSearchHostNext;
    LinearLayout registrationSignInPhoto;
    Button registrationSignInPhotoPrevious;
    Button registrationSignInPhotoNext;
    TextView registrationSignInPhotoTitle;
    TextView registrationSignInPhotoMessage;
    Button registrationSignInPhotoResultRetake;
    Button registrationSignInPhotoResultDelete;
    LinearLayout registrationSignInPhotoResultNotAvailable;
    TextView registrationSignInPhotoResultNotAvailableCountDown;
    Button registrationSignInPhotoResultNotAvailableTake;
    ImageView registrationSignInPhotoResultPhoto;
    LinearLayout registrationSignInPhotoResult;
    /**
     * Rebuilt on each render of the photo step and read by onImage when it crops the capture.
     */
    PhotoConfiguration registrationSignInPhotoConfiguration;
    LinearLayout registrationSignInTermsAndConditions;
    WebView registrationSignInTermsAndConditionsText;
    LinearLayout registrationSignInTermsAndConditionsTextContainer;
    Button registrationSignInTermsAndConditionsPrevious;
    TextView registrationSignInTermsAndConditionsTitle;
    TextView registrationSignInTermsAndConditionsMessage;
    ImageView registrationSignInTermsAndConditionsHeader;
    Button registrationSignInTermsAndConditionsConfirm;
    TextView registrationSignInTermsAndConditionsConfirmDisabledMessage;
    LinearLayout registrationSignInOverview;
    Button registrationSignInOverviewPrevious;
    Button registrationSignInOverviewNext;
    ImageView registrationSignInOverviewPhoto;
    TextView registrationSignInOverviewTitle;
    TextView registrationSignInOverviewMessage;
    LinearLayout registrationSignInOverviewHost;
    TextView registrationSignInOverviewHostTitle;
    TextView registrationSignInOverviewHostValue;
    TextView registrationSignInOverviewNameTitle;
    TextView registrationSignInOverviewNameValueName;
    TextView registrationSignInOverviewNameValueExtra;
    LinearLayout registrationSignInReuseBadge;
    Button registrationSignInReuseBadgePrintNew;
    Button registrationSignInReuseBadgeReuseOld;
    TextView registrationSignInReuseBadgeTitle;
    TextView registrationSignInReuseBadgeMessage;
    LinearLayout registrationSignInProcessing;
    TextView registrationSignInProcessingText;
    /**
     * Step of the running InsertProcessingTask. Each task instance reads it, and next() or the
     * error dialog's buttons change it before posting a new task.
     */
    InsertProcessingTaskSteps registrationSignInProcessingStep;
    LinearLayout registrationSignInDone;
    Button registrationSignInDoneConfirm;
    ImageView registrationSignInDoneLogo;
    TextView registrationSignInDoneLogoDefault;
    TextView registrationSignInDoneTitle;
    TextView registrationSignInDoneMessage;
    TextView registrationSignInTypesTitle;
    TextView registrationSignInTypesMessage;
    Button registrationSignInTypesPrevious;
    TextView registrationSignInTypesWelcomeBack;
    LinearLayout registrationSignOutDone;
    Button registrationSignOutDoneConfirm;
    ImageView registrationSignOutDoneLogo;
    TextView registrationSignOutDoneLogoDefault;
    TextView registrationSignOutDoneTitle;
    TextView registrationSignOutDoneMessage;
    LinearLayout registrationSignOutLoading;
    TextView registrationSignOutLoadingText;
    LinearLayout registrationSignOutOverview;
    Button registrationSignOutOverviewPrevious;
    Button registrationSignOutOverviewNext;
    ImageView registrationSignOutOverviewPhoto;
    TextView registrationSignOutOverviewTitle;
    TextView registrationSignOutOverviewMessage;
    LinearLayout registrationSignOutOverviewHost;
    TextView registrationSignOutOverviewHostTitle;
    TextView registrationSignOutOverviewHostValue;
    TextView registrationSignOutOverviewNameTitle;
    TextView registrationSignOutOverviewNameValueName;
    TextView registrationSignOutOverviewNameValueExtra;
    LinearLayout registrationSignOutProcessing;
    TextView registrationSignOutProcessingText;
    LinearLayout registrationSignOutSearchVisitor;
    LinearLayout registrationSignOutSearchVisitorSearchingVisitor;
    TextView registrationSignOutSearchVisitorSearchingVisitorMessage;
    /**
     * These sign-out fields mirror the host search: a debounced FindByQuery search, its result
     * list, and a watcher that is replaced on each render.
     */
    Runnable registrationSignOutSearchVisitorSearchingVisitorRunnable;
    LinearLayout registrationSignOutSearchVisitorVisitorAvailable;
    Button registrationSignOutSearchVisitorVisitorAvailableDelete;
    LinearLayout registrationSignOutSearchVisitorVisitorNotAvailable;
    EditText registrationSignOutSearchVisitorVisitorNotAvailableQuery;
    ScrollView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable;
    TextView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText;
    List<VisitorViewDevice> registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems;
    ListView registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList;
    VisitorRegistrationSearchVisitorListAdapterResult registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter;
    Runnable registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable;
    TextWatcher registrationSignOutSearchVisitorVisitorNotAvailableQueryWatcher;
    Button registrationSignOutSearchVisitorPrevious;
    TextView registrationSignOutSearchVisitorTitle;
    TextView registrationSignOutSearchVisitorMessage;
    Button registrationSignOutSearchVisitorNext;
    Button registrationProcessingSettings;

    /**
     * Passed to every FileUtils.createDirectories call in this class.
     */
    public boolean cleanDirectory = true;

    /**
     * Root folder for visitor data under the app storage, with configuration, photos and badges
     * folders below it. DownloadHeartbeatResources creates the configuration folder, and photos
     * and badges are created each time Main is shown.
     */
    String visitorRegistrationDirectory;
    String visitorRegistrationDirectoryPhotos;
    String visitorRegistrationDirectoryBadges;
    String visitorRegistrationDirectoryConfiguration;

    /**
     * Idle time before UiTask sends a step other than Main back to Main: 5 minutes normally, 15
     * minutes while alertDialog is showing. UiTask checks every 15 seconds, so a redirect can come
     * up to 15 seconds after the limit. The 5-minute value also goes to the scanner as
     * INACTIVITY_TIMEOUT.
     */
    Long inactivityResetToMainTimeOut = TimeUnit.MINUTES.toMillis(5);
    Long inactivityResetToMainTimeOutDialog = TimeUnit.MINUTES.toMillis(15);
    Long inactivityResetToMainInterval = TimeUnit.SECONDS.toMillis(15);
    /**
     * Auto-dismiss delay in milliseconds for the configuration-updated and orientation dialogs.
     */
    Integer alertDialogAutomaticDismissTime = 3000;
    /**
     * Countdown lengths in milliseconds: 3 s before the photo is taken, 5 s before a sign-out is
     * confirmed automatically, and 10 s for the reuse-badge question and both done screens.
     */
    Integer countDownPhoto = 3000;
    Integer countDownShort = 5000;
    Integer countDownNormal = 10000;

    /**
     * Accent colour parsed from the configuration, or the app's colorPrimary when none is set. It
     * is used for primary buttons, headers, icons and validation messages.
     */
    int currentConfigurationThemeColor;

    /**
     * Culture code of the displayed language. It is null until updateView picks the first
     * supported language, and it is reset to null on each configuration reload.
     */
    String currentLanguage;

    /**
     * Built by updateView in the current language. Its OK button calls goToNextStep, which moves
     * the processing step on to SignInDone.
     */
    AlertDialog printerNotConfiguredDialog;

    /**
     * The one dialog tracked by showAlertDialog and UiTask. A new dialog dismisses the previous
     * one, and while one is showing UiTask uses the longer idle timeout.
     */
    AlertDialog alertDialog;
    UUID alertDialogUuid;

    /**
     * True makes the photo step start the countdown and capture on its own. goToNextStep sets it
     * when entering the photo step and clears it when leaving, and onImage clears it after a
     * capture, so returning from a later step shows the manual buttons.
     */
    Boolean currentVisitorPhotoAutoTake;
    /**
     * Decides whether DownloadHeartbeatResources announces a reload. heartbeatTaskFirstTime clears
     * it and every applied configuration sets it, so the notice appears only for reloads after the
     * first one following that reset.
     */
    Boolean showConfigurationUpdated = false;

    /**
     * Buttons that updateView restyles on every language or configuration change. A new static
     * button must be added to one of these lists in onCreate to receive the theme.
     */
    List<Button> buttonsPrimary;
    List<Button> buttonsSecondary;
    List<Button> buttonsSecondaryBold;

    /**
     * Starts on the Loading step with no configuration, visitor, host or photo. onCreate then
     * decides the camera, and DownloadHeartbeatResources supplies the configuration before any
     * other step is shown.
     */
    public ViewVisitorRegistrationActivity() {
        registrationStep = RegistrationStep.Loading;
        registrationMode = RegistrationMode.Clean;

        currentConfiguration = null;
        currentConfigurationLanguage = null;
        currentType = null;
        currentVisitor = null;
        currentVisitorLoaded = null;
        currentVisitorLoadedSkipBadgePrint = false;
        currentVisitorHost = null;
        currentVisitorHostFindQueried = false;
        currentVisitorPhoto = null;

        cameraFacingPreferenceOrder = new int[]{1, 0, 2};
        cameraId = null;
        cameraFacing = null;
        cameraAvailable = false;

        buttonsPrimary = new ArrayList<>();
        buttonsSecondary = new ArrayList<>();
        buttonsSecondaryBold = new ArrayList<>();
    }

    /**
     * Steps of InsertProcessingTask in run order. next() moves between them, skipping UploadPhoto
     * when there is no photo and the badge steps when printing is off or the old badge is kept.
     */
    private enum InsertProcessingTaskSteps {
        Init(0),
        UploadPhoto(1),
        InsertVisitor(2),
        BadgeCreation(3),
        BadgePrinting(4),
        Done(5);

        private final int id;
        InsertProcessingTaskSteps(int value) {
            id = value;
        }
        public int getValue() { return id ; }
        /**
         * Maps 1 to 5 to their steps; any other value, including 0, gives Init.
         */
        public static InsertProcessingTaskSteps fromInteger(int i) {
            switch (i) {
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

    /**
     * Sets up the APIs, the background handler thread, storage paths, fonts, camera and all views.
     * The camera must be determined before the views, because its preview layout is inflated only
     * when a camera is available. Labels, most listeners and styles are applied later by
     * updateView, once a configuration has arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_view_visitor_registration);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        super.heartbeatIntervalShort();

        // Connection checks run every 5 minutes. The last-success timeout is three intervals,
        // which is 15 minutes.
        this.timerConnectionInterval = TimeUnit.MINUTES.toMillis(5L);
        this.timerConnectionLastSuccessfulTimeout = this.timerConnectionInterval * 3;

        ContextUtils.inDebug(this);
        // The API proxies share the base activity's retrofit instance, and their calls are
        // executed synchronously on the handler thread.
        visitorsApi = retrofit.create(IApiDefinitionVisitors.class);
        visitorPreRegistrationsApi = retrofit.create(IApiDefinitionVisitorPreRegistrations.class);
        deviceCommandsApi = retrofit.create(IApiDefinitionDeviceCommands.class);
        spacesApi = retrofit.create(IApiDefinitionSpaces.class);
        usersApi = retrofit.create(IApiDefinitionUsers.class);
        mediaItemsApi = retrofit.create(IApiDefinitionMediaItems.class);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Single background thread for all blocking work; onDestroy quits it.
        handlerThread = new HandlerThread("ViewVisitorRegistrationHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Create storage.
        visitorRegistrationDirectory = FileUtils.getStorageDirectoryPath(this) + "/visitor-registration/";
        // Only the root folder is created here. The sub-folder paths below are created later, when
        // content is written into them.
        FileUtils.createDirectories(new File(visitorRegistrationDirectory), cleanDirectory);
        visitorRegistrationDirectoryConfiguration = visitorRegistrationDirectory + "configuration/";
        visitorRegistrationDirectoryPhotos = visitorRegistrationDirectory + "photos/";
        visitorRegistrationDirectoryBadges = visitorRegistrationDirectory + "badges/";

        // Set fonts.
        fontTitle = Typeface.createFromAsset(getAssets(), "fonts/font_file_chalet_new_york_nineteen_eighty.ttf");
        fontMessage = Typeface.createFromAsset(getAssets(), "fonts/font_file_chalet_paris_nineteen_sixty.ttf");

        // Determine camera ID.
        this.determineCameraId();

        // Get views.
        this.linearLayoutRootParent = (FrameLayout) this.findViewById(R.id.linearLayoutRootParent);
        this.linearLayoutRoot = (LinearLayout) findViewById(R.id.linearLayoutRoot);
        this.registrationViewRootScreenOffCatcher = (View) findViewById(R.id.registrationViewRootScreenOffCatcher);
        // Tapping the screen-off overlay restores the layout, switches the screen on and counts as
        // an interaction, which restarts the idle timer.
        this.registrationViewRootScreenOffCatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewVisitorRegistrationActivity.this.linearLayoutRoot.setVisibility(View.VISIBLE);
                ViewVisitorRegistrationActivity.this.registrationViewRootScreenOffCatcher.setVisibility(View.GONE);
                SettingsUtils.screenMode(ViewVisitorRegistrationActivity.this, ScreenMode.On);
                ViewVisitorRegistrationActivity.this.lastUserInteraction = new Date();
            }
        });
        this.registrationView = (LinearLayout) this.findViewById(R.id.registrationView);
        this.registrationConnection = (LinearLayout) this.findViewById(R.id.registrationConnection);
        this.registrationLanguages = (LinearLayout) this.findViewById(R.id.registrationLanguages);
        this.registrationMain = (LinearLayout) this.findViewById(R.id.registrationMain);
        this.registrationMainWelcomeLogo = (ImageView) this.findViewById(R.id.registrationMainWelcomeLogo);
        this.registrationMainWelcomeLogoDefault = (TextView) this.findViewById(R.id.registrationMainWelcomeLogoDefault);
        this.registrationMainWelcomeTitle = (TextView) this.findViewById(R.id.registrationMainWelcomeTitle);
        this.registrationMainWelcomeMessage = (TextView) this.findViewById(R.id.registrationMainWelcomeMessage);
        this.registrationMainButtonPrimarySignInBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonPrimarySignInBlock);
        this.registrationMainButtonPrimarySignIn = (Button) this.findViewById(R.id.registrationMainButtonPrimarySignIn);
        this.registrationMainButtonPrimarySignOutBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonPrimarySignOutBlock);
        this.registrationMainButtonPrimarySignOut = (Button) this.findViewById(R.id.registrationMainButtonPrimarySignOut);
        this.registrationMainButtonPrimaryBeenHereBeforeBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonPrimaryBeenHereBeforeBlock);
        this.registrationMainButtonPrimaryBeenHereBefore = (Button) this.findViewById(R.id.registrationMainButtonPrimaryBeenHereBefore);
        this.registrationMainButtonPrimaryIHaveAQRCodeBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonPrimaryIHaveAQRCodeBlock);
        this.registrationMainButtonPrimaryIHaveAQRCode = (Button) this.findViewById(R.id.registrationMainButtonPrimaryIHaveAQRCode);
        this.registrationMainButtonSecondarySignInBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonSecondarySignInBlock);
        this.registrationMainButtonSecondarySignIn = (Button) this.findViewById(R.id.registrationMainButtonSecondarySignIn);
        this.registrationMainButtonSecondarySignOutBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonSecondarySignOutBlock);
        this.registrationMainButtonSecondarySignOut = (Button) this.findViewById(R.id.registrationMainButtonSecondarySignOut);
        this.registrationMainButtonSecondaryBeenHereBeforeBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonSecondaryBeenHereBeforeBlock);
        this.registrationMainButtonSecondaryBeenHereBefore = (Button) this.findViewById(R.id.registrationMainButtonSecondaryBeenHereBefore);
        this.registrationMainButtonSecondaryIHaveAQRCodeBlock = (LinearLayout) this.findViewById(R.id.registrationMainButtonSecondaryIHaveAQRCodeBlock);
        this.registrationMainButtonSecondaryIHaveAQRCode = (Button) this.findViewById(R.id.registrationMainButtonSecondaryIHaveAQRCode);
        this.registrationSignInLoading = (LinearLayout) this.findViewById(R.id.registrationSignInLoading);
        this.registrationSignInLoadingText = (TextView) this.findViewById(R.id.registrationSignInLoadingText);
        this.registrationSignInMode = (LinearLayout) this.findViewById(R.id.registrationSignInMode);
        this.registrationSignInModeTitle = (TextView) this.findViewById(R.id.registrationSignInModeTitle);
        this.registrationSignInModeMessage = (TextView) this.findViewById(R.id.registrationSignInModeMessage);
        this.registrationSignInModeSignInQrCodeOnBadge = (Button) this.findViewById(R.id.registrationSignInModeSignInQrCodeOnBadge);
        this.registrationSignInModeSignInNormal = (Button) this.findViewById(R.id.registrationSignInModeSignInNormal);
        this.registrationSignInModePrevious = (Button) this.findViewById(R.id.registrationSignInModePrevious);
        this.registrationSignInTypes = (LinearLayout) this.findViewById(R.id.registrationSignInTypes);
        this.registrationSignInTypesWelcomeBack = (TextView) this.findViewById(R.id.registrationSignInTypesWelcomeBack);
        this.registrationSignInTypesTitle = (TextView) this.findViewById(R.id.registrationSignInTypesTitle);
        this.registrationSignInTypesMessage = (TextView) this.findViewById(R.id.registrationSignInTypesMessage);
        this.registrationSignInTypesBlocks = (LinearLayout) this.findViewById(R.id.registrationSignInTypesBlocks);
        this.registrationSignInTypesPrevious = (Button) this.findViewById(R.id.registrationSignInTypesPrevious);
        this.registrationSignInFields = (LinearLayout) this.findViewById(R.id.registrationSignInFields);
        this.registrationSignInFieldsTitle = (TextView) this.findViewById(R.id.registrationSignInFieldsTitle);
        this.registrationSignInFieldsMessage = (TextView) this.findViewById(R.id.registrationSignInFieldsMessage);
        this.registrationSignInFieldsFields = (LinearLayout) this.findViewById(R.id.registrationSignInFieldsFields);
        this.registrationSignInFieldsButtons = (LinearLayout) this.findViewById(R.id.registrationSignInFieldsButtons);
        // The row's params are kept so keyboardHeightChanged can lift the row above the soft
        // keyboard.
        this.registrationSignInFieldsButtonsLayoutParams = (LinearLayout.LayoutParams) this.registrationSignInFieldsButtons.getLayoutParams();
        this.registrationSignInFieldsPrevious = (Button) this.findViewById(R.id.registrationSignInFieldsPrevious);
        this.registrationSignInFieldsNext = (Button) this.findViewById(R.id.registrationSignInFieldsNext);
        this.registrationSignInSearchHost = (LinearLayout) this.findViewById(R.id.registrationSignInSearchHost);
        this.registrationSignInSearchHostTitle = (TextView) this.findViewById(R.id.registrationSignInSearchHostTitle);
        this.registrationSignInSearchHostMessage = (TextView) this.findViewById(R.id.registrationSignInSearchHostMessage);
        this.registrationSignInSearchHostSearchingHost = (LinearLayout) this.findViewById(R.id.registrationSignInSearchHostSearchingHost);
        this.registrationSignInSearchHostSearchingHostMessage = (TextView) this.findViewById(R.id.registrationSignInSearchHostSearchingHostMessage);
        this.registrationSignInSearchHostHostAvailable = (LinearLayout) this.findViewById(R.id.registrationSignInSearchHostHostAvailable);
        this.registrationSignInSearchHostHostAvailableDelete = (Button) this.findViewById(R.id.registrationSignInSearchHostHostAvailableDelete);
        this.registrationSignInSearchHostHostNotAvailable = (LinearLayout) this.findViewById(R.id.registrationSignInSearchHostHostNotAvailable);
        this.registrationSignInSearchHostHostNotAvailableQuery = (EditText) this.findViewById(R.id.registrationSignInSearchHostHostNotAvailableQuery);
        // Key presses and text changes in the query box feed the base class's interaction
        // listeners, so typing counts as activity for UiTask.
        this.registrationSignInSearchHostHostNotAvailableQuery.setOnKeyListener(this.lastUserInteractionEditTextOnKeyListener);
        this.registrationSignInSearchHostHostNotAvailableQuery.addTextChangedListener(this.lastUserInteractionEditTextTextChangedListener);
        this.registrationSignInSearchHostHostNotAvailableQueryResultList = (ListView) this.findViewById(R.id.registrationSignInSearchHostHostNotAvailableQueryResultList);
        this.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable = (ScrollView) this.findViewById(R.id.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable);
        this.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText = (TextView) this.findViewById(R.id.registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText);
        this.registrationSignInSearchHostPrevious = (Button) this.findViewById(R.id.registrationSignInSearchHostPrevious);
        this.registrationSignInSearchHostNext = (Button) this.findViewById(R.id.registrationSignInSearchHostNext);
        this.registrationSignInPhoto = (LinearLayout) this.findViewById(R.id.registrationSignInPhoto);
        this.registrationSignInPhotoTitle = (TextView) this.findViewById(R.id.registrationSignInPhotoTitle);
        this.registrationSignInPhotoMessage = (TextView) this.findViewById(R.id.registrationSignInPhotoMessage);

        // Without a camera none of this is inflated and the camera fields stay null.
        if(this.cameraAvailable) {
            View registrationSignInPhotoCamera = getLayoutInflater().inflate(R.layout.activity_view_visitor_registration_camera, null);

            // Added at index 0 of the FrameLayout, so the preview is drawn beneath the
            // registration layout. updateViewStep toggles its visibility.
            this.linearLayoutRootParent.addView(registrationSignInPhotoCamera, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.registrationSignInPhotoCameraView = (CameraView) this.findViewById(R.id.registrationSignInPhotoCameraView);
            // Request the camera permission only when a picture is taken.
            this.registrationSignInPhotoCameraView.setPermissions(2);
            // determineCameraId found cameraFacing, and the preview opens the camera with that
            // facing.
            this.registrationSignInPhotoCameraView.setFacing(this.cameraFacing);
            this.registrationSignInPhotoCameraView.addCameraKitListener(new CameraKitEventListener() {
                @Override
                public void onEvent(CameraKitEvent cameraKitEvent) {

                }

                @Override
                public void onError(CameraKitError cameraKitError) {

                }

                // Turns the capture into the saved visitor photo: a centred square crop, a
                // rescale, a circle or square mask, and a PNG write to
                // currentVisitorPhoto.DownloadUrl. The finally block recycles every bitmap, clears
                // auto-take and re-renders the step, which then shows the saved file.
                @Override
                public void onImage(CameraKitImage cameraKitImage) {
                    FileOutputStream fileOutputStream = null;
                    Bitmap bitmap = null;
                    Bitmap bitmapCropped = null;
                    Bitmap bitmapRescaled = null;
                    Bitmap bitmapCircled = null;
                    Bitmap bitmapFlipped = null;
                    try {
                        // DownloadUrl here is the local path the photo step chose just before
                        // capture.
                        fileOutputStream = new FileOutputStream(currentVisitorPhoto.DownloadUrl);
                        bitmap = cameraKitImage.getBitmap();
                        float x = bitmap.getWidth() / 2;
                        float y = bitmap.getHeight() / 2;
                        // Half the crop side: the shorter edge times Offset, divided by 2. For a
                        // 1920x1080 capture with Offset 0.9 this is 1080 * 0.9 / 2 = 486, so the
                        // crop is 972 px square starting at (960 - 486, 540 - 486) = (474, 54).
                        float offset = (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth()) * registrationSignInPhotoConfiguration.Offset / 2;
                        int size = (int) (offset * 2);
                        bitmapCropped = Bitmap.createBitmap(bitmap,
                                (int) (x - offset),
                                (int) (y - offset),
                                size,
                                size);
                        // The output side is Size (256 px) unless the capture is narrower. The
                        // crop is scaled to a square of that side without filtering.
                        int scaleSize = registrationSignInPhotoConfiguration.Size;
                        if(bitmap.getWidth() < scaleSize) {
                            scaleSize = bitmap.getWidth();
                        }
                        bitmapRescaled = Bitmap.createScaledBitmap(bitmapCropped, scaleSize, scaleSize, false);
                        // Both flags are false, so the matrix scales by 1 and no mirroring is
                        // applied.
                        bitmapFlipped = createFlippedBitmap(bitmapRescaled, false, false);
                        // Blank ARGB_8888 bitmap with alpha, so pixels outside the mask stay
                        // transparent in the PNG.
                        bitmapCircled = Bitmap.createBitmap(bitmapFlipped.getWidth(), bitmapFlipped.getHeight(), Bitmap.Config.ARGB_8888);
                        bitmapCircled.setHasAlpha(true);
                        Canvas canvas = new Canvas();
                        canvas.setBitmap(bitmapCircled);
                        Rect rect = new Rect(0, 0, bitmapFlipped.getWidth(), bitmapFlipped.getHeight());
                        RectF rectF = new RectF(rect);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.RED);
                        // The red shape is only a mask, and a corner radius of half the width
                        // turns the square into a circle. The red never shows, because SRC_IN
                        // below keeps only the photo's pixels where the mask was drawn.
                        if(registrationSignInPhotoConfiguration.Circular) {
                            canvas.drawRoundRect(rectF, bitmapFlipped.getWidth() * 0.5f, bitmapFlipped.getWidth() * 0.5f, paint);
                        } else {
                            canvas.drawRect(rectF, paint);
                        }
                        Paint paintMask = new Paint();
                        paintMask.setAntiAlias(true);
                        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmapFlipped, rect, rect, paintMask);
                        // PNG keeps the transparent corners of a circular photo.
                        bitmapCircled.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } catch (FileNotFoundException exception) {
                        exception.printStackTrace();
                    } finally {
                        if(fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException exception) {
                                exception.printStackTrace();
                            }
                        }
                        // Every intermediate bitmap is recycled whether or not the write
                        // succeeded; the photo lives on only as the file.
                        if(bitmap != null) {
                            bitmap.recycle();
                        }
                        if(bitmapCropped != null) {
                            bitmapCropped.recycle();
                        }
                        if(bitmapRescaled != null) {
                            bitmapRescaled.recycle();
                        }
                        if(bitmapCircled != null) {
                            bitmapCircled.recycle();
                        }
                        if(bitmapFlipped != null) {
                            bitmapFlipped.recycle();
                        }
                        // Clearing auto-take before the re-render stops the photo step from
                        // starting another countdown. With the photo now set, the step shows the
                        // result view.
                        currentVisitorPhotoAutoTake = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewStep();
                            }
                        });
                    }
                }

                @Override
                public void onVideo(CameraKitVideo cameraKitVideo) {

                }
            });

            // Frame laid over the preview; the photo step hands it the current PhotoConfiguration.
            this.registrationSignInPhotoCameraViewFrame = (VisitorRegistrationPhotoViewport) this.findViewById(R.id.registrationSignInPhotoCameraViewFrame);
        }

        this.registrationSignInPhotoResult = (LinearLayout) this.findViewById(R.id.registrationSignInPhotoResult);
        this.registrationSignInPhotoResultPhoto = (ImageView) this.findViewById(R.id.registrationSignInPhotoResultPhoto);
        this.registrationSignInPhotoResultDelete = (Button) this.findViewById(R.id.registrationSignInPhotoResultDelete);
        this.registrationSignInPhotoResultRetake = (Button) this.findViewById(R.id.registrationSignInPhotoResultRetake);
        this.registrationSignInPhotoResultNotAvailable = (LinearLayout) this.findViewById(R.id.registrationSignInPhotoResultNotAvailable);
        this.registrationSignInPhotoResultNotAvailableCountDown = (TextView) this.findViewById(R.id.registrationSignInPhotoResultNotAvailableCountDown);
        this.registrationSignInPhotoResultNotAvailableTake = (Button) this.findViewById(R.id.registrationSignInPhotoResultNotAvailableTake);
        this.registrationSignInPhotoPrevious = (Button) this.findViewById(R.id.registrationSignInPhotoPrevious);
        this.registrationSignInPhotoNext = (Button) this.findViewById(R.id.registrationSignInPhotoNext);
        this.registrationSignInTermsAndConditions = (LinearLayout) this.findViewById(R.id.registrationSignInTermsAndConditions);
        this.registrationSignInTermsAndConditionsHeader = (ImageView) this.findViewById(R.id.registrationSignInTermsAndConditionsHeader);
        this.registrationSignInTermsAndConditionsTitle = (TextView) this.findViewById(R.id.registrationSignInTermsAndConditionsTitle);
        this.registrationSignInTermsAndConditionsMessage = (TextView) this.findViewById(R.id.registrationSignInTermsAndConditionsMessage);
        this.registrationSignInTermsAndConditionsTextContainer = (LinearLayout) this.findViewById(R.id.registrationSignInTermsAndConditionsTextContainer);
        this.registrationSignInTermsAndConditionsPrevious = (Button) this.findViewById(R.id.registrationSignInTermsAndConditionsPrevious);
        this.registrationSignInTermsAndConditionsConfirmDisabledMessage = (TextView) this.findViewById(R.id.registrationSignInTermsAndConditionsConfirmDisabledMessage);
        this.registrationSignInTermsAndConditionsConfirm = (Button) this.findViewById(R.id.registrationSignInTermsAndConditionsConfirm);
        this.registrationSignInOverview = (LinearLayout) this.findViewById(R.id.registrationSignInOverview);
        this.registrationSignInOverviewTitle = (TextView) this.findViewById(R.id.registrationSignInOverviewTitle);
        this.registrationSignInOverviewMessage = (TextView) this.findViewById(R.id.registrationSignInOverviewMessage);
        this.registrationSignInOverviewPhoto = (ImageView) this.findViewById(R.id.registrationSignInOverviewPhoto);
        this.registrationSignInOverviewNameTitle = (TextView) this.findViewById(R.id.registrationSignInOverviewNameTitle);
        this.registrationSignInOverviewNameValueName = (TextView) this.findViewById(R.id.registrationSignInOverviewNameValueName);
        this.registrationSignInOverviewNameValueExtra = (TextView) this.findViewById(R.id.registrationSignInOverviewNameValueExtra);
        this.registrationSignInOverviewHost = (LinearLayout) this.findViewById(R.id.registrationSignInOverviewHost);
        this.registrationSignInOverviewHostValue = (TextView) this.findViewById(R.id.registrationSignInOverviewHostValue);
        this.registrationSignInOverviewHostTitle = (TextView) this.findViewById(R.id.registrationSignInOverviewHostTitle);
        this.registrationSignInOverviewPrevious = (Button) this.findViewById(R.id.registrationSignInOverviewPrevious);
        this.registrationSignInOverviewNext = (Button) this.findViewById(R.id.registrationSignInOverviewNext);
        this.registrationSignInReuseBadge = (LinearLayout) this.findViewById(R.id.registrationSignInReuseBadge);
        this.registrationSignInReuseBadgeTitle = (TextView) this.findViewById(R.id.registrationSignInReuseBadgeTitle);
        this.registrationSignInReuseBadgeMessage = (TextView) this.findViewById(R.id.registrationSignInReuseBadgeMessage);
        this.registrationSignInReuseBadgeReuseOld = (Button) this.findViewById(R.id.registrationSignInReuseBadgeReuseOld);
        this.registrationSignInReuseBadgePrintNew = (Button) this.findViewById(R.id.registrationSignInReuseBadgePrintNew);
        this.registrationSignInDone = (LinearLayout) this.findViewById(R.id.registrationSignInDone);
        this.registrationSignInDoneLogo = (ImageView) this.findViewById(R.id.registrationSignInDoneLogo);
        this.registrationSignInDoneLogoDefault = (TextView) this.findViewById(R.id.registrationSignInDoneLogoDefault);
        this.registrationSignInDoneTitle = (TextView) this.findViewById(R.id.registrationSignInDoneTitle);
        this.registrationSignInDoneMessage = (TextView) this.findViewById(R.id.registrationSignInDoneMessage);
        this.registrationSignInDoneConfirm = (Button) this.findViewById(R.id.registrationSignInDoneConfirm);
        this.registrationSignInProcessing = (LinearLayout) this.findViewById(R.id.registrationSignInProcessing);
        this.registrationSignInProcessingText = (TextView) this.findViewById(R.id.registrationSignInProcessingText);
        this.registrationSignOutLoading = (LinearLayout) this.findViewById(R.id.registrationSignOutLoading);
        this.registrationSignOutLoadingText = (TextView) this.findViewById(R.id.registrationSignOutLoadingText);
        this.registrationSignOutSearchVisitor = (LinearLayout) this.findViewById(R.id.registrationSignOutSearchVisitor);
        this.registrationSignOutSearchVisitorTitle = (TextView) this.findViewById(R.id.registrationSignOutSearchVisitorTitle);
        this.registrationSignOutSearchVisitorMessage = (TextView) this.findViewById(R.id.registrationSignOutSearchVisitorMessage);
        this.registrationSignOutSearchVisitorSearchingVisitor = (LinearLayout) this.findViewById(R.id.registrationSignOutSearchVisitorSearchingVisitor);
        this.registrationSignOutSearchVisitorSearchingVisitorMessage = (TextView) this.findViewById(R.id.registrationSignOutSearchVisitorSearchingVisitorMessage);
        this.registrationSignOutSearchVisitorVisitorAvailable = (LinearLayout) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorAvailable);
        this.registrationSignOutSearchVisitorVisitorAvailableDelete = (Button) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorAvailableDelete);
        this.registrationSignOutSearchVisitorVisitorNotAvailable = (LinearLayout) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorNotAvailable);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQuery = (EditText) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorNotAvailableQuery);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQuery.setOnKeyListener(this.lastUserInteractionEditTextOnKeyListener);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQuery.addTextChangedListener(this.lastUserInteractionEditTextTextChangedListener);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList = (ListView) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable = (ScrollView) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable);
        this.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText = (TextView) this.findViewById(R.id.registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText);
        this.registrationSignOutSearchVisitorPrevious = (Button) this.findViewById(R.id.registrationSignOutSearchVisitorPrevious);
        this.registrationSignOutSearchVisitorNext = (Button) this.findViewById(R.id.registrationSignOutSearchVisitorNext);
        this.registrationSignOutOverview = (LinearLayout) this.findViewById(R.id.registrationSignOutOverview);
        this.registrationSignOutOverviewTitle = (TextView) this.findViewById(R.id.registrationSignOutOverviewTitle);
        this.registrationSignOutOverviewMessage = (TextView) this.findViewById(R.id.registrationSignOutOverviewMessage);
        this.registrationSignOutOverviewPhoto = (ImageView) this.findViewById(R.id.registrationSignOutOverviewPhoto);
        this.registrationSignOutOverviewNameTitle = (TextView) this.findViewById(R.id.registrationSignOutOverviewNameTitle);
        this.registrationSignOutOverviewNameValueName = (TextView) this.findViewById(R.id.registrationSignOutOverviewNameValueName);
        this.registrationSignOutOverviewNameValueExtra = (TextView) this.findViewById(R.id.registrationSignOutOverviewNameValueExtra);
        this.registrationSignOutOverviewHost = (LinearLayout) this.findViewById(R.id.registrationSignOutOverviewHost);
        this.registrationSignOutOverviewHostValue = (TextView) this.findViewById(R.id.registrationSignOutOverviewHostValue);
        this.registrationSignOutOverviewHostTitle = (TextView) this.findViewById(R.id.registrationSignOutOverviewHostTitle);
        this.registrationSignOutOverviewPrevious = (Button) this.findViewById(R.id.registrationSignOutOverviewPrevious);
        this.registrationSignOutOverviewNext = (Button) this.findViewById(R.id.registrationSignOutOverviewNext);
        this.registrationSignOutProcessing = (LinearLayout) this.findViewById(R.id.registrationSignOutProcessing);
        this.registrationSignOutProcessingText = (TextView) this.findViewById(R.id.registrationSignOutProcessingText);
        this.registrationSignOutDone = (LinearLayout) this.findViewById(R.id.registrationSignOutDone);
        this.registrationSignOutDoneLogo = (ImageView) this.findViewById(R.id.registrationSignOutDoneLogo);
        this.registrationSignOutDoneLogoDefault = (TextView) this.findViewById(R.id.registrationSignOutDoneLogoDefault);
        this.registrationSignOutDoneTitle = (TextView) this.findViewById(R.id.registrationSignOutDoneTitle);
        this.registrationSignOutDoneMessage = (TextView) this.findViewById(R.id.registrationSignOutDoneMessage);
        this.registrationSignOutDoneConfirm = (Button) this.findViewById(R.id.registrationSignOutDoneConfirm);
        this.registrationProcessing = (LinearLayout) this.findViewById(R.id.registrationProcessing);
        this.registrationProcessingSettings = (Button) this.findViewById(R.id.registrationProcessingSettings);
        // Lets staff open the base activity's settings from the loading screen.
        this.registrationProcessingSettings.setOnClickListener(view -> settingsListener.showSettings(null));

        // Primary buttons get the accent colour as background, with white text and icons.
        this.buttonsPrimary.add(this.registrationMainButtonPrimarySignIn);
        this.buttonsPrimary.add(this.registrationMainButtonPrimarySignOut);
        this.buttonsPrimary.add(this.registrationMainButtonPrimaryBeenHereBefore);
        this.buttonsPrimary.add(this.registrationMainButtonPrimaryIHaveAQRCode);
        this.buttonsPrimary.add(this.registrationSignInModeSignInNormal);
        this.buttonsPrimary.add(this.registrationSignInModeSignInQrCodeOnBadge);
        this.buttonsPrimary.add(this.registrationSignInFieldsNext);
        this.buttonsPrimary.add(this.registrationSignInSearchHostNext);
        this.buttonsPrimary.add(this.registrationSignInPhotoNext);
        this.buttonsPrimary.add(this.registrationSignInTermsAndConditionsConfirm);
        this.buttonsPrimary.add(this.registrationSignInOverviewNext);
        this.buttonsPrimary.add(this.registrationSignInReuseBadgeReuseOld);
        this.buttonsPrimary.add(this.registrationSignOutSearchVisitorNext);
        this.buttonsPrimary.add(this.registrationSignOutOverviewNext);

        // Secondary buttons, including every Previous and Delete button, get the neutral secondary
        // colours.
        this.buttonsSecondary.add(this.registrationSignInModePrevious);
        this.buttonsSecondary.add(this.registrationSignInTypesPrevious);
        this.buttonsSecondary.add(this.registrationSignInFieldsPrevious);
        this.buttonsSecondary.add(this.registrationSignInSearchHostHostAvailableDelete);
        this.buttonsSecondary.add(this.registrationSignInSearchHostPrevious);
        this.buttonsSecondary.add(this.registrationSignInPhotoResultDelete);
        this.buttonsSecondary.add(this.registrationSignInPhotoResultRetake);
        this.buttonsSecondary.add(this.registrationSignInPhotoResultNotAvailableTake);
        this.buttonsSecondary.add(this.registrationSignInPhotoPrevious);
        this.buttonsSecondary.add(this.registrationSignInTermsAndConditionsPrevious);
        this.buttonsSecondary.add(this.registrationSignInOverviewPrevious);
        this.buttonsSecondary.add(this.registrationSignInReuseBadgePrintNew);
        this.buttonsSecondary.add(this.registrationSignInDoneConfirm);
        this.buttonsSecondary.add(this.registrationSignOutSearchVisitorVisitorAvailableDelete);
        this.buttonsSecondary.add(this.registrationSignOutSearchVisitorPrevious);
        this.buttonsSecondary.add(this.registrationSignOutOverviewPrevious);
        this.buttonsSecondary.add(this.registrationSignOutDoneConfirm);

        // The secondary variants of the four main actions use secondary colours with the title
        // font.
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondarySignIn);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondarySignOut);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondaryBeenHereBefore);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondaryIHaveAQRCode);
    }

	// region =============================================== override/keyboard ========================================

	@Override
	public void keyboardHeightChanged(int height)
	{
		// Receives the current soft keyboard height. Using it as the bottom margin keeps the
		// fields step's Previous and Next row above the keyboard, and a height of 0 puts the row
		// back.
		registrationSignInFieldsButtonsLayoutParams.setMargins(0, 0, 0, height);
		registrationSignInFieldsButtons.setLayoutParams(registrationSignInFieldsButtonsLayoutParams);
	}

	// endregion

	// region =============================================== create UI ================================================

	public static Bitmap createFlippedBitmap(Bitmap bmp, boolean horizontal, boolean vertical)
	{
		// Scales by -1 around the centre on each requested axis. With both flags false the factors
		// are 1 and the image is unchanged.
		Matrix matrix = new Matrix();
		matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	// endregion

	// region =============================================== events ===================================================

	@Override
	protected void onResume()
	{
		// On each resume, kiosk mode and the screen are switched on. When the base start check
		// returns true, the base tasks start and a new UiTask loop begins on the handler.
		// Otherwise the idle timer is reset and the screen on/off check runs once on this thread.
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
			lastUserInteraction = new Date();
			new ScreenOnOffTask().run();
		}
	}

	/**
	 * When the base stop check returns true, redirecting() stops the base tasks and drops every
	 * pending handler message, including the UiTask loop and any search or processing task. The
	 * SignalR connection is also closed, so heartbeatTaskDone opens a new one later.
	 */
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
				signalRManager = null;
			}
		}
	}

	/**
	 * Quitting the looper ends handlerThread, and any message still queued is dropped.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handlerThread.quit();
	}

	/**
	 * Back moves one wizard step back, even during processing or on a done screen. Only on Main
	 * does it reach the default behaviour.
	 */
	@Override
	public void onBackPressed()
	{
		if (registrationStep != RegistrationStep.Main)
		{
			goToPreviousStep(true);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Handles the QR scanner's result. The prefix picks the lookup API and the request code picks
	 * the follow-up task, and each branch shows a loading step before posting the lookup to the
	 * background handler. Unmatched cases fall through to the not-recognised message: a visitor
	 * code with another request code, a pre-registration code from the sign-out scan, or any other
	 * text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Success?
		if (resultCode != RESULT_OK)
		{
			// Any result other than RESULT_OK, including a cancelled scan, lands here. Returning
			// matters, because data may be null in that case and the code below reads it.
			showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
			return;
		}

		// Result
		String code = data.getStringExtra("SCAN_RESULT");

		// Visitor
		if (code.startsWith(qrCodePrefixVisitor))
		{
			// The been-here-before and I-have-a-QR-code buttons share one task. That task chooses
			// check-in, sign-out or a new registration from the visitor's sign-in and sign-out
			// times.
			code = code.substring(qrCodePrefixVisitor.length());
			if (requestCode == BARCODE_BEEN_HERE_BEFORE || requestCode == BARCODE_I_HAVE_A_QR_CODE)
			{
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
			// A pre-registration can start a registration from any scan except sign-out.
			code = code.substring(qrCodePrefixVisitorPreRegistration.length());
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
		// Stops the base tasks and clears every message on handler, so no queued lookup or UiTask
		// runs after leaving.
		super.stopTasks();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on the UI thread, the same thread where DownloadHeartbeatResources reads and sets the
	 * flag.
	 */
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
				// A disconnected manager is closed before it is replaced, so only one connection
				// is kept.
				if (signalRManager != null)
				{
					signalRManager.closeSignalRConnection();
				}
				// Failures are only logged. The next heartbeat tries again, because signalRManager
				// is still missing or disconnected.
				signalRManager = new SignalRManager(new VisitorRegistrationSignalRIncomingNotifications(this));
				signalRManager.initSignalRConnection();
			}
			catch (Exception ex)
			{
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
				// The reload runs on the background handler, behind any task already queued there.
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

	/**
	 * Hides the whole layout and shows the tap catcher; the on action below reverses this.
	 */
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
		// Sets cameraId, cameraFacing and cameraAvailable once. For example, a device with camera
		// 0 facing back and camera 1 facing front gets index 1, because facing 1 is tried first.
		// With no cameras, or with none that has a listed facing, cameraAvailable stays false.
		if (Camera.getNumberOfCameras() > 0)
		{
			// Take the first camera matching the preferred facings, in order
			for (int facing : cameraFacingPreferenceOrder)
			{
				for (int index = 0; index < Camera.getNumberOfCameras(); index++)
				{
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(index, info);
					if (info.facing == facing)
					{
						cameraId = index;
						cameraFacing = info.facing;
						break;
					}
				}
				// The break above only leaves the index loop; this check stops the facing loop
				// once a camera is found.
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

    private void updateView() {
        // Applies the configuration to every static label, dialog, language button and button
        // style, then shows the current step. It needs currentConfiguration. The language stays
        // the first supported one until the visitor picks another.
        if (currentLanguage == null) {
            currentLanguage = currentConfiguration.SupportedLanguages.get(0).Culture;
        }

        // Every supported culture needs an entry in Languages, because every label below reads
        // from the result.
        currentConfigurationLanguage = currentConfiguration.Languages.get(currentLanguage);

        if (currentConfiguration.AccentColor != null) {
            // AccentColor goes through Color.parseColor, so it must be in a format that method
            // accepts, such as "#RRGGBB".
            currentConfigurationThemeColor = Color.parseColor(currentConfiguration.AccentColor);
        } else {
            currentConfigurationThemeColor = getResources().getColor(R.color.colorPrimary);
        }

        // Both dialogs are rebuilt on every call so their texts follow the chosen language.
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
                    // Reached when badge printing finds no usable printer. OK continues from the
                    // processing step to SignInDone.
                    goToNextStep(true);
                })
                .setCancelable(true)
                .create();

        // Shared listeners for the Previous buttons and the two overview Next buttons. Steps that
        // have timers or extra work set their own listeners in updateViewStep.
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

        // A configured welcome logo is read from the local file that DownloadHeartbeatResources
        // saved. Without one, a text header in the accent colour is shown instead.
        registrationMainWelcomeLogo.setVisibility(currentConfiguration.ShowWelcomeLogo ? View.VISIBLE : View.GONE);
        if (currentConfiguration.ShowWelcomeLogo) {
            registrationMainWelcomeLogo.setImageBitmap(BitmapFactory.decodeFile(currentConfiguration.WelcomeLogo.DownloadUrl));
        }
        registrationMainWelcomeLogoDefault.setVisibility(currentConfiguration.ShowWelcomeLogo ? View.GONE : View.VISIBLE);
        registrationMainWelcomeLogoDefault.setText(currentConfigurationLanguage.WelcomeHeader);
        registrationMainWelcomeLogoDefault.setTextColor(currentConfigurationThemeColor);

        registrationMainWelcomeTitle.setVisibility(View.VISIBLE);
        // The title uses the configured per-language title first, then the language default, and
        // is hidden when neither exists. The message below follows the same rule.
        if (currentConfiguration.ShowWelcomeTitle) {
            registrationMainWelcomeTitle.setText(findTranslation(currentConfiguration.WelcomeTitle));
        } else if (currentConfigurationLanguage.WelcomeTitle != null) {
            registrationMainWelcomeTitle.setText(currentConfigurationLanguage.WelcomeTitle);
        } else {
            registrationMainWelcomeTitle.setVisibility(View.GONE);
        }

        registrationMainWelcomeMessage.setVisibility(View.VISIBLE);
        if (currentConfiguration.ShowWelcomeMessage) {
            registrationMainWelcomeMessage.setText(findTranslation(currentConfiguration.WelcomeMessage));
        } else if (currentConfigurationLanguage.WelcomeMessage != null) {
            registrationMainWelcomeMessage.setText(currentConfigurationLanguage.WelcomeMessage);
        } else {
            registrationMainWelcomeMessage.setVisibility(View.GONE);
        }

        registrationMainButtonPrimarySignIn.setText(currentConfigurationLanguage.SignIn);
        registrationMainButtonSecondarySignIn.setText(currentConfigurationLanguage.SignIn);
        // Each main action has a primary and a secondary block. Visible with AsMain shows the
        // primary block, visible without AsMain shows the secondary block, and not visible hides
        // both. The same rule applies to all four actions.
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

        // Language buttons are rebuilt from scratch, so repeated calls do not stack flags.
        if (registrationLanguages.getChildCount() > 0) {
            registrationLanguages.removeAllViews();
        }
        // With a single language no selector is shown.
        if (currentConfiguration.SupportedLanguages.size() > 1) {
            registrationLanguages.setVisibility(View.VISIBLE);

            // 96 dp converted to pixels and rounded. At density 2.0 it is 96 * 2 + 0.5 = 192.5,
            // which is truncated to 192.
            final int dp96 = (int) ((96 * getResources().getDisplayMetrics().density) + 0.5f);
            for (final VisitorConfigurationTypeLanguage language : currentConfiguration.SupportedLanguages) {

                String flagTypeDrawableName = null;

                // A supported culture with no Languages entry gets no button.
                for (Map.Entry<String, VisitorConfigurationViewDeviceLanguage> entry : currentConfiguration.Languages.entrySet()) {
                    if (entry.getKey().equals(language.Culture)) {
                        flagTypeDrawableName = "flag_" + entry.getValue().FlagName;
                        break;
                    }
                }

                // FlagName must match a drawable named flag_ followed by FlagName. getIdentifier
                // returns 0 for an unknown name, and loading resource 0 throws.
                if (flagTypeDrawableName != null) {
                    final LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(dp96, dp96);
                    layoutParamsButton.setMargins(20, 20, 20, 20);

                    Button buttonLanguage = new Button(this);
                    buttonLanguage.setLayoutParams(layoutParamsButton);
                    buttonLanguage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a language re-runs all of updateView, which also re-renders
                            // the current step.
                            currentLanguage = language.Culture;
                            updateView();
                        }
                    });
                    buttonLanguage.setBackground(getResources().getDrawable(getResources().getIdentifier(flagTypeDrawableName, "drawable", getPackageName())));
                    registrationLanguages.addView(buttonLanguage);
                }
            }
        } else {
            registrationLanguages.setVisibility(View.GONE);
        }

        // Styling runs after the labels and icons are set, so the tints and theme colour reach
        // every listed button.
        for (Button button : buttonsPrimary) {
            styleButtonPrimary(button);
        }

        for (Button button : buttonsSecondary) {
            styleButtonSecondary(button);
        }

        for (Button button : buttonsSecondaryBold) {
            styleButtonSecondaryBold(button);
        }

        updateViewStep();
    }

    /**
     * Shows the layout of the current registration step and wires up its controls.
     */
    private void updateViewStep() {

        // Every render starts with the keyboard hidden. Steps with text input ask for it again
        // through requestFocus.
        ContextUtils.hideKeyboard(this);

        // Exactly one section follows registrationStep. The language bar appears only on Main, and
        // both processing steps share one section.
        registrationLanguages.setVisibility(registrationStep == RegistrationStep.Main ? View.VISIBLE : View.GONE);
        registrationProcessing.setVisibility(registrationStep == RegistrationStep.Loading ? View.VISIBLE : View.GONE);
        registrationMain.setVisibility(registrationStep == RegistrationStep.Main ? View.VISIBLE : View.GONE);
        registrationSignInLoading.setVisibility(registrationStep == RegistrationStep.SignInLoading ? View.VISIBLE : View.GONE);
        registrationSignInMode.setVisibility(registrationStep == RegistrationStep.SignInMode ? View.VISIBLE : View.GONE);
        registrationSignInTypes.setVisibility(registrationStep == RegistrationStep.SignInTypes ? View.VISIBLE : View.GONE);
        registrationSignInFields.setVisibility(registrationStep == RegistrationStep.SignInFields ? View.VISIBLE : View.GONE);
        registrationSignInSearchHost.setVisibility(registrationStep == RegistrationStep.SignInSearchHost ? View.VISIBLE : View.GONE);
        registrationSignInPhoto.setVisibility(registrationStep == RegistrationStep.SignInPhoto ? View.VISIBLE : View.GONE);
        // The preview keeps running through the fields, host, photo and overview steps and is
        // stopped on any other step. It is made invisible here, and only the photo step below
        // makes it visible again.
        if(cameraAvailable) {
            registrationSignInPhotoCameraView.setVisibility(View.INVISIBLE);
            registrationSignInPhotoCameraViewFrame.setVisibility(View.INVISIBLE);
            if (registrationStep != RegistrationStep.SignInFields && registrationStep != RegistrationStep.SignInSearchHost && registrationStep != RegistrationStep.SignInPhoto && registrationStep != RegistrationStep.SignInOverview) {
                if (registrationSignInPhotoCameraView.isStarted()) {
                    registrationSignInPhotoCameraView.stop();
                }
            } else {
                if (!registrationSignInPhotoCameraView.isStarted()) {
                    registrationSignInPhotoCameraView.start();
                }
            }
        }
        registrationSignInTermsAndConditions.setVisibility(registrationStep == RegistrationStep.SignInTermsAndConditions ? View.VISIBLE : View.GONE);
        registrationSignInOverview.setVisibility(registrationStep == RegistrationStep.SignInOverview ? View.VISIBLE : View.GONE);
        registrationSignInReuseBadge.setVisibility(registrationStep == RegistrationStep.SignInReuseBadge ? View.VISIBLE : View.GONE);
        registrationSignInProcessing.setVisibility(registrationStep == RegistrationStep.SignInProcessing || registrationStep == RegistrationStep.SignInProcessingCheckIn ? View.VISIBLE : View.GONE);
        registrationSignInDone.setVisibility(registrationStep == RegistrationStep.SignInDone ? View.VISIBLE : View.GONE);

        registrationSignOutLoading.setVisibility(registrationStep == RegistrationStep.SignOutLoading ? View.VISIBLE : View.GONE);
        registrationSignOutSearchVisitor.setVisibility(registrationStep == RegistrationStep.SignOutSearchVisitor ? View.VISIBLE : View.GONE);
        registrationSignOutOverview.setVisibility(registrationStep == RegistrationStep.SignOutOverview ? View.VISIBLE : View.GONE);
        registrationSignOutProcessing.setVisibility(registrationStep == RegistrationStep.SignOutProcessing ? View.VISIBLE : View.GONE);
        registrationSignOutDone.setVisibility(registrationStep == RegistrationStep.SignOutDone ? View.VISIBLE : View.GONE);

        switch (registrationStep) {
            // Loading steps only show their text; whoever set the step has already posted the
            // work.
            case Loading: case SignInLoading: case SignOutLoading: {

            } break;
            case SignInMode: {
                // The scan intent is built here so it carries the current language's texts and
                // theme colour.
                Intent captureBarcodeIntent = createCaptureBarcodeIntent();
                registrationSignInModeSignInQrCodeOnBadge.setText(currentConfigurationLanguage.SignInModeSignInQrCodeOnBadge);
                registrationSignInModeSignInQrCodeOnBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cleared before scanning, because the lookup task sets it only on a 200
                        // response.
                        currentVisitorLoaded = null;
                        if(cameraAvailable) {
                            startActivityForResult(captureBarcodeIntent, BARCODE_SIGN_IN);
                        } else {
                            cameraNotFoundDialog.show();
                        }
                    }
                });

                registrationSignInModeSignInNormal.setText(currentConfigurationLanguage.SignInModeSignInNormal);
                registrationSignInModeSignInNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep(true);
                    }
                });
            } break;
            case SignInTypes: {

                // The greeting names the loaded visitor, and its wording depends on whether the
                // mode is a returning visitor or a pre-registration.
                registrationSignInTypesWelcomeBack.setVisibility(currentVisitorLoaded != null ? View.VISIBLE : View.GONE);
                if(currentVisitorLoaded != null) {
                    if(registrationMode == RegistrationMode.BasedOnVisitor) {
                        registrationSignInTypesWelcomeBack.setText(String.format(currentConfigurationLanguage.BeenHereBeforeWelcomeBack, currentVisitorLoaded.getName()));
                        registrationSignInTypesWelcomeBack.setTextColor(currentConfigurationThemeColor);
                    } else if(registrationMode == RegistrationMode.BasedOnPreRegistration) {
                        registrationSignInTypesWelcomeBack.setText(String.format(currentConfigurationLanguage.IHaveAQRCodeWelcome, currentVisitorLoaded.getName()));
                        registrationSignInTypesWelcomeBack.setTextColor(currentConfigurationThemeColor);
                    }
                }

                // Type buttons are rebuilt on each render, one per configured type in
                // configuration order. Tapping one stores it as currentType and advances to the
                // fields step.
                if(registrationSignInTypesBlocks.getChildCount() > 0) {
                    registrationSignInTypesBlocks.removeAllViews();
                }
                LinearLayout.LayoutParams paramsType = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                paramsType.setMargins(0, 0, 0, 10);
                for(final VisitorTypeViewDevice visitorTypeViewDevice : currentConfiguration.Types) {
                    Button button = new Button(this);
                    button.setLayoutParams(paramsType);
                    button.setText(findTranslation(visitorTypeViewDevice.Name));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentType = visitorTypeViewDevice;
                            goToNextStep(true);
                        }
                    });
                    button.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp),
                            null
                    );
                    registrationSignInTypesBlocks.addView(button);
                    // Styled after the arrow icon is added, so the icon gets tinted white along
                    // with the text.
                    styleButtonPrimary(button);
                }
            } break;
            case SignInFields: {

                // The container is rebuilt as pairs: an EditText tagged with its VisitorTypeField,
                // followed by a hidden message TextView. goToNextStep walks the children two at a
                // time and casts them by position, so this order must be kept.
                if(registrationSignInFieldsFields.getChildCount() > 0) {
                    registrationSignInFieldsFields.removeAllViews();
                }

                LinearLayout.LayoutParams paramsEditText = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                paramsEditText.setMargins(0, 10, 0, 0);
                LinearLayout.LayoutParams paramsMessage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                paramsMessage.setMargins(0, 5, 0, 5);


                EditText firstEditTextEmpty = null;
                for(VisitorTypeField visitorTypeField : currentType.InputFields) {
                    String label = findTranslation(visitorTypeField.Translations);

                    EditText editText = new EditText(this);
                    editText.setBackground(getResources().getDrawable(R.drawable.background_button_secondary));
                    editText.setLayoutParams(paramsEditText);
                    editText.setTag(visitorTypeField);
                    // Required fields get " *" appended to their hint.
                    editText.setHint(visitorTypeField.Required ? label + " *" : label);
                    editText.setHintTextColor(getResources().getColor(R.color.visitor_registration_shadow));
                    editText.setText("");
                    editText.setTextColor(getResources().getColor(R.color.visitor_registration_button_secondary_text));
                    editText.setTypeface(fontMessage);
                    editText.setTextSize(24);
                    editText.setLongClickable(false);
                    editText.setOnKeyListener(lastUserInteractionEditTextOnKeyListener);
                    editText.addTextChangedListener(lastUserInteractionEditTextTextChangedListener);

                    int inputType;
                    // Keyboard setup differs per field type, and license plate fields are also
                    // limited to 40 characters.
                    switch (VisitorTypeFieldType.fromInteger(visitorTypeField.Type)) {
                        case Name: {
                            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                        } break;
                        case EmailAddress: {
                            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                    | InputType.TYPE_CLASS_TEXT;
                        } break;
                        case PhoneNumber: {
                            inputType = InputType.TYPE_CLASS_PHONE;
                        } break;
                        case LicensePlate: {
                            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
                            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        } break;
                        default: {
                            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                        } break;
                    }
                    editText.setInputType(inputType);

                    // Prefills from values already on the visitor, for example after going back or
                    // from a loaded visitor. The last value whose stored translations match this
                    // field wins. The label text, not a culture code, is passed as the first
                    // argument.
                    if(currentVisitor.Values != null) {
                        for(VisitorFieldValue visitorFieldValue : currentVisitor.Values) {
                            String translation = findTranslationForValue(label, visitorTypeField.Translations, visitorFieldValue);
                            if(translation != null) {
                                editText.setText(translation);
                            }
                        }
                    }

                    // The first field still empty after prefill gets focus and the keyboard.
                    if(firstEditTextEmpty == null && editText.getText().toString().equals("")) {
                        firstEditTextEmpty = editText;
                    }

                    registrationSignInFieldsFields.addView(editText);

                    // Validation message slot for the field above. It stays hidden until
                    // goToNextStep finds an error.
                    TextView messageText = new TextView(this);
                    messageText.setLayoutParams(paramsMessage);
                    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                    messageText.setVisibility(View.GONE);
                    messageText.setTextColor(currentConfigurationThemeColor);
                    messageText.setTypeface(fontMessage, Typeface.BOLD);
                    messageText.setTextSize(20);
                    registrationSignInFieldsFields.addView(messageText);

                }

                // requestFocus ignores null, which is the case when every field was prefilled.
                requestFocus(firstEditTextEmpty);

                registrationSignInFieldsNext.setText(currentConfigurationLanguage.Next);
                registrationSignInFieldsNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep(true);
                    }
                });
            } break;
            case SignInSearchHost: {
                registrationSignInSearchHostSearchingHost.setVisibility(View.GONE);
                registrationSignInSearchHostHostAvailable.setVisibility(View.GONE);
                registrationSignInSearchHostHostNotAvailable.setVisibility(View.GONE);
                registrationSignInSearchHostPrevious.setVisibility(View.VISIBLE);
                registrationSignInSearchHostNext.setVisibility(View.VISIBLE);

                // Next reads Next once a host is set, and Skip when the type allows continuing
                // without one. Otherwise it is invisible, so the visitor cannot continue without a
                // host.
                if(currentVisitorHost != null) {
                    registrationSignInSearchHostNext.setText(currentConfigurationLanguage.Next);
                } else if(currentType.HostAllowSkip) {
                    registrationSignInSearchHostNext.setText(currentConfigurationLanguage.Skip);
                } else {
                    registrationSignInSearchHostNext.setVisibility(View.INVISIBLE);
                }
                registrationSignInSearchHostNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep(true);
                    }
                });
                // A chosen host is shown as a button, and tapping it clears the host and
                // re-renders, which brings back the search.
                if(currentVisitorHost != null) {
                    registrationSignInSearchHostHostAvailable.setVisibility(View.VISIBLE);
                    registrationSignInSearchHostHostAvailableDelete.setText(currentVisitorHost.Name);
                    registrationSignInSearchHostHostAvailableDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentVisitorHost = null;
                            updateViewStep();
                        }
                    });
                } else {
                    // With automatic search off, the lookup is marked as done so the manual search
                    // appears right away.
                    if (!currentType.HostAutomaticSearch) {
                        currentVisitorHostFindQueried = true;
                    }
                    String attendeeEmailAddress = null;
                    // The automatic lookup uses the first e-mail value the visitor entered.
                    if (!currentVisitorHostFindQueried) {
                        for (VisitorFieldValue visitorFieldValue : currentVisitor.Values) {
                            if (visitorFieldValue.Type == VisitorTypeFieldType.EmailAddress.getValue()) {
                                attendeeEmailAddress = visitorFieldValue.Value;
                                break;
                            }
                        }
                    }
                    // The manual search is used when the lookup already ran, is turned off, or has
                    // no non-empty e-mail address to use.
                    if (currentVisitorHostFindQueried || attendeeEmailAddress == null || attendeeEmailAddress.equals("")) {
                        registrationSignInSearchHostHostNotAvailable.setVisibility(View.VISIBLE);
                        requestFocus(registrationSignInSearchHostHostNotAvailableQuery);
                        registrationSignInSearchHostHostNotAvailableQuery.setText("");
                        registrationSignInSearchHostHostNotAvailableQuery.setHint(currentConfigurationLanguage.SignInSearchHostQuery);
                        // Each render creates a new watcher, so the previous one is detached first
                        // to avoid duplicate searches.
                        if (registrationSignInSearchHostHostNotAvailableQueryWatcher != null) {
                            registrationSignInSearchHostHostNotAvailableQuery.removeTextChangedListener(registrationSignInSearchHostHostNotAvailableQueryWatcher);
                        }
                        registrationSignInSearchHostHostNotAvailableQueryWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                                // Debounce: any pending search is cancelled and the result list
                                // reset before a new search is scheduled.
                                if (registrationSignInSearchHostHostNotAvailableQueryResultRunnable != null) {
                                    handler.removeCallbacks(registrationSignInSearchHostHostNotAvailableQueryResultRunnable);
                                    registrationSignInSearchHostHostNotAvailableQueryResultRunnable = null;
                                }
                                registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                                // Queries shorter than 3 characters send nothing and show the
                                // minimum-length hint. Typing "ann" schedules one search 100 ms
                                // later, and a fourth key pressed within those 100 ms replaces it
                                // with a search for the longer text.
                                if (s.length() >= 3) {
                                    registrationSignInSearchHostHostNotAvailableQueryResultRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.Loading);
                                                }
                                            });
                                            try {
                                                Call<ApiListNoPagingResponse<GetUsersAPIResponseData>> callFindUsersApi;

                                                GetUsersAPIInputData getUsersAPIInputData = new GetUsersAPIInputData(s.toString());
                                                // With role filtering on, only users in the type's
                                                // configured roles are searched.
                                                if(currentType.HostAutomaticSearchFilterByRoles) {
                                                    getUsersAPIInputData.RoleIds = currentType.HostAutomaticSearchFilterByRoleIds;
                                                }
                                                callFindUsersApi = usersApi.FindUsersV2Async(getUsersAPIInputData);

                                                Response<ApiListNoPagingResponse<GetUsersAPIResponseData>> usersResponse = callFindUsersApi.execute();
                                                registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                                                // Runs on the background handler. If the call
                                                // throws, the list stays empty and the UI shows the
                                                // not-found text.
                                                for(GetUsersAPIResponseData getUsersAPIResponseData : usersResponse.body().data) {
                                                    registrationSignInSearchHostHostNotAvailableQueryResultListItems.add(new VisitorHost(getUsersAPIResponseData));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // Results are copied into the adapter on the UI
                                            // thread, and the list is shown only when it is
                                            // non-empty.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    registrationSignInSearchHostHostNotAvailableQueryResultListAdapter.clear();
                                                    if (registrationSignInSearchHostHostNotAvailableQueryResultListItems != null && registrationSignInSearchHostHostNotAvailableQueryResultListItems.size() > 0) {
                                                        registrationSignInSearchHostHostNotAvailableQueryResultList.setVisibility(View.VISIBLE);
                                                        registrationSignInSearchHostHostNotAvailableQueryResultListAdapter.addAll(registrationSignInSearchHostHostNotAvailableQueryResultListItems);
                                                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable.setVisibility(View.GONE);
                                                    } else {
                                                        registrationSignInSearchHostHostNotAvailableQueryResultList.setVisibility(View.GONE);
                                                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                                                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.SignInSearchHostResultsNotFound);
                                                    }
                                                }
                                            });
                                        }
                                    };
                                    handler.postDelayed(registrationSignInSearchHostHostNotAvailableQueryResultRunnable, 100);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            registrationSignInSearchHostHostNotAvailableQueryResultListAdapter.clear();
                                            registrationSignInSearchHostHostNotAvailableQueryResultList.setVisibility(View.GONE);
                                            registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                                            registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.SignInSearchHostQueryAtLeast3Characters);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        };
                        registrationSignInSearchHostHostNotAvailableQuery.addTextChangedListener(registrationSignInSearchHostHostNotAvailableQueryWatcher);
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setVisibility(View.GONE);
                        registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                        // Each render replaces the old adapter with a new one over a fresh list.
                        registrationSignInSearchHostHostNotAvailableQueryResultListAdapter = new VisitorRegistrationSearchHostListAdapterResult(this, registrationSignInSearchHostHostNotAvailableQueryResultListItems);
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setAdapter(registrationSignInSearchHostHostNotAvailableQueryResultListAdapter);
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The row view's tag is cast to VisitorHost, so the adapter must
                                // tag each row with its host. Choosing a host re-renders the step
                                // in the host-chosen state.
                                currentVisitorHost = (VisitorHost) view.getTag();
                                updateViewStep();
                            }
                        });
                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText("");
                    } else {
                        // The lookup is marked as done before it runs, so the re-render afterwards
                        // shows either the found host or the manual search, never a second lookup.
                        currentVisitorHostFindQueried = true;
                        registrationSignInSearchHostSearchingHost.setVisibility(View.VISIBLE);
                        // Previous and Next are hidden while the lookup runs, so the step cannot
                        // change under it.
                        registrationSignInSearchHostPrevious.setVisibility(View.INVISIBLE);
                        registrationSignInSearchHostNext.setVisibility(View.INVISIBLE);
                        final String finalAttendeeEmailAddress = attendeeEmailAddress;
                        registrationSignInSearchHostSearchingHostRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<BookingUser> findUserResponse = spacesApi.FindAttendeeBookingHostAsync(finalAttendeeEmailAddress).execute();
                                    // If the call throws, currentVisitorHost stays null and the
                                    // re-render falls back to the manual search.
                                    currentVisitorHost = new VisitorHost(findUserResponse.body());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateViewStep();
                                    }
                                });
                            }
                        };
                        handler.postDelayed(registrationSignInSearchHostSearchingHostRunnable, 100);
                    }
                }
            } break;
            case SignInPhoto: {
                // Fixed crop settings: a centred square covering 90 percent of the shorter edge,
                // saved at up to 256 px, circular if the type asks for it.
                registrationSignInPhotoConfiguration = new PhotoConfiguration();
                registrationSignInPhotoConfiguration.Circular = currentType.PhotoCircular;
                registrationSignInPhotoConfiguration.Offset = 0.9f;
                registrationSignInPhotoConfiguration.Size = 256;

                if(cameraAvailable) {
                    registrationSignInPhotoCameraViewFrame.setConfiguration(registrationSignInPhotoConfiguration);
                    // The live preview is visible only while there is no photo yet; otherwise the
                    // saved result is shown.
                    registrationSignInPhotoCameraView.setVisibility(currentVisitorPhoto == null ? View.VISIBLE : View.INVISIBLE);
                    registrationSignInPhotoCameraViewFrame.setVisibility(currentVisitorPhoto == null ? View.VISIBLE : View.INVISIBLE);
                }
                registrationSignInPhotoResult.setVisibility(currentVisitorPhoto != null ? View.VISIBLE : View.GONE);
                registrationSignInPhotoResultNotAvailable.setVisibility(currentVisitorPhoto != null ? View.GONE : View.VISIBLE);
                registrationSignInPhotoResultNotAvailableCountDown.setVisibility(View.GONE);
                registrationSignInPhotoResultNotAvailableTake.setVisibility(View.GONE);
                registrationSignInPhotoPrevious.setVisibility(View.VISIBLE);
                registrationSignInPhotoNext.setVisibility(View.VISIBLE);
                // With a photo present, it is shown and Delete is offered only when the type
                // allows no photo. Retake clears the photo and turns auto-take on, so the
                // countdown starts at once.
                if (currentVisitorPhoto != null) {
                    currentVisitorPhotoAutoTake = false;
                    registrationSignInPhotoResultPhoto.setImageBitmap(BitmapFactory.decodeFile(currentVisitorPhoto.DownloadUrl));
                    registrationSignInPhotoResultDelete.setVisibility(currentType.PhotoAllowSkip ? View.VISIBLE : View.GONE);
                    registrationSignInPhotoResultDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentVisitorPhoto = null;
                            updateViewStep();
                        }
                    });
                    registrationSignInPhotoResultRetake.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentVisitorPhoto = null;
                            currentVisitorPhotoAutoTake = true;
                            updateViewStep();
                        }
                    });
                    registrationSignInPhotoNext.setText(currentConfigurationLanguage.Next);
                    registrationSignInPhotoNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToNextStep(true);
                        }
                    });
                } else {
                    if(cameraAvailable) {
                        // Auto-take chooses the target file before capture and hides Previous and
                        // Next. A 3 s countdown then ends in captureImage, after which onImage
                        // writes the file and re-renders.
                        if(currentVisitorPhotoAutoTake) {
                            currentVisitorPhoto = new MediaItemView();
                            // A random UUID name gives each capture its own file in the photos
                            // folder.
                            currentVisitorPhoto.FileName = UUID.randomUUID().toString() + ".png";
                            currentVisitorPhoto.MimeType = "image/png";
                            currentVisitorPhoto.DownloadUrl = visitorRegistrationDirectoryPhotos + currentVisitorPhoto.FileName;
                            registrationSignInPhotoPrevious.setVisibility(View.GONE);
                            registrationSignInPhotoNext.setVisibility(View.GONE);
                            registrationSignInPhotoResultNotAvailableCountDown.setVisibility(View.VISIBLE);
                            CountDownTimer countDownTimer = new CountDownTimer(countDownPhoto.intValue(), 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Shows whole seconds rounded up: 2950 ms left gives 2 + 1 =
                                    // 3, and 50 ms left gives 0 + 1 = 1.
                                    registrationSignInPhotoResultNotAvailableCountDown.setText(Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                                }

                                @Override
                                public void onFinish() {
                                    registrationSignInPhotoResultNotAvailableCountDown.setText(currentConfigurationLanguage.SignInPhotoTaking);
                                    // The capture result arrives in the onImage listener
                                    // registered in onCreate.
                                    registrationSignInPhotoCameraView.captureImage();
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // Without auto-take, the visitor starts the capture. When skipping is
                            // allowed there is a Take button and Next reads Skip; otherwise Next
                            // itself reads Take and starts the countdown.
                            if(currentType.PhotoAllowSkip) {
                                registrationSignInPhotoResultNotAvailableTake.setVisibility(View.VISIBLE);
                                registrationSignInPhotoResultNotAvailableTake.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        currentVisitorPhotoAutoTake = true;
                                        updateViewStep();
                                    }
                                });
                                registrationSignInPhotoNext.setText(currentConfigurationLanguage.Skip);
                                registrationSignInPhotoNext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goToNextStep(true);
                                    }
                                });
                            } else {
                                registrationSignInPhotoNext.setText(currentConfigurationLanguage.SignInPhotoTake);
                                registrationSignInPhotoNext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        currentVisitorPhotoAutoTake = true;
                                        updateViewStep();
                                    }
                                });
                            }
                        }
                    } else {
                        // Without a camera the photo step can only be skipped, and the
                        // camera-not-found dialog opens.
                        registrationSignInPhotoNext.setText(currentConfigurationLanguage.Skip);
                        registrationSignInPhotoNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToNextStep(true);
                            }
                        });
                        cameraNotFoundDialog.show();
                    }
                }
            } break;
            case SignInTermsAndConditions: {
                // The header image, title and message follow the same rule as the welcome screen:
                // type setting first, then language default.
                registrationSignInTermsAndConditionsHeader.setVisibility(currentType.ShowTermsAndConditionsHeader ? View.VISIBLE : View.GONE);
                if(currentType.ShowTermsAndConditionsHeader) {
                    registrationSignInTermsAndConditionsHeader.setImageBitmap(BitmapFactory.decodeFile(currentType.TermsAndConditionsHeader.DownloadUrl));
                }
                registrationSignInTermsAndConditionsTitle.setVisibility(View.VISIBLE);
                if (currentType.ShowTermsAndConditionsTitle) {
                    registrationSignInTermsAndConditionsTitle.setText(findTranslation(currentType.TermsAndConditionsTitle));
                } else {
                    if(currentConfigurationLanguage.SignInTermsAndConditionsTitle != null) {
                        registrationSignInTermsAndConditionsTitle.setText(currentConfigurationLanguage.SignInTermsAndConditionsTitle);
                    } else {
                        registrationSignInTermsAndConditionsTitle.setVisibility(View.GONE);
                    }
                }
                registrationSignInTermsAndConditionsMessage.setVisibility(View.VISIBLE);
                if (currentType.ShowTermsAndConditionsMessage) {
                    registrationSignInTermsAndConditionsMessage.setText(findTranslation(currentType.TermsAndConditionsMessage));
                } else {
                    if(currentConfigurationLanguage.SignInTermsAndConditionsMessage != null) {
                        registrationSignInTermsAndConditionsMessage.setText(currentConfigurationLanguage.SignInTermsAndConditionsMessage);
                    } else {
                        registrationSignInTermsAndConditionsMessage.setVisibility(View.GONE);
                    }
                }

                String termsAndConditionsText;
                // The terms text is HTML wrapped in a page that loads the app's message font from
                // the assets folder and sets a 26 px body size.
                String publicCss = "<!DOCTYPE html>" +
                        "<html lang=\"en\">" +
                        "<head>" +
                        "<style type=\"text/css\">" +
                        "    @font-face {" +
                        "        font-family: 'DefaultFont';" +
                        "        src: url('file:///android_asset/fonts/font_file_chalet_paris_nineteen_sixty.ttf');" +
                        "    }" +
                        "    " +
                        "    body {" +
                        "        font-size: 26px;" +
                        "    }" +
                        "    " +
                        "    h1, h2, h3, h4, h5, h6, p {" +
                        "        font-family: 'DefaultFont';" +
                        "        margin: 0;" +
                        "        padding: 0;" +
                        "    }" +
                        "</style>" +
                        "</head>" +
                        "<body>";
                // The translated terms are inserted as HTML without escaping, and a missing
                // translation gives an empty body.
                publicCss += findTranslation(currentType.TermsAndConditions.Text) + "</body></html>";
                termsAndConditionsText = publicCss;

                // Each render replaces any earlier WebView with a fresh one, which also resets the
                // scroll position.
                while(registrationSignInTermsAndConditionsTextContainer.getChildCount() > 0) {
                    registrationSignInTermsAndConditionsTextContainer.removeViewAt(0);
                }
                registrationSignInTermsAndConditionsText = new WebView(this);
                LinearLayout.LayoutParams paramsTermsAndConditionsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                registrationSignInTermsAndConditionsText.setLayoutParams(paramsTermsAndConditionsText);
                registrationSignInTermsAndConditionsTextContainer.addView(registrationSignInTermsAndConditionsText);
                registrationSignInTermsAndConditionsText.loadDataWithBaseURL("", termsAndConditionsText, "text/html", "utf-8", null);

                registrationSignInTermsAndConditionsConfirmDisabledMessage.setText("");
                registrationSignInTermsAndConditionsConfirmDisabledMessage.setVisibility(View.VISIBLE);
                // The disabled message starts empty and visible, and the delayed check below fills
                // it with the scroll hint or hides it.
                registrationSignInTermsAndConditionsConfirm.setVisibility(View.GONE);

                // The confirm button only appears once the text has been scrolled to the end
                Handler handler = new Handler();
                // This local Handler is created on the UI thread and shadows the background
                // handler field, so the delayed check runs on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked after 500 ms. getContentHeight is in CSS pixels, so it is
                        // multiplied by density before it is compared with the view's pixel
                        // height. Taller content installs the scroll listener; otherwise confirm
                        // appears at once.
                        if(registrationSignInTermsAndConditionsText.getContentHeight() * getResources().getDisplayMetrics().density - registrationSignInTermsAndConditionsText.getHeight() > 0) {
                            registrationSignInTermsAndConditionsConfirmDisabledMessage.setText(currentConfigurationLanguage.SignInTermsAndConditionsScrollDown);
                            registrationSignInTermsAndConditionsText.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // The bottom counts as reached within 10 px. For example,
                                    // content height 1200 at density 2 is 2400 px, so in a 1000 px
                                    // view confirm appears once scrollY reaches 2400 - 1000 - 10 =
                                    // 1390.
                                    if(scrollY >= registrationSignInTermsAndConditionsText.getContentHeight() * getResources().getDisplayMetrics().density - view.getHeight() - 10) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            registrationSignInTermsAndConditionsConfirmDisabledMessage.setVisibility(View.GONE);
                                            registrationSignInTermsAndConditionsConfirm.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    }
                                }
                            });
                        } else {
                            registrationSignInTermsAndConditionsConfirmDisabledMessage.setVisibility(View.GONE);
                            registrationSignInTermsAndConditionsConfirm.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);

                registrationSignInTermsAndConditionsConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepting stores the terms id, version and the current time on the
                        // visitor before moving on.
                        setTermsAndConditionsFields(currentType.TermsAndConditions.Id, currentType.TermsAndConditions.Version, new Date());
                        goToNextStep(true);
                    }
                });
            } break;
            case SignInOverview: {
                registrationSignInOverviewPhoto.setVisibility(currentVisitorPhoto != null ? View.VISIBLE : View.GONE);
                if(currentVisitorPhoto != null) {
                    registrationSignInOverviewPhoto.setImageBitmap(BitmapFactory.decodeFile(currentVisitorPhoto.DownloadUrl));
                }
                registrationSignInOverviewNameValueName.setText(currentVisitor.getName());
                registrationSignInOverviewNameValueExtra.setText(currentVisitor.getExtra());
                registrationSignInOverviewHost.setVisibility(currentVisitorHost != null ? View.VISIBLE : View.GONE);
                if(currentVisitorHost != null) {
                    registrationSignInOverviewHostValue.setText(currentVisitorHost.Name);
                }
                // Clearing this here means a reuse-badge choice from an earlier pass does not
                // survive going back to the overview.
                currentVisitorLoadedSkipBadgePrint = false;
            } break;
            case SignInReuseBadge: {
                // Asks whether to reuse the old badge. After 10 s the timer picks reuse, but only
                // if the visitor is still on this step.
                CountDownTimer countDownTimer = new CountDownTimer(countDownNormal.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignInReuseBadgeReuseOld.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeReuseOld + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        if (registrationStep == RegistrationStep.SignInReuseBadge) {
                            registrationSignInReuseBadgeReuseOld.performClick();
                        }
                    }
                };
                countDownTimer.start();
                registrationSignInReuseBadgeReuseOld.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeReuseOld);
                registrationSignInReuseBadgeReuseOld.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        // Keeping the old badge makes InsertProcessingTask stop after the insert,
                        // without creating or printing a badge.
                        currentVisitorLoadedSkipBadgePrint = true;
                        goToNextStep(true);
                    }
                });
                registrationSignInReuseBadgePrintNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        currentVisitorLoadedSkipBadgePrint = false;
                        goToNextStep(true);
                    }
                });
            } break;
            case SignInProcessing: {
                // Each entry restarts the insert chain from Init, so reaching this step again
                // after going back repeats every step.
                registrationSignInProcessingStep = InsertProcessingTaskSteps.Init;
                handler.post(new InsertProcessingTask());
            } break;
            case SignInProcessingCheckIn: {
                // Check-in of an existing visitor found by a scan; no new record is inserted.
                handler.post(new SignInProcessingTask());
            } break;
            case SignInDone: {
                // The done screen's content comes from the visitor type, falling back to language
                // defaults.
                registrationSignInDoneLogo.setVisibility(currentType.ShowDoneLogo ? View.VISIBLE : View.GONE);
                registrationSignInDoneLogoDefault.setVisibility(currentType.ShowDoneLogo ? View.GONE : View.VISIBLE);
                if(currentType.ShowDoneLogo) {
                    registrationSignInDoneLogo.setImageBitmap(BitmapFactory.decodeFile(currentType.DoneLogo.DownloadUrl));
                }
                registrationSignInDoneTitle.setVisibility(View.VISIBLE);
                if (currentType.ShowDoneTitle) {
                    registrationSignInDoneTitle.setText(findTranslation(currentType.DoneTitle));
                } else {
                    if(currentConfigurationLanguage.SignInDoneTitle != null) {
                        registrationSignInDoneTitle.setText(currentConfigurationLanguage.SignInDoneTitle);
                    } else {
                        registrationSignInDoneTitle.setVisibility(View.GONE);
                    }
                }
                registrationSignInDoneMessage.setVisibility(View.VISIBLE);
                if (currentType.ShowDoneMessage) {
                    registrationSignInDoneMessage.setText(findTranslation(currentType.DoneMessage));
                } else {
                    if(currentConfigurationLanguage.SignInDoneMessage != null) {
                        registrationSignInDoneMessage.setText(currentConfigurationLanguage.SignInDoneMessage);
                    } else {
                        registrationSignInDoneMessage.setVisibility(View.GONE);
                    }
                }

                // After 10 s the timer clicks OK, whose listener cancels the timer and returns to
                // Main.
                CountDownTimer countDownTimer = new CountDownTimer(countDownNormal.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignInDoneConfirm.setText(currentConfigurationLanguage.Ok + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        registrationSignInDoneConfirm.performClick();
                    }
                };
                countDownTimer.start();
                registrationSignInDoneConfirm.setText(currentConfigurationLanguage.Ok);
                registrationSignInDoneConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        goToNextStep(true);
                    }
                });
            } break;
            case SignOutSearchVisitor: {
                registrationSignOutSearchVisitorSearchingVisitor.setVisibility(View.GONE);
                registrationSignOutSearchVisitorVisitorAvailable.setVisibility(View.GONE);
                registrationSignOutSearchVisitorVisitorNotAvailable.setVisibility(View.GONE);
                registrationSignOutSearchVisitorPrevious.setVisibility(View.VISIBLE);
                registrationSignOutSearchVisitorNext.setVisibility(View.VISIBLE);

                // Same layout as the host step. With a visitor picked, Next is shown and the name
                // button clears the choice; without one, Next is invisible and the search box
                // appears.
                if(currentVisitorLoaded != null) {
                    registrationSignOutSearchVisitorNext.setText(currentConfigurationLanguage.Next);
                } else {
                    registrationSignOutSearchVisitorNext.setVisibility(View.INVISIBLE);
                }
                registrationSignOutSearchVisitorNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep(true);
                    }
                });
                if(currentVisitorLoaded != null) {
                    registrationSignOutSearchVisitorVisitorAvailable.setVisibility(View.VISIBLE);
                    registrationSignOutSearchVisitorVisitorAvailableDelete.setText(currentVisitorLoaded.Name);
                    registrationSignOutSearchVisitorVisitorAvailableDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentVisitorLoaded = null;
                            updateViewStep();
                        }
                    });
                } else {
                    registrationSignOutSearchVisitorVisitorNotAvailable.setVisibility(View.VISIBLE);
                    requestFocus(registrationSignOutSearchVisitorVisitorNotAvailableQuery);
                    registrationSignOutSearchVisitorVisitorNotAvailableQuery.setText("");
                    registrationSignOutSearchVisitorVisitorNotAvailableQuery.setHint(currentConfigurationLanguage.SignOutSearchVisitorQuery);
                    // Detached first, so repeated renders do not stack watchers and duplicate
                    // searches.
                    if (registrationSignOutSearchVisitorVisitorNotAvailableQueryWatcher != null) {
                        registrationSignOutSearchVisitorVisitorNotAvailableQuery.removeTextChangedListener(registrationSignOutSearchVisitorVisitorNotAvailableQueryWatcher);
                    }
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                            if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable != null) {
                                handler.removeCallbacks(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable);
                                registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable = null;
                            }
                            // Same 3-character minimum and 100 ms debounce as the host search,
                            // calling visitorsApi.FindByQuery. A null body or an exception shows
                            // the not-found text.
                            registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems = new ArrayList<VisitorViewDevice>();
                            if (s.length() >= 3) {
                                registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.Loading);
                                            }
                                        });
                                        try {
                                            Response<ArrayList<VisitorViewDevice>> queryResponse = visitorsApi.FindByQuery(s.toString()).execute();
                                            registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems = queryResponse.body();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter.clear();
                                                if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems != null && registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems.size() > 0) {
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setVisibility(View.VISIBLE);
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter.addAll(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems);
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable.setVisibility(View.GONE);
                                                } else {
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setVisibility(View.GONE);
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                                                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.SignOutSearchVisitorResultsNotFound);
                                                }
                                            }
                                        });
                                    }
                                };
                                handler.postDelayed(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable, 100);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter.clear();
                                        registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setVisibility(View.GONE);
                                        registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                                        registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.SignOutSearchVisitorQueryAtLeast3Characters);
                                    }
                                });
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    registrationSignOutSearchVisitorVisitorNotAvailableQuery.addTextChangedListener(registrationSignOutSearchVisitorVisitorNotAvailableQueryWatcher);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setVisibility(View.GONE);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems = new ArrayList<VisitorViewDevice>();
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter = new VisitorRegistrationSearchVisitorListAdapterResult(this, registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setAdapter(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The row tag is cast to VisitorViewDevice. The step becomes
                            // SignOutLoading without a re-render while the visitor's photo and
                            // sign-out logo download in the background.
                            currentVisitorLoaded = (VisitorViewDevice) view.getTag();
                            registrationStep = RegistrationStep.SignOutLoading;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        downloadVisitor();
                                        // A visitor who has already signed out goes straight to
                                        // the done screen instead of the overview.
                                        if(currentVisitorLoaded.SignedOutAt != null) {
                                            registrationStep = RegistrationStep.SignOutDone;
                                        } else {
                                            registrationStep = RegistrationStep.SignOutOverview;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateViewStep();
                                            }
                                        });
                                    } catch (final Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On any failure, including a download error, the
                                                // kiosk returns to Main with the general error.
                                                goToMainStep();
                                                showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText.setText("");
                }
            } break;
            case SignOutOverview: {
                // Shows the loaded visitor's photo, which downloadVisitor already saved locally,
                // along with the name, extra text and host.
                registrationSignOutOverviewPhoto.setVisibility(currentVisitorLoaded.Photo != null ? View.VISIBLE : View.GONE);
                if(currentVisitorLoaded.Photo != null) {
                    registrationSignOutOverviewPhoto.setImageBitmap(BitmapFactory.decodeFile(currentVisitorLoaded.Photo.DownloadUrl));
                }
                registrationSignOutOverviewNameValueName.setText(currentVisitorLoaded.getName());
                registrationSignOutOverviewNameValueExtra.setText(currentVisitorLoaded.getExtra());
                registrationSignOutOverviewHost.setVisibility(currentVisitorLoaded.Host != null ? View.VISIBLE : View.GONE);
                if(currentVisitorLoaded.Host != null) {
                    registrationSignOutOverviewHostValue.setText(currentVisitorLoaded.Host.Name);
                }

                // After 5 s the sign-out is confirmed automatically if the step has not changed.
                CountDownTimer countDownTimer = new CountDownTimer(countDownShort.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignOutOverviewNext.setText(currentConfigurationLanguage.SignOutOverviewNext + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        // The step check stops a timer left over from an earlier render from
                        // confirming after the visitor has moved on.
                        if (registrationStep == RegistrationStep.SignOutOverview) {
                            registrationSignOutOverviewNext.performClick();
                        }
                    }
                };
                countDownTimer.start();
                registrationSignOutOverviewNext.setText(currentConfigurationLanguage.SignOutOverviewNext);
                registrationSignOutOverviewNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons cancel the timer before changing step.
                        countDownTimer.cancel();
                        goToNextStep(true);
                    }
                });
                registrationSignOutOverviewPrevious.setText(currentConfigurationLanguage.Previous);
                registrationSignOutOverviewPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        goToPreviousStep(true);
                    }
                });
            } break;
            case SignOutProcessing: {
                // The sign-out call runs on the background handler.
                handler.post(new SignOutProcessingTask());
            } break;
            case SignOutDone: {
                // The sign-out screen's content comes from the loaded visitor's type, not from
                // currentType, and downloadVisitor already fetched the logo.
                registrationSignOutDoneLogo.setVisibility(currentVisitorLoaded.Type.ShowSignOutLogo ? View.VISIBLE : View.GONE);
                registrationSignOutDoneLogoDefault.setVisibility(currentVisitorLoaded.Type.ShowSignOutLogo ? View.GONE : View.VISIBLE);
                if(currentVisitorLoaded.Type.ShowSignOutLogo) {
                    registrationSignOutDoneLogo.setImageBitmap(BitmapFactory.decodeFile(currentVisitorLoaded.Type.SignOutLogo.DownloadUrl));
                }
                registrationSignOutDoneTitle.setVisibility(View.VISIBLE);
                if (currentVisitorLoaded.Type.ShowSignOutTitle) {
                    registrationSignOutDoneTitle.setText(findTranslation(currentVisitorLoaded.Type.SignOutTitle));
                } else {
                    if(currentConfigurationLanguage.SignOutDoneTitle != null) {
                        registrationSignOutDoneTitle.setText(currentConfigurationLanguage.SignOutDoneTitle);
                    } else {
                        registrationSignOutDoneTitle.setVisibility(View.GONE);
                    }
                }
                registrationSignOutDoneMessage.setVisibility(View.VISIBLE);
                if (currentVisitorLoaded.Type.ShowSignOutMessage) {
                    registrationSignOutDoneMessage.setText(findTranslation(currentVisitorLoaded.Type.SignOutMessage));
                } else {
                    if(currentConfigurationLanguage.SignOutDoneMessage != null) {
                        registrationSignOutDoneMessage.setText(currentConfigurationLanguage.SignOutDoneMessage);
                    } else {
                        registrationSignOutDoneMessage.setVisibility(View.GONE);
                    }
                }

                // As on the sign-in done screen, OK is clicked after 10 s and returns to Main.
                CountDownTimer countDownTimer = new CountDownTimer(countDownNormal.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignOutDoneConfirm.setText(currentConfigurationLanguage.Ok + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        registrationSignOutDoneConfirm.performClick();
                    }
                };
                countDownTimer.start();
                registrationSignOutDoneConfirm.setText(currentConfigurationLanguage.Ok);
                registrationSignOutDoneConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        goToNextStep(true);
                    }
                });
            } break;
            default: {
                // With the current steps only Main reaches this branch, so the log line and error
                // alert fire only for a step without its own case.
                if(registrationStep != RegistrationStep.Main) {
                    Log.d("brightbooking-methods", "Showing Main while registration step is not Main but " + registrationStep);
                    showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                }

                // The photos and badges folders are re-created on every return to Main, passing
                // cleanDirectory.
                FileUtils.createDirectories(new File(visitorRegistrationDirectoryPhotos), cleanDirectory);
                FileUtils.createDirectories(new File(visitorRegistrationDirectoryBadges), cleanDirectory);

                // Built once per render of Main and shared by all scan buttons.
                final Intent captureBarcodeIntent = createCaptureBarcodeIntent();
                View.OnClickListener signInOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile's sign-in mode decides the action. Both normal modes start a
                        // registration, and goToMainStepRegistration shows the mode choice for the
                        // combined mode. QR-on-badge opens the scanner directly.
                        switch (VisitorSignInMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignInMode)) {
                            case SignInNormal: {
                                goToMainStepRegistration();
                            }
                            break;
                            case QrCodeOnBadge: {
                                currentVisitorLoaded = null;
                                if(cameraAvailable) {
                                    startActivityForResult(captureBarcodeIntent, BARCODE_SIGN_IN);
                                } else {
                                    cameraNotFoundDialog.show();
                                }
                            }
                            break;
                            case SignInNormalAndQrCodeOnBadge: {
                                goToMainStepRegistration();
                            }
                            break;
                        }
                    }
                };
                View.OnClickListener signOutOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentVisitorLoaded = null;
                        // By name opens the search step, and by badge opens the scanner with
                        // BARCODE_SIGN_OUT. Any other mode value does nothing.
                        switch (VisitorSignOutMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignOutMode)) {
                            case ByName: {
                                goToMainStepSignOutByName();
                            }
                            break;
                            case ByBadge: {
                                goToMainStepSignOutByBadge(captureBarcodeIntent);
                            }
                            break;
                        }
                    }
                };
                // Both scan buttons clear currentVisitorLoaded first, because the lookup tasks
                // treat null as not found.
                View.OnClickListener beenHereBeforeOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentVisitorLoaded = null;
                        if(cameraAvailable) {
                            startActivityForResult(captureBarcodeIntent, BARCODE_BEEN_HERE_BEFORE);
                        } else {
                            cameraNotFoundDialog.show();
                        }
                    }
                };
                View.OnClickListener iHaveAQrCodeOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentVisitorLoaded = null;
                        if(cameraAvailable) {
                            startActivityForResult(captureBarcodeIntent, BARCODE_I_HAVE_A_QR_CODE);
                        } else {
                            cameraNotFoundDialog.show();
                        }
                    }
                };
                // The primary and secondary variants of each action share one listener, and only
                // one of each pair is visible.
                registrationMainButtonPrimarySignIn.setOnClickListener(signInOnClickListener);
                registrationMainButtonPrimarySignOut.setOnClickListener(signOutOnClickListener);
                registrationMainButtonPrimaryBeenHereBefore.setOnClickListener(beenHereBeforeOnClickListener);
                registrationMainButtonPrimaryIHaveAQRCode.setOnClickListener(iHaveAQrCodeOnClickListener);
                registrationMainButtonSecondarySignIn.setOnClickListener(signInOnClickListener);
                registrationMainButtonSecondarySignOut.setOnClickListener(signOutOnClickListener);
                registrationMainButtonSecondaryBeenHereBefore.setOnClickListener(beenHereBeforeOnClickListener);
                registrationMainButtonSecondaryIHaveAQRCode.setOnClickListener(iHaveAQrCodeOnClickListener);
            }
            break;
        }
    }

    /**
     * Builds the scanner intent with the chosen camera, QR-only mode, no result delay, the current
     * language's header and cancel texts, the theme colour and the 5-minute idle timeout.
     */
    private Intent createCaptureBarcodeIntent() {
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        intent.putExtra("CHARACTER_SET", "utf-8");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
        intent.putExtra("TEXT_HEADER", currentConfigurationLanguage.QrCodeShowBadge);
        intent.putExtra("TEXT_CANCEL", currentConfigurationLanguage.Cancel);
        intent.putExtra("THEME_COLOR", currentConfigurationThemeColor);
        intent.putExtra("INACTIVITY_TIMEOUT", inactivityResetToMainTimeOut);
        return intent;
    }

    /**
     * Focuses the view and opens the keyboard only if focus was granted; null is ignored.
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

    /**
     * Returns to the welcome screen. The abandoned visitor's state stays in place until the next
     * registration overwrites it.
     */
    private void goToMainStep() {
        registrationStep = RegistrationStep.Main;
        updateViewStep();
    }

    /**
     * A registration started from the main screen always begins in Clean mode.
     */
    private void goToMainStepRegistration() {
        goToMainStepRegistration(RegistrationMode.Clean);
    }

    /**
     * Starts a sign-in pass with a fresh visitor dated today, placed at the device's location and
     * signed in directly. The first step depends on the sign-in mode and the number of types. The
     * mode then decides what is copied from currentVisitorLoaded, which must be set for the two
     * Based modes.
     */
    private void goToMainStepRegistration(RegistrationMode mode) {
        registrationMode = mode;

        currentVisitor = new VisitorModify();

        // Visit date formatted as yyyy-MM-dd in the device's default time zone.
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        currentVisitor.VisitDate = simpleDateFormat.format(new Date());

        currentVisitor.LocationId = deviceHeartbeatResult.LocationId;

        currentVisitor.SignInDirectly = true;

        currentVisitor.QrCodeId = null;

        currentVisitorHost = null;

        currentVisitorPhoto = null;

        // Only a clean start in the combined mode shows the choice between normal sign-in and the
        // QR code on a badge.
        if (registrationMode == RegistrationMode.Clean && VisitorSignInMode.fromInteger(deviceHeartbeatResult.Profile.DisplayVisitorRegistrationSignInMode) == VisitorSignInMode.SignInNormalAndQrCodeOnBadge)
        {
            registrationStep = RegistrationStep.SignInMode;
        }
        else
        {
            // Pre-registrations skip type selection, because the caller already set currentType.
            // With exactly one type it is chosen automatically; otherwise the visitor picks one.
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

        // Reset so a badge kept by an earlier visitor does not carry over.
        currentVisitorLoadedSkipBadgePrint = false;
        switch(registrationMode)
        {
            case Clean:
                currentVisitorLoaded = null;
                break;
            case BasedOnVisitor:
                // The copied Values list is the loaded visitor's own list. Leaving the fields step
                // gives currentVisitor a new list, so editing does not change the loaded one.
                currentVisitor.Values = currentVisitorLoaded.Values;
                currentVisitor.QrCodeId = currentVisitorLoaded.QrCodeId;
                currentVisitor.StartTime = currentVisitorLoaded.StartTime;
                currentVisitor.EndTime = currentVisitorLoaded.EndTime;
                // Reusing the earlier photo sends the photo step straight to its result view.
                currentVisitorPhoto = currentVisitorLoaded.Photo;
                break;
            case BasedOnPreRegistration:
                currentVisitor.Values = currentVisitorLoaded.Values;
                currentVisitor.StartTime = currentVisitorLoaded.StartTime;
                currentVisitor.EndTime = currentVisitorLoaded.EndTime;

                currentVisitor.PreRegistrationPersonId = currentVisitorLoaded.PreRegistrationPersonId;

                // The host is copied whenever the type allows a host, or when no type is known
                // yet.
                if (currentType == null || currentType.HostEnabled == true)
                    currentVisitorHost = new VisitorHost(currentVisitorLoaded.Host);
                break;
            default:
                break;
        }

        updateViewStep();
    }

    /**
     * Opens the sign-out scanner when a camera exists; otherwise shows the camera dialog.
     */
    private void goToMainStepSignOutByBadge(Intent i) {
        if (cameraAvailable) {
            startActivityForResult(i, BARCODE_SIGN_OUT);
        } else {
            cameraNotFoundDialog.show();
        }
    }

    /**
     * A scanned visitor who has not signed in yet goes straight to the check-in call.
     */
    private void goToMainStepSignInByBadgeResult() {
        registrationStep = RegistrationStep.SignInProcessingCheckIn;
        updateViewStep();
    }

    /**
     * A visitor already signed out goes to the done screen; otherwise to the sign-out overview.
     */
    private void goToMainStepSignOutByBadgeResult() {
        if (currentVisitorLoaded.SignedOutAt != null)
            registrationStep = RegistrationStep.SignOutDone;
        else
            registrationStep = RegistrationStep.SignOutOverview;
        updateViewStep();
    }

    /**
     * The by-name sign-out starts with the visitor search.
     */
    private void goToMainStepSignOutByName() {
        registrationStep = RegistrationStep.SignOutSearchVisitor;
        updateViewStep();
    }

    /**
     * Moves one step back. When the step it lands on is disabled for the current type, it calls
     * itself with false, so only the outermost call re-renders. For example, from the overview
     * with terms skipped, photo off and host on, it lands on the host step. Steps without a case
     * keep their value and are re-rendered.
     */
    private void goToPreviousStep(Boolean doUpdateViewStep)
    {
        switch(registrationStep)
        {
            case SignInMode:
                goToMainStep();
                break;
            case SignInTypes:
                // Types goes back to the mode choice only in the combined sign-in mode; otherwise
                // it goes to Main.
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
                // With one type the types step was skipped, so the fields step goes back to Main.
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
                // Mirrors the forward choice made on the overview: the reuse-badge step is
                // returned to only when it was shown.
                if (registrationMode != RegistrationMode.BasedOnVisitor
                    || !currentType.BadgePrintEnabled
                    || deviceHeartbeatResult.VisitorConfigurationPrinter == null)
                    registrationStep = RegistrationStep.SignInOverview;
                else
                    registrationStep = RegistrationStep.SignInReuseBadge;
                break;
            case SignInProcessingCheckIn:
                // A failed check-in goes back to the mode choice.
                registrationStep = RegistrationStep.SignInMode;
                break;
            case SignOutSearchVisitor:
                goToMainStep();
                break;
            case SignOutOverview:
                // In by-name mode the overview goes back to the search; in every other mode it
                // goes to Main.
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

    /**
     * Moves one step forward. The fields step validates first and stays put on any error. Disabled
     * host, photo and terms steps are passed by calling itself with false, so one click can jump
     * several steps. For example, it goes from fields straight to the overview when host and photo
     * are off and the terms are skipped.
     */
    private void goToNextStep(Boolean doUpdateViewStep)
    {
        switch(registrationStep) {
            case SignInMode:
                // The mode choice goes to types, or straight to fields with the only type.
                if (currentConfiguration.Types.size() > 1) {
                    registrationStep = RegistrationStep.SignInTypes;
                }
                else {
                    currentType = currentConfiguration.Types.get(0);
                    registrationStep = RegistrationStep.SignInFields;
                }
                break;
            case SignInTypes:
                registrationStep = RegistrationStep.SignInFields;
                break;
            case SignInFields:
                // Values are rebuilt from the inputs on each attempt, so an earlier attempt leaves
                // nothing behind.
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

                        // The trimmed value is written back into the box, so stray spaces
                        // disappear on screen too.
                        String value = view.getText().toString().trim();
                        view.setText(value);

                        String validationErrorMessage = null;
                        // An empty required field fails. An empty optional e-mail field passes
                        // without the pattern check.
                        if (field.Required && value.equals("")) {
                            validationErrorMessage = currentConfigurationLanguage.ValidationFieldRequired;
                        } else if (field.Type == VisitorTypeFieldType.EmailAddress.getValue() && !value.equals("")) {
                            Matcher match = emailAddressPatternPattern.matcher(value);
                            if (!match.matches())
                                validationErrorMessage = currentConfigurationLanguage.ValidationFieldInvalidEmailAddress;
                        }
                        // Only the first failing field takes focus.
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
                            // Both translations carry the current culture and the field's label in
                            // that culture.
                            fieldValue.RelationTranslation = new VisitorFieldValueTranslation(currentLanguage, findTranslation(field.Translations));
                            fieldValue.SubmittedTranslation = new VisitorFieldValueTranslation(currentLanguage, findTranslation(field.Translations));
                            fieldValue.Value = value;
                            currentVisitor.Values.add(fieldValue);
                        } else {
                            anyInvalidFields = true;
                        }
                    }

                    // Returning here skips the re-render, so the typed values and error messages
                    // stay on screen.
                    if (anyInvalidFields)
                        return;
                }

                registrationStep = RegistrationStep.SignInSearchHost;

                // Without a chosen host the automatic lookup may run again, for example with a
                // corrected e-mail address.
                if (currentVisitorHost == null) {
                    currentVisitorHostFindQueried = false;
                }

                if (!currentType.HostEnabled)
                    goToNextStep(false);
                break;
            case SignInSearchHost:
                registrationStep = RegistrationStep.SignInPhoto;
                // Entering the photo step starts the capture countdown automatically.
                currentVisitorPhotoAutoTake = true;

                if (!currentType.PhotoEnabled)
                    goToNextStep(false);
                break;
            case SignInPhoto:
                registrationStep = RegistrationStep.SignInTermsAndConditions;
                // Leaving the photo step turns auto-take off, so coming back later shows the
                // manual buttons.
                currentVisitorPhotoAutoTake = false;

                if (skipTermsAndConditions())
                    goToNextStep(false);
                break;
            case SignInTermsAndConditions:
                registrationStep = RegistrationStep.SignInOverview;
                break;
            case SignInOverview:
                // The reuse-badge question is asked only for a returning visitor whose type prints
                // badges, on a device with a printer configuration.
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
                // goToMainStep renders Main itself, so the shared render at the end is skipped.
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

    /**
     * Decides whether the terms step is skipped. When the skip rests on an earlier approval of the
     * same terms, that approval's id, version and date are copied onto the new visitor.
     */
    private boolean skipTermsAndConditions() {
        boolean returnValue = skipTermsAndConditionsWrapped();

        // Nothing is copied when the type has no terms, so the visitor then carries none.
        if (returnValue && currentType.TermsAndConditionsEnabled && currentVisitorLoaded != null) {
            setTermsAndConditionsFields(currentType.TermsAndConditions.Id, currentType.TermsAndConditions.Version, currentVisitorLoaded.TermsAndConditionsApprovedAt);
        }

        return returnValue;
    }

    /**
     * Asks again unless the loaded visitor approved exactly this terms id and version. With a
     * match, AskAlways asks, AskAfterXDays skips until the day count has passed, and any other
     * mode skips.
     */
    private boolean skipTermsAndConditionsWrapped() {
        if (!currentType.TermsAndConditionsEnabled)
            return true;

        if (currentVisitorLoaded == null)
            return false;

        if (currentVisitorLoaded.TermsAndConditionsId == null || currentVisitorLoaded.TermsAndConditionsVersion == null)
            return false;

        if (!currentVisitorLoaded.TermsAndConditionsId.equals(currentType.TermsAndConditions.Id) || !currentVisitorLoaded.TermsAndConditionsVersion.equals(currentType.TermsAndConditions.Version))
            return false;

        switch (VisitorTermsAndConditionsDoNotAskAgainMode.fromInteger(currentType.TermsAndConditions.DoNotAskAgainMode)) {
            case AskAlways: {
                return false;
            }
            case AskAfterXDays: {
                // Without a day count the terms are asked.
                if (currentType.TermsAndConditions.AskAgainAfterXDaysAmount == null)
                    return false;

                // Approval time plus X calendar days in the default time zone. For example, an
                // approval at 10:00 with X = 30 skips the terms until 10:00 thirty days later and
                // asks from then on.
                Calendar approvalPlusDays = Calendar.getInstance();
                approvalPlusDays.setTime(currentVisitorLoaded.TermsAndConditionsApprovedAt);
                approvalPlusDays.add(Calendar.DATE, currentType.TermsAndConditions.AskAgainAfterXDaysAmount);

                Date now = new Date();

                return now.before(approvalPlusDays.getTime());
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Copies the approved terms id, version and time onto currentVisitor.
     */
    private void setTermsAndConditionsFields(UUID typeId, String typeVersion, Date approvedAt) {
        currentVisitor.TermsAndConditionsId = typeId;
        currentVisitor.TermsAndConditionsVersion = typeVersion;
        currentVisitor.TermsAndConditionsApprovedAt = approvedAt;
    }

    /**
     * Looks up the current culture; a missing entry gives an empty string rather than null.
     */
    public String findTranslation(HashMap<String, String> translations) {
        String translation = translations.get(currentLanguage);
        if (translation == null)
            translation = "";
        return translation;
    }

    /**
     * Returns the value's text when it belongs to this field, otherwise null. A value belongs when
     * the first argument, or any of the field's translations, equals the Value of its submitted or
     * relation translation. For example, field translations "Company" and "Bedrijf" match a value
     * whose SubmittedTranslation.Value is "Bedrijf", even while the label is "Company".
     */
    public String findTranslationForValue(String currentLanguage, HashMap<String, String> translations, VisitorFieldValue fieldValue) {
        // The parameter shadows the field of the same name, and the fields step passes the label
        // text here.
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

    /**
     * Accent-coloured background with white text and icons, in the title font.
     */
    public void styleButtonPrimary(Button button) {
        int backgroundColor = currentConfigurationThemeColor;
        int textColor  = getResources().getColor(android.R.color.white);
        int iconColor  = getResources().getColor(android.R.color.white);
        styleButton(button, R.drawable.background_button_primary, backgroundColor, textColor, iconColor);
        button.setTypeface(fontTitle);
    }

    /**
     * Neutral secondary colours with the message font.
     */
    public void styleButtonSecondary(Button button) {
        int backgroundColor = getResources().getColor(R.color.visitor_registration_button_secondary);
        int textColor = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        int iconColor  = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        styleButton(button, R.drawable.background_button_secondary, backgroundColor, textColor, iconColor);
        button.setTypeface(fontMessage);
    }

    /**
     * Secondary colours, but with the title font instead of the message font.
     */
    public void styleButtonSecondaryBold(Button button) {
        styleButtonSecondary(button);
        button.setTypeface(fontTitle);
    }

    /**
     * Keeps the background drawable's own colour and tints only the icons with the accent colour.
     */
    public void styleButtonListItem(Button button) {
        int textColor = getResources().getColor(R.color.visitor_registration_button_secondary_text);
        int iconColor = currentConfigurationThemeColor;
        styleButton(button, R.drawable.background_list_item, null, textColor, iconColor);
        button.setTypeface(fontMessage);
    }

    /**
     * Shared styling: a mutated copy of the background drawable, with the colour applied to its
     * layer tagged R.id.background, plus icon tints, 24 sp text and the text colour. A null colour
     * leaves that part unchanged.
     */
    public void styleButton(Button button, @DrawableRes int backgroundDrawableRes, @ColorInt Integer backgroundColor, @ColorInt Integer textColor, @ColorInt Integer iconColor) {
        LayerDrawable backgroundDrawable = (LayerDrawable)getResources().getDrawable(backgroundDrawableRes);
        // mutate() gives this button its own drawable state, so changing the colour does not
        // recolour other buttons that load the same resource.
        backgroundDrawable = (LayerDrawable)backgroundDrawable.mutate();

        // The resource must be a LayerDrawable with a GradientDrawable layer whose id is
        // R.id.background; any other shape fails these casts.
        GradientDrawable backgroundPartDrawable = (GradientDrawable)backgroundDrawable.findDrawableByLayerId(R.id.background);
        backgroundPartDrawable = (GradientDrawable)backgroundPartDrawable.mutate();

        if (backgroundColor != null)
            backgroundPartDrawable.setColor(backgroundColor);

        button.setBackground(backgroundDrawable);

        Drawable[] iconDrawables = button.getCompoundDrawables();
        // Empty compound slots are skipped. Each icon is tinted with SRC_ATOP, which recolours its
        // opaque pixels and keeps its shape.
        for (Drawable icon : iconDrawables) {
            if (icon == null) {
                continue;
            }
            icon = icon.mutate();
            if (iconColor != null)
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Set again so the button takes up the tinted icons.
        button.setCompoundDrawables(iconDrawables[0], iconDrawables[1], iconDrawables[2], iconDrawables[3]);

        // Every styled button ends up at the same 24 sp text size.
        button.setTextSize(24);

        if (textColor != null)
            button.setTextColor(textColor);
    }

    /**
     * Stores a media item as a local PNG and rewrites DownloadUrl to that file path; null items
     * are ignored. A file already present under the item's FileName is reused without downloading,
     * so each name is fetched once until its folder is cleared. Failures are logged and rethrown
     * to the caller.
     */
    public void downloadImage(String folderPath, MediaItemView mediaItemView) throws Exception {
        if (mediaItemView == null) {
            return;
        }

        File fileOutput = new File(folderPath, mediaItemView.FileName);
        if(!fileOutput.exists()) {
            try {
                Response<ResponseBody> mediaItemDownloadResponse = mediaItemsApi.DownloadFileAsync(mediaItemView.DownloadUrl).execute();
                Bitmap bmp;
                try (ResponseBody responseBody = mediaItemDownloadResponse.body()) {
                    // The image is decoded and re-encoded as PNG whatever format was served. A
                    // body that does not decode ends in an exception that is logged and rethrown.
                    bmp = BitmapFactory.decodeStream(responseBody.byteStream());
                }
                try (FileOutputStream streamOutput = new FileOutputStream(fileOutput)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, streamOutput);
                }
                bmp.recycle();
                Log.d("brightbooking-methods", "File " + mediaItemView.FileName + " downloaded to " + fileOutput);
            }
            catch (Exception ex) {
                Log.e("brightbooking-methods", "Failed to download " + mediaItemView.FileName + " (" + mediaItemView.DownloadUrl + ")", ex);
                throw ex;
            }
        }
        else {
            Log.d("brightbooking-methods", "File " + mediaItemView.FileName + " already available at " + fileOutput);
        }

        // From here on DownloadUrl is a local path, which BitmapFactory.decodeFile and the photo
        // upload read directly.
        mediaItemView.DownloadUrl = fileOutput.toString();
    }

    /**
     * Message dialog with an OK button and no automatic dismissal.
     */
    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, 0);
    }

    /**
     * Despite its name, the third argument is passed on as the auto-dismiss time in milliseconds,
     * and 0 disables dismissal.
     */
    public void showAlertDialog(String title, String message, Integer icon) {
        showAlertDialog(title, message, icon, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null);
    }

    /**
     * Runs on the background handler, first from onResume and then every 15 s. It toggles the
     * connection banner and sends an idle wizard back to Main. Main, SignInProcessing and
     * SignOutProcessing are exempt. Rescheduling in finally keeps the loop alive after an
     * exception.
     */
    private class UiTask implements Runnable {
        @Override
        public void run() {
            try {
                int redirectToMain = 0;

                int visibility = View.GONE;
                if (connectionTimedOut()) {
                    visibility = View.VISIBLE;
                }
                // The UI is touched only when the banner's visibility actually has to change.
                if (visibility != registrationConnection.getVisibility()) {
                    int connectionVisibility = visibility;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            registrationConnection.setVisibility(connectionVisibility);
                        }
                    });
                }


                if(registrationStep != RegistrationStep.Main
                        && registrationStep != RegistrationStep.SignInProcessing
                        && registrationStep != RegistrationStep.SignOutProcessing) {
                    Boolean alertDialogShowing = alertDialog != null && alertDialog.isShowing();

                    // For example, a last interaction 5 min 10 s ago with no dialog gives 310000
                    // ms, which exceeds 300000 ms, so the kiosk redirects. With a dialog open it
                    // waits until 15 minutes.
                    if(!alertDialogShowing
                            && new Date().getTime() - lastUserInteraction.getTime() > inactivityResetToMainTimeOut){
                        Log.d("brightbooking-methods", "UiTask RedirectToMain");
                        redirectToMain = 1;
                    }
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
                                // An open dialog is dismissed before returning to Main.
                                if(alertDialogShowing){
                                    alertDialog.dismiss();
                                }
                                goToMainStep();
                            }
                        });
                    }
                }
            } finally {
                handler.postDelayed(new UiTask(), inactivityResetToMainInterval);
            }
        }
    }

    /**
     * Shows the one tracked dialog, closing any previous one first. It cannot be cancelled by
     * tapping outside, and buttons appear only for non-null listeners, defaulting to OK and Cancel
     * texts. A timeout above 0 dismisses it later unless another dialog has replaced it by then.
     */
    public void showAlertDialog(String title, String message, Integer timeout, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // A fresh UUID marks this dialog. Pending dismissals from earlier calls compare against it and skip
        // dismissing a dialog they did not open.
        alertDialogUuid = UUID.randomUUID();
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
        // show() builds and displays the dialog, and the reference is kept for UiTask and later
        // calls.
        alertDialog = builder.show();
        if(timeout > 0){
            // Captured by reference, so the delayed != check is true only after a later call has
            // assigned a new UUID object.
            UUID currentDialogUuid = alertDialogUuid;
            // Each call posts to the main looper after `timeout` milliseconds, so it runs on the UI thread.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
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
     * Resolves a visitor code scanned from the main screen. A visitor not yet signed in is checked
     * in under their own type, or under the first type when theirs is gone. One signed in but not
     * out goes to sign-out. One already signed in and out starts a new registration based on that
     * visit.
     */
    private class BarcodeResultIHaveAQRCodeVisitorTask implements Runnable {

        private String qrCodeValue;

        public BarcodeResultIHaveAQRCodeVisitorTask(String qrCodeValue) {
            this.qrCodeValue = qrCodeValue;
        }

        @Override
        public void run() {
            try {
                Response<VisitorViewDevice> response = visitorsApi.GetByQrCodeId(qrCodeValue).execute();
                // Only a 200 response loads the visitor and downloads their images. Otherwise
                // currentVisitorLoaded keeps the null the caller set, which means not recognised.
                if (response.code() == 200) {
                    currentVisitorLoaded = response.body();
                    downloadVisitor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null here means the lookup did not return 200.
                        if(currentVisitorLoaded == null){
                            goToMainStep();
                            showAlertDialog(null, currentConfigurationLanguage.QrCodeNotRecognized);
                        }
                        else {
                            if(currentVisitorLoaded.SignedInAt == null){
                                currentType = null;
                                for (VisitorTypeViewDevice value : currentConfiguration.Types) {
                                    if(value.Id.equals(currentVisitorLoaded.TypeId)){
                                        currentType = value;
                                        break;
                                    }
                                }
                                // Fallback used when the visitor's type is no longer in the
                                // configuration.
                                if(currentType == null){
                                    currentType = currentConfiguration.Types.get(0);
                                }
                                goToMainStepSignInByBadgeResult();
                            }
                            else if(currentVisitorLoaded.SignedOutAt == null){
                                goToMainStepSignOutByBadgeResult();
                            }
                            else {
                                // Signed in and out before, so their values, QR code id, times and
                                // photo seed a new registration.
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
     * Resolves a code scanned from the mode-choice step or the QR-only sign-in. Unlike the
     * main-screen task, any visitor who has signed in before starts a new registration based on
     * that visit, whether or not they signed out.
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
                            // Never signed in: same type matching and fallback as the main-screen
                            // task, then check-in.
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
     * Resolves a code scanned for sign-out and shows the overview, or the done screen when the
     * visitor has already signed out.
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
                            // Any found visitor continues to sign-out, whatever their sign-in
                            // state.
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
     * Resolves a pre-registration code, picks its type or the first type, and starts a
     * registration prefilled from it.
     */
    private class BarcodeResultIHaveAQRCodePreRegistrationTask implements Runnable {

        private String qrCodeId;

        public BarcodeResultIHaveAQRCodePreRegistrationTask(String qrCodeId) {
            this.qrCodeId = qrCodeId;
        }

        @Override
        public void run() {
            try {
                // Uses the pre-registration API, not the visitor API, for the same kind of QR code
                // id.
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
                                currentType = currentConfiguration.Types.get(0);
                            }
                            // The pre-registration mode skips type selection and opens the fields
                            // step.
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
     * Downloads the loaded visitor's photo into the photos folder and, when the type shows a
     * sign-out logo, that logo into the configuration folder. Both DownloadUrls become local
     * paths.
     */
    private void downloadVisitor() throws Exception {
        downloadImage(visitorRegistrationDirectoryPhotos, currentVisitorLoaded.Photo);
        // The logo is fetched only when the done screen will show it.
        if(currentVisitorLoaded.Type.ShowSignOutLogo) {
            downloadImage(visitorRegistrationDirectoryConfiguration, currentVisitorLoaded.Type.SignOutLogo);
        }
    }

	/**
	 * Inserts the new visitor as a chain of tasks. Each run handles only
	 * registrationSignInProcessingStep, and next() advances the step and posts a fresh task. A
	 * failing upload, insert or badge step opens a retry dialog. A failure outside those steps
	 * shows the general error and goes back.
	 */
	private class InsertProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				switch (registrationSignInProcessingStep){
					case Init:
						// If type has not host enabled, make sure currentVisitorHost is null
						if(!currentType.HostEnabled){
							currentVisitorHost = null;
						}

						// If type has not photo enabled, make sure currentVisitorPhoto is null
						if(!currentType.PhotoEnabled){
							currentVisitorPhoto = null;
						}

						// Init always completes in one run and hands over to next().
						next();
						break;

					case UploadPhoto:
						try {
							File file = new File(currentVisitorPhoto.DownloadUrl);
							byte[] fileContent = FileUtils.fileToBytes(file);
							// The file is sent as Base64 text in an octet-stream body; flag 0 is
							// Base64.DEFAULT.
							RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), Base64.encodeToString(fileContent, 0));
							Response<MediaItemView> response = mediaItemsApi.UploadAsync(currentVisitorPhoto.FileName, currentVisitorPhoto.MimeType, false, requestBody).execute();
							// Any status other than 200 is an error, and the status and error body
							// go into the message the Info dialog shows.
							if(response.code() != 200){
								String errorBody = response.errorBody() != null ? response.errorBody().string() : "no error body";
								throw new Exception("Uploading photo failed with code " + response.code() + " (" + errorBody + ")");
							}
							// The uploaded media item's id links the photo to the visitor.
							currentVisitor.PhotoId = response.body().Id;
							next();
						} catch (Exception e) {
							error(e);
						}
						break;

					case InsertVisitor:
						try {
							if(currentVisitorHost != null){
								// The host is linked through its OldId.
								currentVisitor.HostId = currentVisitorHost.OldId;
							}

							Response<VisitorModify> response = visitorsApi.InsertAsync(currentVisitor).execute();
							// Only 201 counts as inserted. The server's copy replaces
							// currentVisitor so the badge steps can use its Id.
							if (response.code() == 201) {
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
							// The badge PDF and QR image are named after the new visitor's Id
							// inside the badges folder.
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
							// With an enabled printer, the PDF is printed when the device supports
							// the print library; otherwise a not-supported dialog opens. Either
							// way the chain continues. Without an enabled printer, the printer
							// dialog is shown and the chain stops here, leaving its OK button to
							// move on.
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

					// Done moves on to SignInDone on the UI thread.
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
				// Reached when Init, Done or next() throws; the steps with their own catch use
				// error() instead.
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
		 * Advances the step and posts the next task. With a photo, badge printing on and no kept
		 * badge, the order is Init, UploadPhoto, InsertVisitor, BadgeCreation, BadgePrinting,
		 * Done. Without a photo and with the old badge kept, it is Init, InsertVisitor, Done.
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
					// The badge steps run only when the type prints badges and the visitor did not
					// choose to keep the old badge.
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

			// Each step is a separate message, so other queued work such as UiTask can run between
			// steps.
			handler.post(new InsertProcessingTask());
		}

		/**
		 * Opens a blocking dialog for the failed step. Retry posts a task with the step unchanged,
		 * so only that step runs again. Abort jumps to Done, which still ends on the sign-in done
		 * screen. Info shows the stack trace with the same two choices.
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
							ab.setMessage(exceptionString)
									.setCancelable(false)
									.setNegativeButton(currentConfigurationLanguage.ErrorInsertAbort, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Abort from the trace dialog behaves like the main
											// Abort button.
											registrationSignInProcessingStep = InsertProcessingTaskSteps.Done;
											handler.post(new InsertProcessingTask());
										}
									})
									.setPositiveButton(currentConfigurationLanguage.ErrorInsertRetry, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Retry from the trace dialog repeats the failed step.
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

			// The message names the failing step; any other step leaves the message empty.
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

			// Built on the background thread but shown on the UI thread. It is stored as
			// alertDialog so UiTask applies the longer idle timeout while it is open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog = alertDialogBuilder.show();
				}
			});
		}
	}

	/**
	 * Checks in a visitor found by a scan, then shows SignInDone. On failure it shows the general
	 * error and returns to the mode choice.
	 */
	private class SignInProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				// A status outside 2xx is thrown, so it takes the previous-step path below as
				// well.
				if (!visitorsApi.SignInAsync(currentVisitorLoaded.Id).execute().isSuccessful()) {
					throw new Exception("Signing in the visitor failed");
				}

				// Success moves from the check-in step to SignInDone.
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

	/**
	 * Signs out the loaded visitor, then shows SignOutDone. On failure it returns to the overview,
	 * whose 5 s timer then confirms again on its own unless the visitor leaves.
	 */
	private class SignOutProcessingTask implements Runnable {
		@Override
		public void run() {
			try {
				// As with sign-in, only a successful status moves forward. Any other status or an
				// exception moves back.
				if (!visitorsApi.SignOutAsync(currentVisitorLoaded.Id).execute().isSuccessful()) {
					throw new Exception("Signing out the visitor failed");
				}

				// Success moves to SignOutDone.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToNextStep(true);
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();

				// The general error shows, and the overview re-renders with a fresh timer.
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

	/**
	 * Applies a new configuration from the heartbeat. It resets the language, shows the loading
	 * screen and downloads the welcome logo and every type's images into the configuration folder.
	 * It then runs updateView and returns to Main. Any failure restarts the app at StartActivity
	 * instead.
	 */
	private class DownloadHeartbeatResources implements Runnable {
		@Override
		public void run() {
			try {
				// Create directories for resources
				FileUtils.createDirectories(new File(visitorRegistrationDirectoryConfiguration), cleanDirectory);

				// Assign VisitorConfiguration
				currentConfiguration = deviceHeartbeatResult.VisitorConfiguration;
				// Reset so updateView picks the first supported language of the new configuration.
				currentLanguage = null;

				// The loading screen shows while the downloads run on this background thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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

					// The badge background is fetched only for types that have a badge print
					// layout.
					if(type.BadgePrintBadge != null) {
						downloadImage(visitorRegistrationDirectoryConfiguration, type.BadgePrintBadge.BackgroundImage);
					}
				}
			}
			catch(Exception e) {
				Log.d("brightbooking-tasks", "Downloading resources went wrong. Restarting StartActivity with delay.");
				e.printStackTrace();

				// Sets the application's pending-exception flag before redirecting, and the return
				// skips the UI update.
				MainApplication.UNCAUGHT_EXCEPTION_PENDING = true;
				ContextUtils.redirect(getApplicationContext(), StartActivity.class);
				return;
			}

			// Request UI update
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView();

					// The reload notice appears only when the flag is set and closes itself after
					// 3 s.
					if (showConfigurationUpdated) {
						showAlertDialog(null, currentConfigurationLanguage.ConfigurationUpdated, alertDialogAutomaticDismissTime);
					}

					// Outside portrait a warning also appears. After a reload notice it waits 3000
					// + 500 = 3500 ms, so the notice has closed first.
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						if (showConfigurationUpdated) {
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

					// Later reloads will show the notice.
					showConfigurationUpdated = true;
					// Any step in progress is abandoned when a configuration arrives.
					goToMainStep();
				}
			});
		}
	}
}
