/*
 * Wraps a SignalrConfig under a data field, null until assigned.
 */
package com.elrino.brightbooking.display.common;

public class SignalrData
{
    public SignalrConfig data = null;
}
