package com.elrino.brightbooking.display.api.retrofit;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptorSonyAuthentication implements Interceptor {

    public static RetrofitInterceptorSonyAuthentication getInstance() {
        if (_instance == null) {
            _instance = new RetrofitInterceptorSonyAuthentication();
        }
        return _instance;
    }
    private static RetrofitInterceptorSonyAuthentication _instance;

    private RetrofitInterceptorSonyAuthentication() {
    }

    private String currentPassword = null;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithPassword = buildRequestWithPassword(originalRequest, getPasswordCandidates().get(0));
        try {
            Response response = chain.proceed(requestWithPassword);
            if (isSonyAuthenticationFailure(response.code())) {
                synchronized (_instance) {
                    try {
                        for (String password : getPasswordCandidates()) {
                            if (password.equals(getPasswordFromRequest(requestWithPassword))) { // no need to retry using the password that was already used
                                continue;
                            }

                            Log.d("brightbooking-request", "Sony: trying password " + password);

                            Response attemptResponse = chain.proceed(buildRequestWithPassword(originalRequest, password));
                            if (!isSonyAuthenticationFailure(attemptResponse.code())) {
                                // save password value for future requests,
                                // so this password will now be preferably used for new requests
                                currentPassword = password;
                                Log.d("brightbooking-request", "Sony: password succeeded " + password);
                                // close original response
                                response.close();
                                // return the response from the new password request
                                return attemptResponse;
                            }

                            // close password attempt response
                            attemptResponse.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return response;
                    }
                }
            }
            Log.d("brightbooking-request", "Sony: requesting " + requestWithPassword.url() + " returns " + response.code());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    private Request buildRequestWithPassword(Request originalRequest, String password) {
        Request.Builder builder = originalRequest.newBuilder();
        builder.header("Accept", "application/json");
        builder.header("X-Auth-PSK", password);
        return builder.build();
    }

    private String getPasswordFromRequest(Request request) {
        return request.header("X-Auth-PSK");
    }

    private ArrayList<String> getPasswordCandidates() {
        // group passwords in order of priority
        ArrayList<String> passwords = new ArrayList<>();
        if (currentPassword != null) passwords.add(currentPassword);
        passwords.add("123456789123456789");
        passwords.add("010101");
        return passwords;
    }

    private boolean isSonyAuthenticationFailure(int responseCode) {
        // both 401 and 403 are treated as a rejected PSK value
        return responseCode == 401 || responseCode == 403;
    }
}
