/*
 * Result of ModelInfo: model, manufacturer, their URLs, model description, PCB and its revision,
 * license model and option strings. The PCB keys are upper-case in the JSON, and a missing options
 * key leaves Options null.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IAdeaModelInfoResponse {
    @SerializedName("modelName")
    public String ModelName;
    @SerializedName("manufacturer")
    public String Manufacturer;
    @SerializedName("modelURL")
    public String ModelURL;
    @SerializedName("manufacturerURL")
    public String ManufacturerURL;
    @SerializedName("modelDescription")
    public String ModelDescription;
    @SerializedName("PCB")
    public String PCB;
    @SerializedName("PCBRevision")
    public String PCBRevision;
    @SerializedName("licenseModel")
    public String LicenseModel;
    @SerializedName("options")
    public ArrayList<String> Options;
}
