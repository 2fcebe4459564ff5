package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptorQbicWithoutAuthentication implements Interceptor {

    public static RetrofitInterceptorQbicWithoutAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorQbicWithoutAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorQbicWithoutAuthentication _instance;

    private RetrofitInterceptorQbicWithoutAuthentication() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.header("Accept", "application/json");

        request = builder.build();

        try {
            // no retry mechanism, just run the request once
            Response response = chain.proceed(request);
            Log.d("brightbooking-request", "Qbic: requesting " + request.url() + " returns " + response.code());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
