package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionDeviceCommands;
import com.elrino.brightbooking.display.api.IApiDefinitionMediaItems;
import com.elrino.brightbooking.display.api.IApiDefinitionSpaces;
import com.elrino.brightbooking.display.api.IApiDefinitionUsers;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitorPreRegistrations;
import com.elrino.brightbooking.display.api.IApiDefinitionVisitors;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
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
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    FrameLayout linearLayoutRootParent;
    LinearLayout linearLayoutRoot;
    LinearLayout registrationConnection;
    LinearLayout registrationLanguages;
    LinearLayout registrationMain;
    LinearLayout registrationMainButtonPrimarySignInBlock;
    LinearLayout registrationMainButtonPrimarySignOutBlock;
    LinearLayout registrationMainButtonPrimaryBeenHereBeforeBlock;
    LinearLayout registrationMainButtonPrimaryIHaveAQRCodeBlock;
    LinearLayout registrationMainButtonSecondarySignInBlock;
    LinearLayout registrationMainButtonSecondarySignOutBlock;
    LinearLayout registrationMainButtonSecondaryBeenHereBeforeBlock;
    LinearLayout registrationMainButtonSecondaryIHaveAQRCodeBlock;
    LinearLayout registrationSignInLoading;
    LinearLayout registrationSignInMode;
    LinearLayout registrationSignInFields;
    LinearLayout registrationSignInFieldsFields;
    LinearLayout.LayoutParams registrationSignInFieldsButtonsLayoutParams;
    LinearLayout registrationSignInSearchHost;
    LinearLayout registrationSignInSearchHostHostAvailable;
    LinearLayout registrationSignInPhoto;
    LinearLayout registrationSignInPhotoResult;
    LinearLayout registrationSignInPhotoResultNotAvailable;
    LinearLayout registrationSignInOverview;
    LinearLayout registrationSignInOverviewHost;
    LinearLayout registrationSignInReuseBadge;
    LinearLayout registrationSignInDone;
    LinearLayout registrationSignInProcessing;
    LinearLayout registrationProcessing;
    ImageView registrationMainWelcomeLogo;
    TextView registrationMainWelcomeLogoDefault;
    TextView registrationMainWelcomeTitle;
    TextView registrationMainWelcomeMessage;
    Button registrationMainButtonPrimarySignIn;
    Button registrationMainButtonPrimarySignOut;
    Button registrationMainButtonPrimaryBeenHereBefore;
    Button registrationMainButtonPrimaryIHaveAQRCode;
    Button registrationMainButtonSecondarySignIn;
    Button registrationMainButtonSecondarySignOut;
    Button registrationMainButtonSecondaryBeenHereBefore;
    Button registrationMainButtonSecondaryIHaveAQRCode;
    TextView registrationSignInLoadingText;
    TextView registrationSignInModeTitle;
    TextView registrationSignInModeMessage;
    Button registrationSignInModeSignInQrCodeOnBadge;
    Button registrationSignInModeSignInNormal;
    Button registrationSignInModePrevious;
    TextView registrationSignInFieldsTitle;
    TextView registrationSignInFieldsMessage;
    LinearLayout registrationSignInFieldsButtons;
    Button registrationSignInFieldsPrevious;
    Button registrationSignInFieldsNext;
    Button registrationSignInSearchHostNext;
    TextView registrationSignInPhotoTitle;
    TextView registrationSignInPhotoMessage;
    CameraView registrationSignInPhotoCameraView;
    VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame;
    ImageView registrationSignInPhotoResultPhoto;
    Button registrationSignInPhotoResultDelete;
    Button registrationSignInPhotoResultRetake;
    TextView registrationSignInPhotoResultNotAvailableCountDown;
    Button registrationSignInPhotoResultNotAvailableTake;
    Button registrationSignInPhotoPrevious;
    Button registrationSignInPhotoNext;
    TextView registrationSignInOverviewTitle;
    TextView registrationSignInOverviewMessage;
    ImageView registrationSignInOverviewPhoto;
    TextView registrationSignInOverviewNameTitle;
    TextView registrationSignInOverviewNameValueName;
    TextView registrationSignInOverviewNameValueExtra;
    TextView registrationSignInOverviewHostValue;
    TextView registrationSignInOverviewHostTitle;
    Button registrationSignInOverviewPrevious;
    Button registrationSignInOverviewNext;
    TextView registrationSignInReuseBadgeTitle;
    TextView registrationSignInReuseBadgeMessage;
    Button registrationSignInReuseBadgeReuseOld;
    Button registrationSignInReuseBadgePrintNew;
    ImageView registrationSignInDoneLogo;
    TextView registrationSignInDoneLogoDefault;
    TextView registrationSignInDoneTitle;
    TextView registrationSignInDoneMessage;
    Button registrationSignInDoneConfirm;
    TextView registrationSignInProcessingText;
    Button registrationProcessingSettings;

    IApiDefinitionDeviceCommands deviceCommandsApi;
    IApiDefinitionMediaItems mediaItemsApi;

    Typeface fontMessage;
    Typeface fontTitle;

    PhotoConfiguration registrationSignInPhotoConfiguration;

    Boolean currentVisitorPhotoAutoTake;

    InputMethodManager inputMethodManager;

    HandlerThread handlerThread;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_view_visitor_registration);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        super.heartbeatIntervalShort();

        this.timerConnectionInterval = TimeUnit.MINUTES.toMillis(5L);
        this.timerConnectionLastSuccessfulTimeout = this.timerConnectionInterval * 3;

        ContextUtils.inDebug(this);
        visitorsApi = retrofit.create(IApiDefinitionVisitors.class);
        visitorPreRegistrationsApi = retrofit.create(IApiDefinitionVisitorPreRegistrations.class);
        deviceCommandsApi = retrofit.create(IApiDefinitionDeviceCommands.class);
        spacesApi = retrofit.create(IApiDefinitionSpaces.class);
        usersApi = retrofit.create(IApiDefinitionUsers.class);
        mediaItemsApi = retrofit.create(IApiDefinitionMediaItems.class);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handlerThread = new HandlerThread("ViewVisitorRegistrationHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Create storage.
        visitorRegistrationDirectory = FileUtils.getStorageDirectoryPath(this) + "/visitor-registration/";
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

        if(this.cameraAvailable) {
            View registrationSignInPhotoCamera = getLayoutInflater().inflate(R.layout.activity_view_visitor_registration_camera, null);

            this.linearLayoutRootParent.addView(registrationSignInPhotoCamera, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.registrationSignInPhotoCameraView = (CameraView) this.findViewById(R.id.registrationSignInPhotoCameraView);
            // Request the camera permission only when a picture is taken.
            this.registrationSignInPhotoCameraView.setPermissions(2);
            this.registrationSignInPhotoCameraView.setFacing(this.cameraFacing);
            this.registrationSignInPhotoCameraView.addCameraKitListener(new CameraKitEventListener() {
                @Override
                public void onEvent(CameraKitEvent cameraKitEvent) {

                }

                @Override
                public void onError(CameraKitError cameraKitError) {

                }

                @Override
                public void onImage(CameraKitImage cameraKitImage) {
                    FileOutputStream fileOutputStream = null;
                    Bitmap bitmap = null;
                    Bitmap bitmapCropped = null;
                    Bitmap bitmapRescaled = null;
                    Bitmap bitmapCircled = null;
                    Bitmap bitmapFlipped = null;
                    try {
                        fileOutputStream = new FileOutputStream(currentVisitorPhoto.DownloadUrl);
                        bitmap = cameraKitImage.getBitmap();
                        float x = bitmap.getWidth() / 2;
                        float y = bitmap.getHeight() / 2;
                        float offset = (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth()) * registrationSignInPhotoConfiguration.Offset / 2;
                        int size = (int) (offset * 2);
                        bitmapCropped = Bitmap.createBitmap(bitmap,
                                (int) (x - offset),
                                (int) (y - offset),
                                size,
                                size);
                        int scaleSize = registrationSignInPhotoConfiguration.Size;
                        if(bitmap.getWidth() < scaleSize) {
                            scaleSize = bitmap.getWidth();
                        }
                        bitmapRescaled = Bitmap.createScaledBitmap(bitmapCropped, scaleSize, scaleSize, false);
                        bitmapFlipped = createFlippedBitmap(bitmapRescaled, false, false);
                        bitmapCircled = Bitmap.createBitmap(bitmapFlipped.getWidth(), bitmapFlipped.getHeight(), Bitmap.Config.ARGB_8888);
                        bitmapCircled.setHasAlpha(true);
                        Canvas canvas = new Canvas();
                        canvas.setBitmap(bitmapCircled);
                        Rect rect = new Rect(0, 0, bitmapFlipped.getWidth(), bitmapFlipped.getHeight());
                        RectF rectF = new RectF(rect);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.RED);
                        if(registrationSignInPhotoConfiguration.Circular) {
                            canvas.drawRoundRect(rectF, bitmapFlipped.getWidth() * 0.5f, bitmapFlipped.getWidth() * 0.5f, paint);
                        } else {
                            canvas.drawRect(rectF, paint);
                        }
                        Paint paintMask = new Paint();
                        paintMask.setAntiAlias(true);
                        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmapFlipped, rect, rect, paintMask);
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
        this.registrationProcessingSettings.setOnClickListener(view -> settingsListener.showSettings(null));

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

        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondarySignIn);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondarySignOut);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondaryBeenHereBefore);
        this.buttonsSecondaryBold.add(this.registrationMainButtonSecondaryIHaveAQRCode);
    }

}
