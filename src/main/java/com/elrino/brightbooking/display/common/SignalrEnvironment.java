/*
 * Two environment constants with ids 0 and 1; the stored id has no getter.
 */
package com.elrino.brightbooking.display.common;

public enum SignalrEnvironment
{
    DotNetFramework(0),
    DotNetCore(1);

    private int value;

    SignalrEnvironment(int value) {
        this.value = value;
    }

}
