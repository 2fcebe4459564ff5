/*
 * Returned by SolutionsInsert, SolutionsUpdate and SolutionQuery: the solution's name and state,
 * its component map, and details holding per-component status and timestamps.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaSolutionsQueryResponse {
    @SerializedName("name")
    public String Name;
    @SerializedName("components")
    public IAdeaApplicationUpdateComponents Components;
    @SerializedName("details")
    public IAdeaApplicationUpdateQueryResponseDetails Details;
    @SerializedName("state")
    public String State;
}
