/*
 * Callback for a change of the verification state stored under one control command identifier.
 */
package com.elrino.control.statemanagement.controlcommand;

import com.elrino.control.statemanagement.verification.VerificationState;

public interface IControlCommandStateListener {
	void onStateChange(String controlCommandId, VerificationState state);
}
