/*
 * Declares a single callback, redirecting(), taking no arguments and returning nothing.
 */
package com.elrino.brightbooking.display.special;

public interface IRedirectListener {
    public void redirecting();
}
