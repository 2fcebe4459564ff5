package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.MediaItemView
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IApiDefinitionMediaItems {
    /**
     * The body holds the file content Base64-encoded; 200 with the stored media item.
     */
    @POST("/api/media-items/upload")
    @Headers("Authorization: Bearer")
    fun UploadAsync(
            @Query("fileName") fileName: String?,
            @Query("mimeType") mimeType: String?,
            @Query("isPublic") isPublic: Boolean,
            @Body content: RequestBody
    ): Call<MediaItemView>

    /**
     * Downloads a media item from its DownloadUrl (an absolute URL, or one relative to the web API).
     */
    @GET
    @Streaming
    @Headers("Authorization: Bearer")
    fun DownloadFileAsync(@Url downloadUrl: String?): Call<ResponseBody>
}
