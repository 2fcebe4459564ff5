/*
 * Connection kind reported in a heartbeat, with codes 0, 1 and 10.
 */
package com.elrino.brightbooking.display.common;

public enum DeviceConnectionType {
    Ethernet(0),
    Wifi(1),
    Other(10);

    private final int id;
    private DeviceConnectionType(final int value) {
        id = value;
    }
    public int getValue() {
        return id;
    }

    /**
     * Wireless gives Wifi, Wired gives Ethernet and any other type gives Other; a null type throws
     * NullPointerException at the switch.
     */
    public static DeviceConnectionType parseDeviceConnectionType(ConnectionInformationType type) {
        switch (type) {
            case Wireless:
                return Wifi;
            case Wired:
                return Ethernet;
            default:
                return Other;
        }
    }

}
