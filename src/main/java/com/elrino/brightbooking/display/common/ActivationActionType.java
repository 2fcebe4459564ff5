/*
 * The three kinds of step an ActivationAction can carry.
 */
package com.elrino.brightbooking.display.common;

public enum ActivationActionType {
    CheckAuthentication,
    CheckAuthenticationInterval,
    ErrorHandling;
}
