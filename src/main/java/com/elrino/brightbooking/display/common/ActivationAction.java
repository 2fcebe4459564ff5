/*
 * Pairs an activation step type with the exception that goes with it, if any; the one-argument
 * constructor leaves exception null.
 */
package com.elrino.brightbooking.display.common;

public class ActivationAction {
    public ActivationActionType type;
    public Exception exception;

    public ActivationAction(ActivationActionType type) {
        this.type = type;
    }

    public ActivationAction(ActivationActionType type, Exception exception) {
        this.type = type;
        this.exception = exception;    
    }
}
