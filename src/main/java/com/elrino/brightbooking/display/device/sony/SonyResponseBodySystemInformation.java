/*
 * Gson model of a system information reply, with every field kept as a String. Each field is set
 * from its SerializedName key and is null when the reply leaves that key out, so callers must
 * check it before use.
 */
package com.elrino.brightbooking.display.device.sony;

import com.google.gson.annotations.SerializedName;

public class SonyResponseBodySystemInformation {
    @SerializedName("product") public String product;
    @SerializedName("area") public String area;
    @SerializedName("cid") public String cid;
    @SerializedName("model") public String model;
    @SerializedName("serial") public String serial;
    @SerializedName("macAddr") public String macAddr;
    @SerializedName("name") public String name;
    @SerializedName("generation") public String generation;
    @SerializedName("language") public String language;
    @SerializedName("region") public String region;
}
