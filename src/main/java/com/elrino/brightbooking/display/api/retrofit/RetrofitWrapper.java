package com.elrino.brightbooking.display.api.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.application.MainApplication;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWrapper {

    public static final Integer TRY_AMOUNT = 3;
    public static final Integer TIME_OUT_CONNECT = 60;
    public static final Integer TIME_OUT_READ_WRITE = TIME_OUT_CONNECT;

    public static final OkHttpClient sharedClient = new OkHttpClient.Builder().build();

    public static Boolean isErrorResponseCode(int code) {
        return code < 200 || code >= 400;
    }

    public static void applySslSocketFactory(Context context, OkHttpClient.Builder builder) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean disableHttpsCertificateVerification = prefs.getBoolean(context.getString(R.string.settings_device_disable_https_certificate_verification), false);
        if (disableHttpsCertificateVerification) {
            try {
                // Create a trust manager that does not validate certificate chains
                final TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[]{};
                        }
                    }
                };

                // Install the all-trusting trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts,  new SecureRandom());

                // Create an ssl socket factory with our all-trusting manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static OkHttpClient.Builder getBuilder() {
        OkHttpClient.Builder builder = sharedClient.newBuilder()
                                              .connectTimeout(TIME_OUT_CONNECT, TimeUnit.SECONDS)
                                              .readTimeout(TIME_OUT_READ_WRITE, TimeUnit.SECONDS)
                                              .writeTimeout(TIME_OUT_READ_WRITE, TimeUnit.SECONDS);

        builder = enableTls1_2ForPreLollipop(builder);
        applySslSocketFactory(MainApplication.getInstanceContext(), builder);
        return builder;
    }

    public static Retrofit CreateWithoutAuthenticationInterceptor(String baseUrl) {

        OkHttpClient.Builder builder = getBuilder();

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(baseUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithIAdeaAuthenticationInterceptor() {

        OkHttpClient.Builder builder = getBuilder();

        builder.addInterceptor(RetrofitInterceptorIAdeaAuthentication.getInstance());

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://localhost:8080")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithProDvxSLBeWatchdogApi() {

        OkHttpClient.Builder builder = getBuilder();

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://127.0.0.1:3939")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithProDvxNonRootedAuthenticationInterceptor() {

        OkHttpClient.Builder builder = getBuilder();

        builder.addInterceptor(RetrofitInterceptorProDvxAuthentication.getInstance());

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost:3535")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit;
    }

    public static Retrofit CreateWithSonyAuthenticationInterceptor() {

        OkHttpClient.Builder builder = getBuilder();

        builder.addInterceptor(RetrofitInterceptorSonyAuthentication.getInstance());

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://localhost/sony/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithNeatAuthenticationInterceptor() {

        OkHttpClient.Builder builder = getBuilder();

        builder.addInterceptor(RetrofitInterceptorNeatWithoutAuthentication.getInstance());

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://127.0.0.1:8081/api/v1/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithQbicNoAuthenticationInterceptor() {

        OkHttpClient.Builder builder = getBuilder();

        builder.addInterceptor(RetrofitInterceptorQbicWithoutAuthentication.getInstance());

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("http://localhost:8080/v1/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithPlatformAuthenticationInterceptor() {
        return RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor(null);
    }

    /**
     * @param baseAddress the base address to use, or null to use the stored web API url
     * @return an instance of Retrofit
     */
    public static Retrofit CreateWithPlatformAuthenticationInterceptor(String baseAddress) {

        if (baseAddress == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstanceContext());
            baseAddress = prefs.getString(MainApplication.getInstanceContext().getString(R.string.shared_preferences_web_api_url), "");
        }

        OkHttpClient.Builder builder = getBuilder();
        builder.addInterceptor(RetrofitInterceptorPlatformAuthentication.getInstance());
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(baseAddress)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    public static Retrofit CreateWithBadgePrintServiceAuthentication(String baseUrl, String apiKey) {

        OkHttpClient.Builder builder = getBuilder();

        RetrofitInterceptorBadgePrinterServiceAuthentication interceptor = RetrofitInterceptorBadgePrinterServiceAuthentication.getInstance();
        interceptor.setApiKey(apiKey);

        builder.addInterceptor(interceptor);

        OkHttpClient client = builder.build();

        // retrofit now the basics
        Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(baseUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

        return retrofit;
    }

    // returns the builder unchanged
    private static OkHttpClient.Builder enableTls1_2ForPreLollipop(OkHttpClient.Builder client) {
        return client;
    }
}
