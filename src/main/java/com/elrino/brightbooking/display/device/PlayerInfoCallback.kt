package com.elrino.brightbooking.display.device

import android.util.Log
import com.elrino.brightbooking.display.device.iadea.IAdeaPlayerInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Init step of DeviceIAdea: stores the player info on the device, or null when the request fails,
 * then goes on with init.
 */
class PlayerInfoCallback(private val device: DeviceIAdea) : Callback<IAdeaPlayerInfoResponse> {
    override fun onResponse(call: Call<IAdeaPlayerInfoResponse>, response: Response<IAdeaPlayerInfoResponse>) {
        if (response.isSuccessful)
            device.playerInfo = response.body()
        else
            Log.e("brightbooking-device", "IAdea: player info request failed: ${response.code()}")
        device.initRunNext()
    }

    override fun onFailure(call: Call<IAdeaPlayerInfoResponse>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: player info request failed", t)
        device.initRunNext()
    }
}
