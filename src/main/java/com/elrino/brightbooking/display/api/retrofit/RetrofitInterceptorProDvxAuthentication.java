package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptorProDvxAuthentication implements Interceptor {

    public static RetrofitInterceptorProDvxAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorProDvxAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorProDvxAuthentication _instance;

    private RetrofitInterceptorProDvxAuthentication() {
    }

    private String TOKEN = "PRODVX_API_TOKEN_PLACEHOLDER";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.header("Accept", "application/json");

        HttpUrl url = request.url()
                .newBuilder()
                .addQueryParameter("token", TOKEN )
                .build();

        builder.url(url);

        request = builder.build();

        Log.d("brightbooking-request", "ProDvx: requesting " + request.url() + " (" + request.method() + ")");

        Response response = null;
        try {
            response = chain.proceed(request);

            if (!RetrofitWrapper.isErrorResponseCode(response.code())) {
                // when the response is a success, return it now
                Log.d("brightbooking-request", "ProDvx: requesting " + request.url() + " successful: " + response.code());
                return response;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        Log.d("brightbooking-request", "ProDvx: requesting " + request.url() + " failed: " + ((response != null) ? response.code() : "no response code"));

        return response;
    }
}
