/*
 * Tells what started a group item update; GroupItemUpdate defaults to User.
 */
package com.elrino.control.model;

public enum GroupItemUpdateInitiator
{
	SetupDevices,
	TearDownDevices,
	User,
	Verification
}
