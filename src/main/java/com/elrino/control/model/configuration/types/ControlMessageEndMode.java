/*
 * The termination style for command messages, mapped by Gson from "0" and "1".
 */
package com.elrino.control.model.configuration.types;

import com.google.gson.annotations.SerializedName;

public enum ControlMessageEndMode
{
	@SerializedName("0")
	Default,
	@SerializedName("1")
	LG
}
