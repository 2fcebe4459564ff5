package com.elrino.brightbooking.display.common;

/**
 * Kind of network the device is connected through. Unknown is the default of an empty
 * ConnectionInformation and is also used when no network is connected.
 */
public enum ConnectionInformationType {
    Unknown,
    Wired,
    Wireless
}
