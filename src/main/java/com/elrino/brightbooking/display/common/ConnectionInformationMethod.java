package com.elrino.brightbooking.display.common;

/**
 * How the address of the connection was configured: by DHCP or by hand.
 */
public enum ConnectionInformationMethod {
    Dhcp,
    Manual
}
