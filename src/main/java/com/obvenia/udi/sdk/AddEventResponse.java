/*
 * Gson-mapped result of adding events, split into string lists under the success, denied and retry
 * keys.
 */
package com.obvenia.udi.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddEventResponse {

    @SerializedName("success")
    public List<String> success;
    @SerializedName("denied")
    public List<String> denied;
    @SerializedName("retry")
    public List<String> retry;
}
