/*
 * The configuration tree of devices, groups and device-to-group links. Its lookups are nested
 * linear scans that return the first match.
 */
package com.elrino.control.model.configuration;

import java.util.List;
import java.util.UUID;

public class ControlConfiguration
{
	public UUID id;
	public String name;
	public List<ControlDevice> devices;
	public List<ControlDeviceGroup> deviceGroups;
	public List<ControlGroup> groups;

	/**
	 * A disabled link matching the device and group returns false at once. An enabled link that
	 * lacks the item lets the scan go on to later links. A found item counts only if its commands
	 * list is not null.
	 */
	public boolean deviceSupportsGroupItem(UUID deviceId, UUID groupId, UUID groupItemId)
	{
		for (ControlDeviceGroup deviceGroup : this.deviceGroups)
		{
			if (deviceGroup.deviceId.equals(deviceId))
			{
				if (deviceGroup.groupId.equals(groupId))
				{
					if (deviceGroup.enabled)
					{
						for (ControlDeviceGroupItem item : deviceGroup.items)
						{
							if (item.groupItemId.equals(groupItemId))
							{
								return item.commands != null;
							}
						}
					}
					else
					{
						return false;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Searches every group's items in list order and returns the first item with this id, or null
	 * if none matches.
	 */
	public ControlGroupItem getGroupItem(UUID groupItemId)
	{
		for (ControlGroup group : this.groups)
		{
			for (ControlGroupItem groupItem : group.items)
			{
				if (groupItem.id.equals(groupItemId))
				{
					return groupItem;
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same search as getGroupItem but returns the group that holds the item, or null.
	 */
	public ControlGroup getGroupByItem(UUID groupItemId)
	{
		for (ControlGroup group : this.groups)
		{
			for (ControlGroupItem groupItem : group.items)
			{
				if (groupItem.id.equals(groupItemId))
				{
					return group;
				}
			}
		}

		return null;
	}
}
