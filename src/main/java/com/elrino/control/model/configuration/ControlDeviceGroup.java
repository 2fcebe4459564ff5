/*
 * Links one device to one group, holding that device's items for the group and whether the link is
 * enabled.
 */
package com.elrino.control.model.configuration;

import java.util.List;
import java.util.UUID;

public class ControlDeviceGroup
{
	public UUID id;
	public UUID deviceId;
	public UUID groupId;
	public List<ControlDeviceGroupItem> items;
	public boolean enabled;

	/**
	 * Compares the link item's own id, while getItemByGroupItemId compares the shared group item
	 * id. Both return the first match, or null if none matches.
	 */
	public ControlDeviceGroupItem getItemById(UUID groupItemId)
	{
		for (ControlDeviceGroupItem deviceGroupItem : this.items)
		{
			if (deviceGroupItem.id.equals(groupItemId))
			{
				return deviceGroupItem;
			}
		}

		return null;
	}

	public ControlDeviceGroupItem getItemByGroupItemId(UUID groupItemId)
	{
		for (ControlDeviceGroupItem deviceGroupItem : this.items)
		{
			if (deviceGroupItem.groupItemId.equals(groupItemId))
			{
				return deviceGroupItem;
			}
		}

		return null;
	}
}
