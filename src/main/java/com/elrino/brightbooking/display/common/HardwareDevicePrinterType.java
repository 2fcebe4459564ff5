/*
 * Names three printer kinds, undefined, network and Bluetooth, with ids 0 to 2 and decodes ids
 * back to constants.
 */
package com.elrino.brightbooking.display.common;

public enum HardwareDevicePrinterType
{
    NotDefined(0),
    Brother_QL820NWB_Network(1),
    Brother_QL820NWB_Bluetooth(2);

    private final int id;
    private HardwareDevicePrinterType(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Unrecognized ids, such as 3 or -1, decode to NotDefined, so callers never receive null.
     */
    public static HardwareDevicePrinterType fromInteger(int value)
    {
        switch (value) {
            case 0:
                return HardwareDevicePrinterType.NotDefined;
            case 1:
                return HardwareDevicePrinterType.Brother_QL820NWB_Network;
            case 2:
                return HardwareDevicePrinterType.Brother_QL820NWB_Bluetooth;
        }
        return HardwareDevicePrinterType.NotDefined;
    }
}
