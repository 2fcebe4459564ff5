package com.elrino.brightbooking.display.device

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Init step of DeviceIAdea that asks the player to start this app. The answer is only logged; init
 * goes on in either case.
 */
class AppStartCallback(private val device: DeviceIAdea) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful)
            Log.e("brightbooking-device", "IAdea: app start failed: ${response.code()}")
        device.initRunNext()
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: app start failed", t)
        device.initRunNext()
    }
}
