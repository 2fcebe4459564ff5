/*
 * One command a device sends for a group item, with repeat, delay, order, framing and checksum
 * settings plus optional verification data.
 */
package com.elrino.control.model.configuration;

import com.elrino.control.model.configuration.types.ChecksumType;
import com.elrino.control.model.configuration.types.ControlMessageEndMode;

import java.util.List;
import java.util.UUID;

public class ControlDeviceGroupItemCommand
{
	public UUID id;
	public UUID predefinedGroupId;
	public UUID predefinedCommandId;
	public int controlAmountOfRepeats;
	public int controlDelay;
	public int order;
	public List<ControlDeviceGroupItemControlCommand> controlCommands;
	public ControlMessageEndMode controlMessageEndMode;
	public ChecksumType checksumType;
	public String verificationCommand;
	public String verificationExpectedResponse;
	public String verificationProcessor;
	public List<String> verificationArgumentExtractors;

	/**
	 * Verification counts as on only when an expected response is set; a verification command
	 * alone does not turn it on.
	 */
	public boolean usingVerification()
	{
		return this.verificationExpectedResponse != null;
	}
}
