package com.elrino.brightbooking.display.device

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result of a DeviceIAdea reboot request, which is only logged.
 */
class RebootCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful)
            Log.e("brightbooking-device", "IAdea: reboot failed: ${response.code()}")
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: reboot failed", t)
    }
}
