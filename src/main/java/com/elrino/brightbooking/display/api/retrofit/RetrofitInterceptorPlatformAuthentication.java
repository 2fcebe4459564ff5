package com.elrino.brightbooking.display.api.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionBase;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.common.Token;
import com.elrino.brightbooking.display.common.TokenRefresh;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptorPlatformAuthentication implements Interceptor {

    public static RetrofitInterceptorPlatformAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorPlatformAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorPlatformAuthentication _instance;

    private RetrofitInterceptorPlatformAuthentication() {
    }

    public static Token getToken(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(context.getString(R.string.shared_preferences_token), "");
        if (value == null || value.equals("")) {
            return null;
        }
        return StringUtils.fromJson(value, Token.class);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        final Context context = MainApplication.getInstanceContext();
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        builder.header("Accept", "application/json");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Token token = getToken(context);
        // only if the original request asks for an auth header and the device
        // is currently active, send the authorization header with the token
        if (originalRequest.header("Authorization") != null && (token != null)) {
            builder.header("Authorization", String.format("Bearer %s", token.AccessToken));
        }

        builder.header("RefreshTokenSubject", "Device " + MainApplication.RefreshTokenSubject);

        Request r = builder.build();

        Response response = null;
        int tryAmount = RetrofitWrapper.TRY_AMOUNT;

        boolean noRetry = r.url().toString().contains("/api/devices/activation-code") ||
                r.url().toString().endsWith("/deactivate") ||
                r.url().toString().endsWith("/entry/available");

        if (noRetry) {
            tryAmount = 1;
        }

        for (int tryCounter = 0; tryCounter < tryAmount; tryCounter++) {

            Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", " + (tryCounter == 0 ? "first" : (tryCounter == 1 ? "second" : "third")) + " try)");

            try {
                if (response != null) {
                    response.close();
                    response = null;
                }
                response = chain.proceed(r);

                // Disable retry when token is invalid
                if (r.url().toString().endsWith("/token"))
                {
                    if (response.code() == 400) {
                        tryAmount = 1;
                    }
                }

                if (response.code() == 401 && token != null) {
                    // need to refresh token

                    // if this is for a deactivation request, there is no need for refreshing a token
                    if (r.url().toString().endsWith("/deactivate")) {
                        Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", no token refresh because of deactivation)");
                        return response;
                    }

                    synchronized (_instance) {

                        Token actualToken = getToken(MainApplication.getInstanceContext());
                        if (actualToken == null) {
                            return response;
                        }

                        // if the stored token is the same as the one currently known, request a new one using refresh token
                        // otherwise if the current token is already different from the known one,
                        // the refresh token has already been renewed and can be used for the (original) request
                        if (actualToken.AccessToken.equals(token.AccessToken)) {
                            TokenRefresh tokenRefresh = new TokenRefresh();
                            tokenRefresh.RefreshToken = token.RefreshToken;

                            try {
                                retrofit2.Response<Token> t = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor().create(IApiDefinitionBase.class).GetTokenWithRefreshToken(
                                        true,
                                        tokenRefresh.RefreshToken,
                                        tokenRefresh.GrantType,
                                        tokenRefresh.ClientId,
                                        tokenRefresh.ClientSecret).execute();
                                if (t != null && t.code() == 200) {
                                    // update token in the preferences
                                    Token storeToken = t.body();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String storeTokenJson = StringUtils.toJson(storeToken);
                                    editor.putString(context.getString(R.string.shared_preferences_token), storeTokenJson).commit();

                                    // now do the (original) request with the renewed token
                                    builder.header("Authorization", String.format("Bearer %s", storeToken.AccessToken));
                                } else {
                                    // 400 returned with header OwinContextRefreshTokenRevoked
                                    if (t != null && t.code() == 400 && t.headers().get("OwinContextRefreshTokenRevoked") != null) {

                                        Log.d("brightbooking-request", "requesting " + r.url() + " returned a revoked response, so going to deactivate the device now");

                                        // clear the activation values in the SharedPreferences,
                                        // so the device is considered deactivated by this app
                                        prefs.edit()
                                                .putString(context.getString(R.string.shared_preferences_activation_code), "")
                                                .putString(context.getString(R.string.shared_preferences_token), "")
                                                .putString(context.getString(R.string.shared_preferences_display_heartbeat_result), "")
                                                .putString(context.getString(R.string.shared_preferences_web_api_url), "")
                                                .putString(context.getString(R.string.shared_preferences_web_app_url), "")
                                                .commit();

                                        // go to the startup
                                        ContextUtils.redirect(context, StartActivity.class);
                                    }

                                    // refreshing failed, so return the unauthorized response
                                    return response;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return response;
                            }
                        } else {
                            builder.header("Authorization", String.format("Bearer %s", actualToken.AccessToken));
                        }
                    }

                    r = builder.build();
                    response.close();
                    Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", after refreshing token)");
                    return chain.proceed(r);
                }

                if (!RetrofitWrapper.isErrorResponseCode(response.code())) {
                    // when the response is a success, return it now
                    Log.d("brightbooking-request", "requesting " + r.url() + " successful: " + response.code());
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (tryCounter >= (tryAmount - 1)) {
                    Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", try count reached with exception)");
                    // when this is the last try, throw it
                    throw ex;
                }
            }

            Log.d("brightbooking-request", "requesting " + r.url() + " failed: " + ((response != null) ? response.code() : "no response code"));
            if (tryCounter >= (tryAmount - 1)) {
                // when this is the last try, return it
                try {
                    // wait 0.5 seconds
                    TimeUnit.MILLISECONDS.sleep(500);
                    if (tryAmount > 1) {
                        Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", try count reached)");
                    }
                    // wait 0.5 seconds
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (Exception ignore) {
                }
                break;
            }

            try {
                // wait 0.5 seconds
                TimeUnit.MILLISECONDS.sleep(500);
                Log.d("brightbooking-request", "requesting " + r.url() + " (" + r.method() + ", retry delayed)");
                // wait 0.5 seconds
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (Exception ignore) {}
        }

        return response;
    }
}
