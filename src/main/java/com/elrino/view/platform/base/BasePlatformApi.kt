package com.elrino.view.platform.base

import com.elrino.view.platform.retrofit.RetrofitWrapper
import retrofit2.Retrofit

//Use basic configuration for retrofit without the authentication interceptor
open class BasePlatformApi(protected val baseUrl: String) {
  /**
   * Overrides are called during this constructor, before subclass fields are initialised.
   */
  protected open fun initBaseServiceRetrofit(): Retrofit =
    RetrofitWrapper.CreateWithoutAuthenticationInterceptor(baseUrl)

  /**
   * Must stay after the declarations it relies on, because property initialisers run top to
   * bottom.
   */
  protected val baseServiceRetrofit: Retrofit = initBaseServiceRetrofit()
}
