/*
 * Token response read by Gson; the annotations bind the snake_case JSON keys to these camelCase
 * properties.
 */
package com.elrino.view.models.system

import com.google.gson.annotations.SerializedName

class Token(

    @SerializedName("access_token")
    var accessToken: String,
    @SerializedName("expires_in")
    var expiresIn: Long,
    @SerializedName("token_type")
    var tokenType: String,
    @SerializedName("refresh_token")
    var refreshToken: String

)
