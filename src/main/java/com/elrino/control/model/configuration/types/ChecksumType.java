/*
 * The checksum scheme for command bytes, read by Gson from the strings "0" and "1".
 */
package com.elrino.control.model.configuration.types;

import com.google.gson.annotations.SerializedName;

public enum ChecksumType
{
	@SerializedName("0")
	Samsung,
	@SerializedName("1")
	Sony
}
