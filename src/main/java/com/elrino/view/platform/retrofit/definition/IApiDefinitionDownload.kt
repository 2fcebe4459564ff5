/*
 * Streams a file named by the path segment and passes a token query parameter; @Streaming leaves
 * the body unbuffered, so callers must read and close it.
 */
package com.elrino.view.platform.retrofit.definition

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface IApiDefinitionDownload {

    @GET("Download/{path}")
    @Streaming
    fun downloadFromFileSystem(@Path("path") path: String, @Query("token") token: String): Call<ResponseBody>
}
