package com.elrino.brightbooking.display.activities.views.visitorRegistration;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.common.ApiListNoPagingResponse;
import com.elrino.brightbooking.display.common.BookingUser;
import com.elrino.brightbooking.display.common.GetUsersAPIInputData;
import com.elrino.brightbooking.display.common.GetUsersAPIResponseData;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorFieldValue;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorSignInMode;
import com.elrino.brightbooking.display.common.VisitorSignOutMode;
import com.elrino.brightbooking.display.common.VisitorTypeField;
import com.elrino.brightbooking.display.common.VisitorTypeFieldType;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewDevice;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Kiosk screen for visitor sign-in and sign-out. The whole flow is a single activity, whose
 * sections are switched by registrationStep.
 */
public class ViewVisitorRegistrationActivity extends ViewBaseActivity {

    /**
     * These are startActivityForResult request codes for the barcode scanner and must stay
     * distinct from each other.
     */
    public static int BARCODE_BEEN_HERE_BEFORE = 1;
    public static int BARCODE_I_HAVE_A_QR_CODE = 4;
    public static int BARCODE_SIGN_IN = 2;
    AlertDialog cameraNotFoundDialog;
    int currentConfigurationThemeColor;
    Boolean currentVisitorPhotoAutoTake;
    Typeface fontMessage;
    Handler handler;
    LinearLayout registrationLanguages;
    LinearLayout registrationMain;
    Button registrationMainButtonPrimaryBeenHereBefore;
    Button registrationMainButtonPrimaryIHaveAQRCode;
    Button registrationMainButtonPrimarySignIn;
    Button registrationMainButtonPrimarySignOut;
    Button registrationMainButtonSecondaryBeenHereBefore;
    Button registrationMainButtonSecondaryIHaveAQRCode;
    Button registrationMainButtonSecondarySignIn;
    Button registrationMainButtonSecondarySignOut;
    LinearLayout registrationProcessing;
    LinearLayout registrationSignInDone;
    Button registrationSignInDoneConfirm;
    ImageView registrationSignInDoneLogo;
    TextView registrationSignInDoneLogoDefault;
    TextView registrationSignInDoneMessage;
    TextView registrationSignInDoneTitle;
    LinearLayout registrationSignInFields;
    LinearLayout registrationSignInFieldsFields;
    Button registrationSignInFieldsNext;
    LinearLayout registrationSignInLoading;
    LinearLayout registrationSignInMode;
    Button registrationSignInModeSignInNormal;
    Button registrationSignInModeSignInQrCodeOnBadge;
    LinearLayout registrationSignInOverview;
    LinearLayout registrationSignInOverviewHost;
    TextView registrationSignInOverviewHostValue;
    TextView registrationSignInOverviewNameValueExtra;
    TextView registrationSignInOverviewNameValueName;
    ImageView registrationSignInOverviewPhoto;
    LinearLayout registrationSignInPhoto;
    CameraView registrationSignInPhotoCameraView;
    VisitorRegistrationPhotoViewport registrationSignInPhotoCameraViewFrame;
    PhotoConfiguration registrationSignInPhotoConfiguration;
    Button registrationSignInPhotoNext;
    Button registrationSignInPhotoPrevious;
    LinearLayout registrationSignInPhotoResult;
    Button registrationSignInPhotoResultDelete;
    LinearLayout registrationSignInPhotoResultNotAvailable;
    TextView registrationSignInPhotoResultNotAvailableCountDown;
    Button registrationSignInPhotoResultNotAvailableTake;
    ImageView registrationSignInPhotoResultPhoto;
    Button registrationSignInPhotoResultRetake;
    LinearLayout registrationSignInProcessing;
    InsertProcessingTaskSteps registrationSignInProcessingStep;
    LinearLayout registrationSignInReuseBadge;
    Button registrationSignInReuseBadgePrintNew;
    Button registrationSignInReuseBadgeReuseOld;
    LinearLayout registrationSignInSearchHost;
    LinearLayout registrationSignInSearchHostHostAvailable;
    Button registrationSignInSearchHostHostAvailableDelete;
    LinearLayout registrationSignInSearchHostHostNotAvailable;
    EditText registrationSignInSearchHostHostNotAvailableQuery;
    ListView registrationSignInSearchHostHostNotAvailableQueryResultList;
    VisitorRegistrationSearchHostListAdapterResult registrationSignInSearchHostHostNotAvailableQueryResultListAdapter;
    List<VisitorHost> registrationSignInSearchHostHostNotAvailableQueryResultListItems;
    ScrollView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable;
    TextView registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText;
    Runnable registrationSignInSearchHostHostNotAvailableQueryResultRunnable;
    Button registrationSignInSearchHostNext;
    Button registrationSignInSearchHostPrevious;
    LinearLayout registrationSignInSearchHostSearchingHost;
    Runnable registrationSignInSearchHostSearchingHostRunnable;
    LinearLayout registrationSignInTermsAndConditions;
    Button registrationSignInTermsAndConditionsConfirm;
    TextView registrationSignInTermsAndConditionsConfirmDisabledMessage;
    ImageView registrationSignInTermsAndConditionsHeader;
    TextView registrationSignInTermsAndConditionsMessage;
    WebView registrationSignInTermsAndConditionsText;
    LinearLayout registrationSignInTermsAndConditionsTextContainer;
    TextView registrationSignInTermsAndConditionsTitle;
    LinearLayout registrationSignInTypes;
    LinearLayout registrationSignInTypesBlocks;
    TextView registrationSignInTypesWelcomeBack;
    LinearLayout registrationSignOutDone;
    Button registrationSignOutDoneConfirm;
    ImageView registrationSignOutDoneLogo;
    TextView registrationSignOutDoneLogoDefault;

    /**
     * Shows the layout of the current registration step and wires up its controls.
     */
    private void updateViewStep() {

        // The keyboard is closed on every step change, because a step without a focused field
        // would otherwise keep it open.
        ContextUtils.hideKeyboard(this);

        // Each step shows exactly one section and hides the rest with GONE. The language bar
        // belongs to Main, and both processing steps share one layout.
        registrationLanguages.setVisibility(registrationStep == RegistrationStep.Main ? View.VISIBLE : View.GONE);
        registrationProcessing.setVisibility(registrationStep == RegistrationStep.Loading ? View.VISIBLE : View.GONE);
        registrationMain.setVisibility(registrationStep == RegistrationStep.Main ? View.VISIBLE : View.GONE);
        registrationSignInLoading.setVisibility(registrationStep == RegistrationStep.SignInLoading ? View.VISIBLE : View.GONE);
        registrationSignInMode.setVisibility(registrationStep == RegistrationStep.SignInMode ? View.VISIBLE : View.GONE);
        registrationSignInTypes.setVisibility(registrationStep == RegistrationStep.SignInTypes ? View.VISIBLE : View.GONE);
        registrationSignInFields.setVisibility(registrationStep == RegistrationStep.SignInFields ? View.VISIBLE : View.GONE);
        registrationSignInSearchHost.setVisibility(registrationStep == RegistrationStep.SignInSearchHost ? View.VISIBLE : View.GONE);
        registrationSignInPhoto.setVisibility(registrationStep == RegistrationStep.SignInPhoto ? View.VISIBLE : View.GONE);
        if(cameraAvailable) {
            registrationSignInPhotoCameraView.setVisibility(View.INVISIBLE);
            registrationSignInPhotoCameraViewFrame.setVisibility(View.INVISIBLE);
            // The camera keeps running on the steps around the photo step (fields, host search,
            // photo, overview) and is stopped on every other step. The isStarted checks keep start
            // and stop from being called twice. Preview and frame are hidden here on every pass,
            // and only the SignInPhoto case makes them visible again.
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
            case Loading: case SignInLoading: case SignOutLoading: {

            } break;
            case SignInMode: {
                // The intent is built once here so the click listener can capture it as an
                // effectively final local.
                Intent captureBarcodeIntent = createCaptureBarcodeIntent();
                registrationSignInModeSignInQrCodeOnBadge.setText(currentConfigurationLanguage.SignInModeSignInQrCodeOnBadge);
                registrationSignInModeSignInQrCodeOnBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The previously loaded visitor is cleared before scanning so a stale
                        // visitor cannot carry into the new sign-in.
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

                // The type buttons are rebuilt on each render. Removing the old ones keeps them
                // from piling up when the step is shown again.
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
                            // The chosen type is stored before advancing, because later steps read
                            // their fields and options from currentType.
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
                    styleButtonPrimary(button);
                }
            } break;
            case SignInFields: {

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
                    // The field definition is stored as the tag so each EditText can be matched
                    // back to its VisitorTypeField.
                    editText.setTag(visitorTypeField);
                    // A required field gets " *" after its label. For example, a required "Name"
                    // shows the hint "Name *".
                    editText.setHint(visitorTypeField.Required ? label + " *" : label);
                    editText.setHintTextColor(getResources().getColor(R.color.visitor_registration_shadow));
                    editText.setText("");
                    editText.setTextColor(getResources().getColor(R.color.visitor_registration_button_secondary_text));
                    editText.setTypeface(fontMessage);
                    editText.setTextSize(24);
                    // Disabling long click keeps the text selection and paste menu from opening on
                    // the kiosk.
                    editText.setLongClickable(false);
                    // These listeners count every key press and text change as user interaction.
                    editText.setOnKeyListener(lastUserInteractionEditTextOnKeyListener);
                    editText.addTextChangedListener(lastUserInteractionEditTextTextChangedListener);

                    int inputType;
                    switch (VisitorTypeFieldType.fromInteger(visitorTypeField.Type)) {
                        case Name: {
                            // The VISIBLE_PASSWORD variation here, and in the default branch,
                            // keeps the keyboard from offering suggestions, while still showing
                            // the typed characters.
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
                            // License plates are capped at 40 characters.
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

                    // Values from the current visitor prefill the field. The loop does not break,
                    // so when several values match, the last one wins.
                    if(currentVisitor.Values != null) {
                        for(VisitorFieldValue visitorFieldValue : currentVisitor.Values) {
                            String translation = findTranslationForValue(label, visitorTypeField.Translations, visitorFieldValue);
                            if(translation != null) {
                                editText.setText(translation);
                            }
                        }
                    }

                    // This check runs after the prefill, so focus goes to the first field still
                    // empty. firstEditTextEmpty stays null when every field is prefilled.
                    if(firstEditTextEmpty == null && editText.getText().toString().equals("")) {
                        firstEditTextEmpty = editText;
                    }

                    registrationSignInFieldsFields.addView(editText);

                    // Every field adds two children in a fixed order: the EditText, then a hidden
                    // message TextView in the theme color. Child indexes therefore alternate
                    // between input and message.
                    TextView messageText = new TextView(this);
                    messageText.setLayoutParams(paramsMessage);
                    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                    messageText.setVisibility(View.GONE);
                    messageText.setTextColor(currentConfigurationThemeColor);
                    messageText.setTypeface(fontMessage, Typeface.BOLD);
                    messageText.setTextSize(20);
                    registrationSignInFieldsFields.addView(messageText);

                }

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

                // Next is labelled Next when a host is chosen and Skip when the type allows
                // skipping. Otherwise it is INVISIBLE, which keeps its layout space.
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
                if(currentVisitorHost != null) {
                    registrationSignInSearchHostHostAvailable.setVisibility(View.VISIBLE);
                    registrationSignInSearchHostHostAvailableDelete.setText(currentVisitorHost.Name);
                    registrationSignInSearchHostHostAvailableDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the host and re-rendering shows the search again. Because
                            // currentVisitorHostFindQueried is already true, this is the manual
                            // box, not a new automatic lookup.
                            currentVisitorHost = null;
                            updateViewStep();
                        }
                    });
                } else {
                    // With automatic search turned off, the step acts as if the lookup had already
                    // run. It goes straight to manual search.
                    if (!currentType.HostAutomaticSearch) {
                        currentVisitorHostFindQueried = true;
                    }
                    // The attendee address is the first visitor value whose type is EmailAddress.
                    // A missing or empty address also leads to manual search.
                    String attendeeEmailAddress = null;
                    if (!currentVisitorHostFindQueried) {
                        for (VisitorFieldValue visitorFieldValue : currentVisitor.Values) {
                            if (visitorFieldValue.Type == VisitorTypeFieldType.EmailAddress.getValue()) {
                                attendeeEmailAddress = visitorFieldValue.Value;
                                break;
                            }
                        }
                    }
                    if (currentVisitorHostFindQueried || attendeeEmailAddress == null || attendeeEmailAddress.equals("")) {
                        registrationSignInSearchHostHostNotAvailable.setVisibility(View.VISIBLE);
                        requestFocus(registrationSignInSearchHostHostNotAvailableQuery);
                        registrationSignInSearchHostHostNotAvailableQuery.setText("");
                        registrationSignInSearchHostHostNotAvailableQuery.setHint(currentConfigurationLanguage.SignInSearchHostQuery);
                        registrationSignInSearchHostHostNotAvailableQuery.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                                // Each keystroke cancels the search still waiting in the handler.
                                // Only the query typed last, after a 100 ms pause, reaches the
                                // server.
                                if (registrationSignInSearchHostHostNotAvailableQueryResultRunnable != null) {
                                    handler.removeCallbacks(registrationSignInSearchHostHostNotAvailableQueryResultRunnable);
                                    registrationSignInSearchHostHostNotAvailableQueryResultRunnable = null;
                                }
                                registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                                // Queries shorter than 3 characters never call the API. The result
                                // area instead shows the "at least 3 characters" message.
                                if (s.length() >= 3) {
                                    registrationSignInSearchHostHostNotAvailableQueryResultRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // View updates are wrapped in runOnUiThread so they
                                            // run on the UI thread whatever looper the field
                                            // handler uses. The blocking execute() call runs on
                                            // the handler's thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText(currentConfigurationLanguage.Loading);
                                                }
                                            });
                                            try {
                                                Call<ApiListNoPagingResponse<GetUsersAPIResponseData>> callFindUsersApi;

                                                GetUsersAPIInputData getUsersAPIInputData = new GetUsersAPIInputData(s.toString());
                                                // The role filter is attached only when the visitor
                                                // type asks for it. Otherwise users in all roles can
                                                // match.
                                                if(currentType.HostAutomaticSearchFilterByRoles) {
                                                    getUsersAPIInputData.RoleIds = currentType.HostAutomaticSearchFilterByRoleIds;
                                                }
                                                callFindUsersApi = usersApi.FindUsersV2Async(getUsersAPIInputData);

                                                Response<ApiListNoPagingResponse<GetUsersAPIResponseData>> usersResponse = callFindUsersApi.execute();
                                                // The list is replaced before it is filled. If the
                                                // call or the body throws, the exception is printed
                                                // and whatever the list holds is shown; an empty
                                                // list produces the "not found" message.
                                                registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                                                for(GetUsersAPIResponseData getUsersAPIResponseData : usersResponse.body().data) {
                                                    registrationSignInSearchHostHostNotAvailableQueryResultListItems.add(new VisitorHost(getUsersAPIResponseData));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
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
                        });
                        // A new adapter is bound on each render, over a fresh empty list.
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setVisibility(View.GONE);
                        registrationSignInSearchHostHostNotAvailableQueryResultListItems = new ArrayList<VisitorHost>();
                        registrationSignInSearchHostHostNotAvailableQueryResultListAdapter = new VisitorRegistrationSearchHostListAdapterResult(this, registrationSignInSearchHostHostNotAvailableQueryResultListItems);
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setAdapter(registrationSignInSearchHostHostNotAvailableQueryResultListAdapter);
                        registrationSignInSearchHostHostNotAvailableQueryResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The row view's tag must hold the VisitorHost for that row.
                                // Re-rendering the step then shows it as the chosen host.
                                currentVisitorHost = (VisitorHost) view.getTag();
                                updateViewStep();
                            }
                        });
                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                        registrationSignInSearchHostHostNotAvailableQueryResultNotAvailableText.setText("");
                    } else {
                        // The flag is set before the lookup is posted. The updateViewStep that
                        // follows the lookup therefore never starts a second lookup: if no host
                        // was found, that pass falls through to the manual search box.
                        currentVisitorHostFindQueried = true;
                        registrationSignInSearchHostSearchingHost.setVisibility(View.VISIBLE);
                        // Both navigation buttons are hidden while the automatic lookup runs. The
                        // re-render after the lookup makes them visible again.
                        registrationSignInSearchHostPrevious.setVisibility(View.INVISIBLE);
                        registrationSignInSearchHostNext.setVisibility(View.INVISIBLE);
                        final String finalAttendeeEmailAddress = attendeeEmailAddress;
                        registrationSignInSearchHostSearchingHostRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Response<BookingUser> findUserResponse = spacesApi.FindAttendeeBookingHostAsync(finalAttendeeEmailAddress).execute();
                                    // If execute() or the VisitorHost construction throws, the
                                    // exception is printed and currentVisitorHost keeps its null
                                    // value. The re-render below then shows the manual search.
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
                // The type's circular setting and the fixed offset and size are passed to the
                // viewport frame.
                registrationSignInPhotoConfiguration = new PhotoConfiguration();
                registrationSignInPhotoConfiguration.Circular = currentType.PhotoCircular;
                registrationSignInPhotoConfiguration.Offset = 0.9f;
                registrationSignInPhotoConfiguration.Size = 256;

                if(cameraAvailable) {
                    registrationSignInPhotoCameraViewFrame.setConfiguration(registrationSignInPhotoConfiguration);
                    // The live preview and its frame are shown only while no photo has been taken.
                    registrationSignInPhotoCameraView.setVisibility(currentVisitorPhoto == null ? View.VISIBLE : View.INVISIBLE);
                    registrationSignInPhotoCameraViewFrame.setVisibility(currentVisitorPhoto == null ? View.VISIBLE : View.INVISIBLE);
                }
                registrationSignInPhotoResult.setVisibility(currentVisitorPhoto != null ? View.VISIBLE : View.GONE);
                registrationSignInPhotoResultNotAvailable.setVisibility(currentVisitorPhoto != null ? View.GONE : View.VISIBLE);
                registrationSignInPhotoResultNotAvailableCountDown.setVisibility(View.GONE);
                registrationSignInPhotoResultNotAvailableTake.setVisibility(View.GONE);
                registrationSignInPhotoPrevious.setVisibility(View.VISIBLE);
                registrationSignInPhotoNext.setVisibility(View.VISIBLE);
                if (currentVisitorPhoto != null) {
                    // Once a photo exists, auto-take is turned off. After Delete, the step shows
                    // the manual take and skip choice instead of starting a new countdown; Retake
                    // turns it back on.
                    currentVisitorPhotoAutoTake = false;
                    registrationSignInPhotoResultPhoto.setImageBitmap(BitmapFactory.decodeFile(currentVisitorPhoto.DownloadUrl));
                    // Delete leaves the visitor without a photo, so it is offered only when the
                    // type allows skipping the photo.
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
                        if(currentVisitorPhotoAutoTake) {
                            // The photo record and its local path are created before the countdown
                            // starts. The path is visitorRegistrationDirectoryPhotos followed by a
                            // random UUID and ".png". currentVisitorPhoto is therefore non-null
                            // while the capture is still pending.
                            currentVisitorPhoto = new MediaItemView();
                            currentVisitorPhoto.FileName = UUID.randomUUID().toString() + ".png";
                            currentVisitorPhoto.MimeType = "image/png";
                            currentVisitorPhoto.DownloadUrl = visitorRegistrationDirectoryPhotos + currentVisitorPhoto.FileName;
                            // Navigation is hidden during the countdown so the step cannot be left
                            // while a capture is due.
                            registrationSignInPhotoPrevious.setVisibility(View.GONE);
                            registrationSignInPhotoNext.setVisibility(View.GONE);
                            registrationSignInPhotoResultNotAvailableCountDown.setVisibility(View.VISIBLE);
                            CountDownTimer countDownTimer = new CountDownTimer(countDownPhoto.intValue(), 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The shown number is the whole seconds left plus one, so the
                                    // display never reaches 0 before onFinish. For example, 2950
                                    // ms shows 3 and 999 ms shows 1.
                                    registrationSignInPhotoResultNotAvailableCountDown.setText(Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                                }

                                @Override
                                public void onFinish() {
                                    registrationSignInPhotoResultNotAvailableCountDown.setText(currentConfigurationLanguage.SignInPhotoTaking);
                                    registrationSignInPhotoCameraView.captureImage();
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // Without auto-take, a type that allows skipping offers a Take button,
                            // and Next acts as Skip. Otherwise Next becomes the take button and
                            // the step cannot be passed without a photo.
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
                        // Without a camera, Next always skips, whatever PhotoAllowSkip says, and
                        // the camera-not-found dialog is shown.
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
                registrationSignInTermsAndConditionsHeader.setVisibility(currentType.ShowTermsAndConditionsHeader ? View.VISIBLE : View.GONE);
                if(currentType.ShowTermsAndConditionsHeader) {
                    registrationSignInTermsAndConditionsHeader.setImageBitmap(BitmapFactory.decodeFile(currentType.TermsAndConditionsHeader.DownloadUrl));
                }
                registrationSignInTermsAndConditionsTitle.setVisibility(View.VISIBLE);
                // The title uses the type's translation when its Show flag is set. Otherwise it
                // falls back to the language default, and is hidden when that is null. The message
                // and the done and sign-out texts below follow the same rule.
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
                // The agreement text is wrapped in a page that loads the bundled font from the app
                // assets, sets a 26px body size and removes paragraph and heading margins. The
                // translated text goes into the body as HTML.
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
                publicCss += findTranslation(currentType.TermsAndConditions.Text) + "</body></html>";
                termsAndConditionsText = publicCss;

                // The old WebView is removed and a new one is created on each render. The field
                // then always refers to the WebView on screen, which the delayed scroll check
                // reads.
                while(registrationSignInTermsAndConditionsTextContainer.getChildCount() > 0) {
                    registrationSignInTermsAndConditionsTextContainer.removeViewAt(0);
                }
                registrationSignInTermsAndConditionsText = new WebView(this);
                LinearLayout.LayoutParams paramsTermsAndConditionsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                registrationSignInTermsAndConditionsText.setLayoutParams(paramsTermsAndConditionsText);
                registrationSignInTermsAndConditionsTextContainer.addView(registrationSignInTermsAndConditionsText);
                registrationSignInTermsAndConditionsText.loadDataWithBaseURL("", termsAndConditionsText, "text/html", "utf-8", null);

                // The confirm button starts hidden and is revealed by the delayed check below.
                registrationSignInTermsAndConditionsConfirmDisabledMessage.setText("");
                registrationSignInTermsAndConditionsConfirmDisabledMessage.setVisibility(View.VISIBLE);
                registrationSignInTermsAndConditionsConfirm.setVisibility(View.GONE);

                // The confirm button only appears once the text has been scrolled to the end
                Handler handler = new Handler();
                // The 500 ms delay gives the WebView time to load and lay out the HTML before its
                // content height is compared with its own height. This local handler shadows the
                // field and is bound to the looper of the thread running this method.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the content is taller than the view, the confirm button stays hidden
                        // until the user scrolls near the bottom. Otherwise everything is already
                        // visible and the button is shown at once.
                        if(registrationSignInTermsAndConditionsText.getContentHeight() - registrationSignInTermsAndConditionsText.getHeight() > 0) {
                            registrationSignInTermsAndConditionsConfirmDisabledMessage.setText(currentConfigurationLanguage.SignInTermsAndConditionsScrollDown);
                            registrationSignInTermsAndConditionsText.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // The scroll counts as reaching the end within 10 pixels of
                                    // the bottom. For example, with a content height of 2000 and a
                                    // view height of 800, the confirm button appears once scrollY
                                    // is 1190 or more.
                                    if(scrollY >= registrationSignInTermsAndConditionsText.getContentHeight() - view.getHeight() - 10) {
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
                        // The accepted terms id, version and the time of acceptance are recorded
                        // before advancing.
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
                // Each visit to the overview resets badge reuse to false, so a new badge is the
                // default unless the reuse step sets it again.
                currentVisitorLoadedSkipBadgePrint = false;
            } break;
            case SignInReuseBadge: {
                // The countdown clicks "reuse old badge" when it runs out. Both buttons cancel the
                // timer first, so a pending expiry cannot advance the step a second time.
                CountDownTimer countDownTimer = new CountDownTimer(countDownNormal.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignInReuseBadgeReuseOld.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeReuseOld + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        registrationSignInReuseBadgeReuseOld.performClick();
                    }
                };
                countDownTimer.start();
                registrationSignInReuseBadgeReuseOld.setText(currentConfigurationLanguage.BeenHereBeforeReprintBadgeReuseOld);
                registrationSignInReuseBadgeReuseOld.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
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
                // The insert task always starts at its Init step, including on a retry.
                registrationSignInProcessingStep = InsertProcessingTaskSteps.Init;
                handler.post(new InsertProcessingTask());
            } break;
            case SignInProcessingCheckIn: {
                handler.post(new SignInProcessingTask());
            } break;
            case SignInDone: {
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

                // The done screen confirms itself after countDownNormal milliseconds. Confirm
                // cancels the timer so the step advances only once.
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

                // Next is INVISIBLE until a visitor has been chosen, so sign-out cannot continue
                // without one.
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
                    registrationSignOutSearchVisitorVisitorNotAvailableQuery.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                            if (registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable != null) {
                                handler.removeCallbacks(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable);
                                registrationSignOutSearchVisitorVisitorNotAvailableQueryResultRunnable = null;
                            }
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
                    });
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setVisibility(View.GONE);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems = new ArrayList<VisitorViewDevice>();
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter = new VisitorRegistrationSearchVisitorListAdapterResult(this, registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListItems);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setAdapter(registrationSignOutSearchVisitorVisitorNotAvailableQueryResultListAdapter);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The chosen visitor comes from the row's tag. The step is set to
                            // SignOutLoading before the download, but the screen is only redrawn
                            // once the result is known.
                            currentVisitorLoaded = (VisitorViewDevice) view.getTag();
                            registrationStep = RegistrationStep.SignOutLoading;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        downloadVisitor();
                                        // A visitor who is already signed out goes straight to
                                        // SignOutDone. Otherwise the overview is shown.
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
                                        // Any failure in the download or the branch returns to the
                                        // main screen with the general error message.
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
                            });
                        }
                    });
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailable.setVisibility(View.VISIBLE);
                    registrationSignOutSearchVisitorVisitorNotAvailableQueryResultNotAvailableText.setText("");
                }
            } break;
            case SignOutOverview: {
                // This step expects currentVisitorLoaded to be set, as the search step above does
                // before choosing this step.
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

                // The overview uses the short countdown and then clicks Next on its own. Both
                // buttons cancel the timer before moving.
                CountDownTimer countDownTimer = new CountDownTimer(countDownShort.intValue(), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        registrationSignOutOverviewNext.setText(currentConfigurationLanguage.SignOutOverviewNext + " (" + Integer.toString((int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)+ ")");
                    }

                    @Override
                    public void onFinish() {
                        registrationSignOutOverviewNext.performClick();
                    }
                };
                countDownTimer.start();
                registrationSignOutOverviewNext.setText(currentConfigurationLanguage.SignOutOverviewNext);
                registrationSignOutOverviewNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                handler.post(new SignOutProcessingTask());
            } break;
            case SignOutDone: {
                // The sign-out done screen reads its logo and texts from the loaded visitor's
                // type, not from currentType.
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
                // Main and any step without its own case end up here. A step other than Main is
                // logged and reported, and the main screen is still wired.
                if(registrationStep != RegistrationStep.Main) {
                    Log.d("brightbooking-methods", "Showing Main while registration step is not Main but " + registrationStep);
                    showAlertDialog(null, currentConfigurationLanguage.ErrorGeneral);
                }

                // The photo and badge directories are set up, with the cleanDirectory flag, each
                // time the main screen is shown.
                FileUtils.createDirectories(new File(visitorRegistrationDirectoryPhotos), cleanDirectory);
                FileUtils.createDirectories(new File(visitorRegistrationDirectoryBadges), cleanDirectory);

                final Intent captureBarcodeIntent = createCaptureBarcodeIntent();
                View.OnClickListener signInOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile's sign-in mode chooses the action. Both normal modes open
                        // the registration flow, QrCodeOnBadge opens the scanner, and any other
                        // value does nothing.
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
                        // The previously loaded visitor is cleared so a new sign-out starts
                        // without one.
                        currentVisitorLoaded = null;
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
                // Primary and secondary buttons share the same listeners, so both variants act the
                // same.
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

}
