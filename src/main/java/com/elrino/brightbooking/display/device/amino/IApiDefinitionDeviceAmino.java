package com.elrino.brightbooking.display.device.amino;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Local EELM service of the device. The paths have no leading slash, so they resolve against the
 * base URL's "/api/v2/" path.
 */
public interface IApiDefinitionDeviceAmino {
    @GET("system/serialnumber")
    Call<AminoSerialNumberResponse> getSerialNumber();

    @POST("system/reboot")
    Call<Void> reboot();

    /**
     * The APK is the raw request body. A null option leaves the query parameter out.
     */
    @POST("applications/install")
    Call<Void> installApplication(@Query("option") String updateOption, @Body RequestBody apk);
}
