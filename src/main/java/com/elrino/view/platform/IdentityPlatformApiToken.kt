/*
 * Reads the device's claims through a token-based client and picks the claim of type "profile". It
 * parses that claim's JSON value into an IdentityDevice with the shared Gson builder, saves it
 * through IdentityService and returns what save returns. Any status other than 200 throws with the
 * error body text.
 */
package com.elrino.view.platform

import com.elrino.view.models.device.IdentityDevice
import com.elrino.view.platform.base.BaseTokenPlatformApi
import com.elrino.view.platform.retrofit.definition.IApiDefinitionIdentity
import com.elrino.view.services.IdentityService
import com.google.gson.reflect.TypeToken
import unnamed.mainJsonBuilder

class IdentityPlatformApiToken(url: String, accessToken: String) : BaseTokenPlatformApi(url) {
    private val identityApi = baseServiceRetrofit.create(IApiDefinitionIdentity::class.java)

    fun ensureIdentity(): IdentityDevice {
        val claimsResponse = identityApi.getClaims().execute()
        if (claimsResponse.code() == 200) {
            val claims = claimsResponse.body()!!;
            // A claims list without a "profile" entry throws a NullPointerException here.
            val foundClaim = claims.firstOrNull{it.type == "profile"}!!

            // The anonymous TypeToken subclass gives Gson the full IdentityDevice type to
            // deserialize into.
            val type = object: TypeToken<IdentityDevice>(){}.type;
            val foundProfileClaim = mainJsonBuilder.fromJson<IdentityDevice>(foundClaim.value, type);
            
            val identityService = IdentityService();
            val createdProfile = identityService.save(foundProfileClaim);
            return createdProfile;
        }
        // When there is no error body, the exception message is null.
        throw Exception(claimsResponse.errorBody()?.string())
    }
}
