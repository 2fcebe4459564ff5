/*
 * The kind of a group, which decides how its items' integer type is read; Gson maps "0" through
 * "2".
 */
package com.elrino.control.model.configuration.types;

import com.google.gson.annotations.SerializedName;

public enum ControlGroupType
{
	@SerializedName("0")
	PowerMode,
	@SerializedName("1")
	Volume,
	@SerializedName("2")
	SingleSelect
}
