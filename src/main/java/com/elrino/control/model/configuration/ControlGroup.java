/*
 * A named group of items of one type, such as power or volume, with an autoPower flag.
 */
package com.elrino.control.model.configuration;

import com.elrino.control.model.configuration.types.ControlGroupType;

import java.util.List;
import java.util.UUID;

public class ControlGroup
{
	public UUID id;
	public String name;
	public ControlGroupType type;
	public boolean autoPower;
	public List<ControlGroupItem> items;
}
