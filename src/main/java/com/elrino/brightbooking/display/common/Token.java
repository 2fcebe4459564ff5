/*
 * Token response that Gson fills from snake_case JSON keys named by @SerializedName, e.g.
 * access_token into AccessToken; ExpiresIn is a nullable Integer.
 */
package com.elrino.brightbooking.display.common;

import com.google.gson.annotations.SerializedName;

public class Token
{
    @SerializedName("access_token")
    public String AccessToken;

    @SerializedName("refresh_token")
    public String RefreshToken;

    @SerializedName("expires_in")
    public Integer ExpiresIn;

    @SerializedName("token_type")
    public String TokenType;
}
