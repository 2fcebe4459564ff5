/*
 * Refresh-token request body with grant type, client id and secret preset, leaving only
 * RefreshToken to fill; Gson writes each field under its @SerializedName key.
 */
package com.elrino.brightbooking.display.common;

import com.google.gson.annotations.SerializedName;

public class TokenRefresh
{
    @SerializedName("grant_type")
    public String GrantType = "refresh_token";

    @SerializedName("client_id")
    public String ClientId = "AndroidDisplayApp";

    @SerializedName("client_secret")
    public String ClientSecret = "MEETWORKVISIT_CLIENT_SECRET_PLACEHOLDER";

    @SerializedName("refresh_token")
    public String RefreshToken;
}
