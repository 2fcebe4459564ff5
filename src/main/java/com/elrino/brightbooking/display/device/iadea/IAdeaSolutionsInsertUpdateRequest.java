/*
 * Body for SolutionsInsert and SolutionsUpdate: the solution's name and its component map,
 * serialized by Gson.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaSolutionsInsertUpdateRequest {
    @SerializedName("name")
    public String Name;
    @SerializedName("components")
    public IAdeaApplicationUpdateComponents Components;
}
