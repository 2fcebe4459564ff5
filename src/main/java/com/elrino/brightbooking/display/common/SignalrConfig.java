/*
 * Holds a SignalR connection URI and an int environment code that getEnvironment decodes.
 */
package com.elrino.brightbooking.display.common;

public class SignalrConfig
{
    public int environment = 0;
    public String connectionUri = null;

    public SignalrEnvironment getEnvironment()
    {
        // Codes other than 0 and 1 return null, unlike the enums here that fall back to a
        // constant.
        switch (environment) {
            case 0:
                return SignalrEnvironment.DotNetFramework;
            case 1:
                return SignalrEnvironment.DotNetCore;
            default:
                return null;
        }
    }
}
