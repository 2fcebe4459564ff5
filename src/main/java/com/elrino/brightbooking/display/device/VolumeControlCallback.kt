package com.elrino.brightbooking.display.device

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result of a DeviceIAdea volume control request, which is only logged.
 */
class VolumeControlCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful)
            Log.e("brightbooking-device", "IAdea: volume control failed: ${response.code()}")
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: volume control failed", t)
    }
}
