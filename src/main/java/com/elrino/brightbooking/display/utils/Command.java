/*
 * Single-method callback that carries an action to run later.
 */
package com.elrino.brightbooking.display.utils;

public interface Command {
    void execute();
}
