/*
 * Declares the identity calls: the device's list of claims, plus access tokens for Azure storage
 * (either the store or a named container) and for the file system.
 */
package com.elrino.view.platform.retrofit.definition

import com.elrino.view.models.device.IdentityClaim
import com.elrino.view.models.system.IdentityStorageAzureToken
import com.elrino.view.models.system.IdentityStorageFileSystemToken
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface IApiDefinitionIdentity {

    @GET("api/v1.0/Identity/Claims")
    fun getClaims(): Call<ArrayList<IdentityClaim>>;

    @GET("api/v1.0/Identity/StoreToken")
    fun getStoreAzureToken(): Call<IdentityStorageAzureToken>;

    /**
     * The container name is URL-encoded into a single path segment.
     */
    @GET("api/v1.0/Identity/StorageAzureToken/{container}")
    fun getStorageAzureToken(@Path("container") container: String): Call<IdentityStorageAzureToken>;

    @GET("api/v1.0/Identity/StorageFileSystemToken")
    fun getStorageFileSystemToken(): Call<IdentityStorageFileSystemToken>;
}
