package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.ApiListNoPagingResponse
import com.elrino.brightbooking.display.common.GetUsersAPIInputData
import com.elrino.brightbooking.display.common.GetUsersAPIResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IApiDefinitionUsers {
    /**
     * Searches by Query, optionally limited to RoleIds.
     */
    @POST("/api/users/find-v2")
    @Headers("Authorization: Bearer")
    fun FindUsersV2Async(@Body input: GetUsersAPIInputData): Call<ApiListNoPagingResponse<GetUsersAPIResponseData>>
}
