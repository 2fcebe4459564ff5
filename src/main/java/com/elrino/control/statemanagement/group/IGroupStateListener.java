/*
 * Callback for a change in the state of one item within one registered group.
 */
package com.elrino.control.statemanagement.group;

import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.UUID;

public interface IGroupStateListener {
	void onStateChange(UUID groupId, UUID groupItemId, VerificationState verificationState);	
}
