/*
 * The transport used for a device, mapped by Gson from "0" for TCP and "1" for HTTP.
 */
package com.elrino.control.model.configuration.types;

import com.google.gson.annotations.SerializedName;

public enum ConnectionType
{
	@SerializedName("0")
	TCP,
	@SerializedName("1")
	HTTP
}
