package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.BookingUser
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface IApiDefinitionSpaces {
    /**
     * The host of a booking that has the given e-mail address among its attendees.
     */
    @GET("/api/spaces/attendee-booking-host")
    @Headers("Authorization: Bearer")
    fun FindAttendeeBookingHostAsync(@Query("emailAddress") emailAddress: String?): Call<BookingUser>
}
