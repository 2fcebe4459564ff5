/*
 * Builds the same interceptor-backed Retrofit instance as BaseInterceptorPlatformApi, through the
 * hook BasePlatformApi calls while constructing.
 */
package com.elrino.view.platform.base

import com.elrino.view.platform.retrofit.RetrofitWrapper
import retrofit2.Retrofit

//Uses an authentication interceptor
open class BaseTokenPlatformApi(url: String) : BasePlatformApi(url) {
  override fun initBaseServiceRetrofit(): Retrofit =
    RetrofitWrapper.CreateWithAuthenticationInterceptor(baseUrl)
}
