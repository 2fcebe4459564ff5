package com.elrino.brightbooking.display.device

import android.util.Log
import com.elrino.brightbooking.display.device.iadea.IAdeaFirmwareInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Init step of DeviceIAdea: stores the firmware info on the device, or null when the request fails,
 * then goes on with init.
 */
class FirmwareInfoCallback(private val device: DeviceIAdea) : Callback<IAdeaFirmwareInfoResponse> {
    override fun onResponse(call: Call<IAdeaFirmwareInfoResponse>, response: Response<IAdeaFirmwareInfoResponse>) {
        if (response.isSuccessful)
            device.firmwareInfo = response.body()
        else
            Log.e("brightbooking-device", "IAdea: firmware info request failed: ${response.code()}")
        device.initRunNext()
    }

    override fun onFailure(call: Call<IAdeaFirmwareInfoResponse>, t: Throwable) {
        Log.e("brightbooking-device", "IAdea: firmware info request failed", t)
        device.initRunNext()
    }
}
