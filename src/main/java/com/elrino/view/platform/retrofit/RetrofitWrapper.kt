/*
 * Creates Retrofit instances that convert JSON through the shared mainJsonBuilder Gson setup,
 * either with the AuthenticationInterceptor or without it. Without it, the client can optionally
 * accept any server certificate and hostname. Each client comes from sharedClient.newBuilder, so
 * all of them share its connection pool and dispatcher while adding their own 60-second timeouts
 * and interceptors.
 */
package com.elrino.view.platform.retrofit

import com.elrino.brightbooking.display.special.EnhancedTLSSocketFactory
import com.elrino.view.platform.interceptors.AuthenticationInterceptor
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.mainJsonBuilder

object RetrofitWrapper {
    val TIME_OUT_CONNECT: Long = 60
    val TIME_OUT_READ_WRITE: Long = 60
    val sharedClient: OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Returns a fresh builder on every read, so an interceptor or TLS setting added by one factory
     * call never reaches clients from other calls.
     */
    private val builder: OkHttpClient.Builder
        get() {
            return sharedClient.newBuilder()
                    .connectTimeout(TIME_OUT_CONNECT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_READ_WRITE, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_READ_WRITE, TimeUnit.SECONDS)
        }

    @JvmStatic
    fun CreateWithAuthenticationInterceptor(baseUrl: String): Retrofit {
        // Reading the property once into a local is required: each read yields a new builder, and
        // the changes below must land on the one that gets built.
        val builder = builder
        builder.addInterceptor(AuthenticationInterceptor())
        val httpClient = builder.build()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(mainJsonBuilder))
                .client(httpClient)
                .build()
    }

    @JvmStatic
    fun CreateWithoutAuthenticationInterceptor(baseUrl: String, disableCertificateValidation: Boolean = false): Retrofit {
        val builder = builder
        if (disableCertificateValidation) {
            val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                // Both check methods return without throwing, which accepts every certificate
                // chain.
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                }

                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return arrayOf()
                }
            })

            // Install the all-trusting trust manager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = EnhancedTLSSocketFactory(true)

            // OkHttp takes the trust manager alongside the socket factory, and the verifier lambda
            // below accepts every hostname.
            builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            builder.hostnameVerifier { _, _ -> true }
        }
        val httpClient = builder.build()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(mainJsonBuilder))
                .client(httpClient)
                .build()
    }
}
