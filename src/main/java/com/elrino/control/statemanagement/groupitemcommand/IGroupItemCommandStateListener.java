/*
 * Callback receiving a group item command id and its new combined verification state.
 */
package com.elrino.control.statemanagement.groupitemcommand;

import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.UUID;

public interface IGroupItemCommandStateListener {
    void onStateChange(UUID groupItemCommandId, VerificationState state);
}
