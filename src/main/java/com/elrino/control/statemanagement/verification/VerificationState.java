/*
 * Mutable verification result holding a status, an initiator, extracted args and a start timestamp
 * that defaults to construction time. Equality uses only status and args, so states that differ
 * only in initiator or startedAt are equal. The group state manager relies on this to skip repeat
 * notifications.
 */
package com.elrino.control.statemanagement.verification;

import com.elrino.control.model.GroupItemUpdateInitiator;

import java.util.Arrays;

public class VerificationState {

    public VerificationStatus status;
    public GroupItemUpdateInitiator initiator;
    public Object[] args;
    public long startedAt;

    public VerificationState(VerificationStatus status, GroupItemUpdateInitiator initiator) {
        // args defaults to an empty array, which equals any other empty array.
        this(status, initiator, new Object[] {});
    }

    public VerificationState(VerificationStatus status, GroupItemUpdateInitiator initiator, Object[] args) {
        this.status = status;
        this.initiator = initiator;
        this.args = args;
        this.startedAt = System.currentTimeMillis();
    }

    public void setStatus(VerificationStatus status) {
        this.status = status;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VerificationState that = (VerificationState) o;
        // Requires a non-null status on this side; Arrays.equals compares args element by element.
        return (status.equals(that.status) && Arrays.equals(args, that.args));
    }
}
