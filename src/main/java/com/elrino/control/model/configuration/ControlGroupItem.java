/*
 * A selectable item in a group. Its integer type is read as a power kind or a volume kind,
 * depending on the type of the group that holds it.
 */
package com.elrino.control.model.configuration;

import com.elrino.control.model.configuration.types.ControlGroupItemPowerType;
import com.elrino.control.model.configuration.types.ControlGroupItemVolumeType;
import com.elrino.control.model.configuration.types.ControlGroupType;

import java.util.List;
import java.util.UUID;

public class ControlGroupItem
{
	public UUID id;
	public String name;
	public int type;
	public String icon;
	public Object[] defaultArgsValue;
	public boolean isDefaultValue;
	public List<ControlDeviceGroupItem> deviceGroupItems;


	/**
	 * Throws unless the group is PowerMode. Type 0 gives On, 1 gives Off, and any other value
	 * gives null.
	 */
	public ControlGroupItemPowerType getAsPowerType(ControlGroupType groupType)
	{
		if (groupType == ControlGroupType.PowerMode)
		{
			return ControlGroupItemPowerType.fromInteger(this.type);
		}

		throw new RuntimeException("Incorrect ControlGroupType");
	}

	/**
	 * Throws unless the group is Volume, then maps type through
	 * ControlGroupItemVolumeType.fromInteger.
	 */
	public ControlGroupItemVolumeType getAsVolumeType(ControlGroupType groupType)
	{
		if (groupType == ControlGroupType.Volume)
		{
			return ControlGroupItemVolumeType.fromInteger(this.type);
		}

		throw new RuntimeException("Incorrect ControlGroupType");
	}
}
