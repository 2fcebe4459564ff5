/*
 * Describes one requested change to a device's group item: the item, its group, argument values
 * and start time.
 */
package com.elrino.control.model;

import com.elrino.control.model.configuration.ControlDeviceGroupItem;
import com.elrino.control.model.configuration.ControlGroup;

public class GroupItemUpdate
{
	public ControlDeviceGroupItem deviceGroupItem;
	public ControlGroup group;
	public Object[] args;

	public Long startedAt;

	/**
	 * Stays User unless the code that creates the update sets another initiator.
	 */
	public GroupItemUpdateInitiator initiatedBy = GroupItemUpdateInitiator.User;


}
