/*
 * A device-specific binding of a group item, listing the commands to send for it.
 */
package com.elrino.control.model.configuration;

import java.util.List;
import java.util.UUID;

public class ControlDeviceGroupItem
{
	public UUID id;
	public UUID groupItemId;

	public List<ControlDeviceGroupItemCommand> commands;
}
