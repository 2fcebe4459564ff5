package com.elrino.control.model.configuration;

/**
 * One command line of a group item command. The text is a template that gets the update's args,
 * and it also identifies the command in ControlCommandStateManager.
 */
public class ControlDeviceGroupItemControlCommand
{
	public String command;
}
