/*
 * Makes subclasses build their Retrofit instance with the authentication interceptor.
 */
package com.elrino.view.platform.base

import com.elrino.view.platform.retrofit.RetrofitWrapper
import retrofit2.Retrofit

//Uses an authentication interceptor
open class BaseInterceptorPlatformApi(url: String) : BasePlatformApi(url) {
  /**
   * BasePlatformApi calls this during its own construction, so it may rely only on baseUrl, not on
   * subclass fields.
   */
  override fun initBaseServiceRetrofit(): Retrofit =
    RetrofitWrapper.CreateWithAuthenticationInterceptor(baseUrl)
}
