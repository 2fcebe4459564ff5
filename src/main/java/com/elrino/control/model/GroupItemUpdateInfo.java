/*
 * A summary of a group item update, keyed by group and item ids, with its arguments, verification
 * state and initiator.
 */
package com.elrino.control.model;

import com.elrino.control.statemanagement.verification.VerificationStatus;

import java.util.UUID;

public class GroupItemUpdateInfo
{
	public UUID groupId;
	public UUID groupItemId;
	public Object[] args;
	public VerificationStatus state;
	public GroupItemUpdateInitiator initiatedBy;

}
