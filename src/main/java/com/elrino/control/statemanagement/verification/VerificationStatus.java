/*
 * Verification progress values; the executor sets Verified on success.
 */
package com.elrino.control.statemanagement.verification;

public enum VerificationStatus {
    None,
    Starting,
    Verified
}
