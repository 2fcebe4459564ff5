/*
 * Body for SolutionQuery, naming the solution whose status is wanted.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaSolutionsQueryRequest {
    @SerializedName("name")
    public String Name;
}
