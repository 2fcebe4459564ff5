package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptorNeatWithoutAuthentication implements Interceptor {

    public static RetrofitInterceptorNeatWithoutAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorNeatWithoutAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorNeatWithoutAuthentication _instance;

    private RetrofitInterceptorNeatWithoutAuthentication() {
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
            Log.d("brightbooking-request", "Neat: requesting " + request.url() + " returns " + response.code());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
