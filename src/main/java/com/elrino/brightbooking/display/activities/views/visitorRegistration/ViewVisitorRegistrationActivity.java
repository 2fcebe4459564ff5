package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionDeviceCommands;
import com.elrino.brightbooking.display.api.IApiDefinitionMediaItems;
import com.elrino.brightbooking.display.api.IApiDefinitionSpaces;
import com.elrino.brightbooking.display.api.IApiDefinitionUsers;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitorPreRegistrations;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitors;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorModify;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.elrino.brightbooking.display.special.signalr.SignalRManager;
import com.wonderkiln.camerakit.CameraView;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    /**
     * Each step has an explicit id grouped in bands: 1 for the main screen, 10 to 21 for sign-in,
     * 50 to 54 for sign-out and 100 for loading. Because the bands leave gaps, the ids differ from
     * ordinal(). Use getValue when a number is needed, and give a new step a free id inside its
     * band.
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
        /**
         * The stored id is what getValue returns. It is independent of the declaration order.
         */
        RegistrationStep(int value) {
            id = value;
        }
        public int getValue() { return id ; }
    }

    public enum RegistrationMode {
        Clean,
        BasedOnVisitor,
        BasedOnPreRegistration,
    }

    /**
     * Circular is a Boolean wrapper and stays null until assigned, while Size and Offset default
     * to 0.
     */
    public class PhotoConfiguration {
        public Boolean Circular;
        public int Size;
        public float Offset;
    }

    /**
     * The two prefixes must stay different so a scanned code matches at most one of them.
     */
    public static String qrCodePrefixVisitor = "v=";
    public static String qrCodePrefixVisitorPreRegistration = "p=";

    /**
     * Four different values. Keep them unique so each value names exactly one action.
     */
    public static int BARCODE_BEEN_HERE_BEFORE = 1;
    public static int BARCODE_SIGN_IN = 2;
    public static int BARCODE_SIGN_OUT = 3;
    public static int BARCODE_I_HAVE_A_QR_CODE = 4;

    SignalRManager signalRManager;
    IApiDefinitionDeviceCommands deviceCommandsApi;
    IApiDefinitionVisitors visitorsApi;
    IApiDefinitionUsers usersApi;
    IApiDefinitionSpaces spacesApi;
    IApiDefinitionMediaItems mediaItemsApi;
    IApiDefinitionVisitorPreRegistrations visitorPreRegistrationsApi;

    LinearLayout linearLayoutRoot;
    FrameLayout linearLayoutRootParent;

    RegistrationStep registrationStep;
    RegistrationMode registrationMode;

    VisitorConfigurationViewDevice currentConfiguration;
    VisitorConfigurationViewDeviceLanguage currentConfigurationLanguage;
    VisitorTypeViewDevice currentType;
    VisitorModify currentVisitor;
    VisitorViewDevice currentVisitorLoaded;
    Boolean currentVisitorLoadedSkipBadgePrint;
    VisitorHost currentVisitorHost;
    Boolean currentVisitorHostFindQueried;
    MediaItemView currentVisitorPhoto;

    Typeface fontTitle;
    Typeface fontMessage;

    VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame;
    CameraView registrationSignInPhotoCameraView;

    int[] cameraFacingPreferenceOrder;
    Integer cameraId;
    Integer cameraFacing;
    Boolean cameraAvailable;

    Handler handler;
    HandlerThread handlerThread;
    LinearLayout registrationView;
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
    LinearLayout.LayoutParams registrationSignInFieldsButtonsLayoutParams;
    TextView registrationSignInFieldsTitle;
    TextView registrationSignInFieldsMessage;
    LinearLayout registrationSignInSearchHost;
    LinearLayout registrationSignInSearchHostSearchingHost;
    TextView registrationSignInSearchHostSearchingHostMessage;
    Runnable registrationSignInSearchHostSearchingHostRunnable;
    LinearLayout registrationSignInSearchHostHostAvailable;
    Button registrationSignInSearchHostHostAvailableDelete;
    LinearLayout registrationSignInSearchHostHostNotAvailable;
    EditText registrationSignInSearchHostHostNotAvailableQuery;
    ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;
    TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;
    List<VisitorHost> registrationSignInSearchHostHostNotAvailableQueryResultListItems;
    ListView registrationSignInSearchHostHostNotAvailableQueryResultList;
    VisitorRegistrationSearchHostListAdapterResult registrationSignInSearchHostHostNotAvailableQueryResultListAdapter;
    Runnable registrationSignInSearchHostHostNotAvailableQueryResultRunnable;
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
    Button registrationSignOutSearchVisitorPrevious;
    TextView registrationSignOutSearchVisitorTitle;
    TextView registrationSignOutSearchVisitorMessage;
    Button registrationSignOutSearchVisitorNext;
    Button registrationProcessingSettings;

    public boolean cleanDirectory = true;

    String visitorRegistrationDirectory;
    String visitorRegistrationDirectoryPhotos;
    String visitorRegistrationDirectoryBadges;
    String visitorRegistrationDirectoryConfiguration;

    /**
     * These are milliseconds. The 5-minute timeout is 300000, the 15-minute dialog timeout is
     * 900000 (three times as long), and the 15-second interval is 15000.
     */
    Long inactivityResetToMainTimeOut = TimeUnit.MINUTES.toMillis(5);
    Long inactivityResetToMainTimeOutDialog = TimeUnit.MINUTES.toMillis(15);
    Long inactivityResetToMainInterval = TimeUnit.SECONDS.toMillis(15);
    /**
     * Read as milliseconds like the values above: 3000 is 3 seconds, 5000 is 5 seconds and 10000
     * is 10 seconds.
     */
    Integer alertDialogAutomaticDismissTime = 3000;
    Integer countDownPhoto = 3000;
    Integer countDownShort = 5000;
    Integer countDownNormal = 10000;

    int currentConfigurationThemeColor;

    String currentLanguage;

    AlertDialog printerNotConfiguredDialog;

    AlertDialog alertDialog;
    UUID alertDialogUuid;

    Boolean currentVisitorPhotoAutoTake;
    Boolean showConfigurationUpdated = false;

    List<Button> buttonsPrimary;
    List<Button> buttonsSecondary;
    List<Button> buttonsSecondaryBold;

    /**
     * Boolean fields are wrapper types that default to null, so the flags are set to false here
     * and unboxing them yields false instead of throwing a NullPointerException. The screen starts
     * in Loading with a Clean mode and no configuration, type, visitor, host or photo selected.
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

        // Facing values listed in order of preference. The camera id and facing start as null and
        // availability as false.
        cameraFacingPreferenceOrder = new int[]{1, 0, 2};
        cameraId = null;
        cameraFacing = null;
        cameraAvailable = false;

        buttonsPrimary = new ArrayList<>();
        buttonsSecondary = new ArrayList<>();
        buttonsSecondaryBold = new ArrayList<>();
    }

    /**
     * Ids run 0 to 5 in the listed order, so a higher value is always a later step. fromInteger
     * turns such a number back into a step.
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
         * Inverse of getValue for 1 to 5. Every other number, including 0, negatives and anything
         * above 5, returns Init instead of throwing, so an unknown value always yields a usable
         * step.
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
}
