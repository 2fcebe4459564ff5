/*
 * Result of Login; Gson reads only the access_token key into AccessToken.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaToken {
    @SerializedName("access_token")
    public String AccessToken;
}
