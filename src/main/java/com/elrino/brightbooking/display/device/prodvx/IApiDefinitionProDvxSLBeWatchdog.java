/*
 * Retrofit interface for watchdog sessions: each POST serializes its request object as the body
 * and expects no response body, and each request type carries a package name.
 */
package com.elrino.brightbooking.display.device.prodvx;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiDefinitionProDvxSLBeWatchdog {

    @POST("/v1/configureWatchdogSession")
    Call<Void> ConfigureWatchdogSession(@Body ProDvxSLBeWatchdogConfigureRequest request);

    @POST("/v1/stopWatchdogSession")
    Call<Void> StopWatchdogSession(@Body ProDvxSLBeWatchdogStopRequest request);

    @POST("/v1/feedWatchdog")
    Call<Void> FeedWatchdog(@Body ProDvxSLBeWatchdogFeedRequest request);
}
