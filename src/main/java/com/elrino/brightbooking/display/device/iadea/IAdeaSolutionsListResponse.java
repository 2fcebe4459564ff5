/*
 * One entry of the SolutionsList result: a solution's name, state and version, all as strings.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaSolutionsListResponse {
    @SerializedName("name")
    public String Name;
    @SerializedName("state")
    public String State;
    @SerializedName("version")
    public String Version;
}
