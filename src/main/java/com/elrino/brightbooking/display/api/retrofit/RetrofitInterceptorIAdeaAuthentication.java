package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import com.elrino.brightbooking.display.device.iadea.IAdeaToken;
import com.elrino.brightbooking.display.device.iadea.IApiDefinitionDeviceIAdea;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fills the Authorization header that the IAdea API methods declare with a bearer token from the
 * device's Login (/v2/oauth2/token). The token is kept and fetched again when the device answers
 * 401.
 */
public class RetrofitInterceptorIAdeaAuthentication implements Interceptor {

    public static RetrofitInterceptorIAdeaAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorIAdeaAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorIAdeaAuthentication _instance;

    private RetrofitInterceptorIAdeaAuthentication() {
    }

    private String USERNAME = "admin";
    private String PASSWORD = "";

    private String accessToken = null;

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        boolean authorization = originalRequest.header("Authorization") != null;

        if (authorization && accessToken == null) {
            login();
        }

        Request request = buildRequest(originalRequest, authorization);

        Log.d("brightbooking-request", "IAdea: requesting " + request.url() + " (" + request.method() + ")");

        Response response = chain.proceed(request);

        if (response.code() == 401 && authorization) {
            // the token has expired or was revoked: log in again and repeat the request once
            Log.d("brightbooking-request", "IAdea: requesting " + request.url() + " unauthorized, logging in again");
            response.close();
            login();
            request = buildRequest(originalRequest, authorization);
            response = chain.proceed(request);
        }

        Log.d("brightbooking-request", "IAdea: requesting " + request.url() + " returns " + response.code());
        return response;
    }

    private Request buildRequest(Request originalRequest, boolean authorization) {
        Request.Builder builder = originalRequest.newBuilder();
        builder.header("Accept", "application/json");
        if (authorization && accessToken != null) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return builder.build();
    }

    private synchronized void login() throws IOException {
        retrofit2.Response<IAdeaToken> response = RetrofitWrapper.CreateWithoutAuthenticationInterceptor("http://localhost:8080")
                .create(IApiDefinitionDeviceIAdea.class)
                .Login("password", USERNAME, PASSWORD)
                .execute();

        if (response.code() == 200 && response.body() != null) {
            accessToken = response.body().AccessToken;
            Log.d("brightbooking-request", "IAdea: logged in");
        } else {
            accessToken = null;
            Log.d("brightbooking-request", "IAdea: login failed: " + response.code());
        }
    }
}
