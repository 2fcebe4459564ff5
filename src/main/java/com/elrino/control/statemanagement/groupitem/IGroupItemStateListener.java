/*
 * Callback for a change in the derived state of one device group item.
 */
package com.elrino.control.statemanagement.groupitem;

import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.UUID;

public interface IGroupItemStateListener {
	void onStateChange(UUID groupItemId, VerificationState verificationState);
}
