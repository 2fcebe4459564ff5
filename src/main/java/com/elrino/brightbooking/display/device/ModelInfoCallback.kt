package com.elrino.brightbooking.display.device

import android.util.Log
import com.elrino.brightbooking.display.device.iadea.IAdeaModelInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Init step of DeviceIAdea: stores the model info on the device, or null when the request fails,
 * then goes on with init.
 */
class ModelInfoCallback(private val device: DeviceIAdea) : Callback<IAdeaModelInfoResponse> {
    override fun onResponse(call: Call<IAdeaModelInfoResponse>, response: Response<IAdeaModelInfoResponse>) {
        if (response.isSuccessful)
            device.modelInfo = response.body()
        else
            Log.e("brightbooking-device", "IAdea: model info request failed: ${response.code()}")
        device.initRunNext()
    }

    override fun onFailure(call: Call<IAdeaModelInfoResponse>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: model info request failed", t)
        device.initRunNext()
    }
}
