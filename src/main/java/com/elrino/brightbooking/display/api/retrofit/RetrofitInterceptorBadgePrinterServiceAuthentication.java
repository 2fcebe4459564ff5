package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the API key of the badge print service with every request (header X-Api-Key). The key is
 * set by RetrofitWrapper.CreateWithBadgePrintServiceAuthentication before each client is built.
 */
public class RetrofitInterceptorBadgePrinterServiceAuthentication implements Interceptor {

    public static RetrofitInterceptorBadgePrinterServiceAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorBadgePrinterServiceAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorBadgePrinterServiceAuthentication _instance;

    private RetrofitInterceptorBadgePrinterServiceAuthentication() {
    }

    private String apiKey = null;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.header("Accept", "application/json");

        if (apiKey != null) {
            builder.header("X-Api-Key", apiKey);
        }

        request = builder.build();

        try {
            // no retry mechanism, just run the request once
            Response response = chain.proceed(request);
            Log.d("brightbooking-request", "BadgePrintService: requesting " + request.url() + " returns " + response.code());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
