/*
 * Maps each printer kind to a fixed integer code and back, so codes round-trip through getValue
 * and fromInteger.
 */
package com.elrino.brightbooking.display.common;

public enum DevicePrinterType {
    NotDefined(0),
    BadgePrintingService(1),
    Brother_QL820NWB_Network(2),
    Brother_QL820NWB_Bluetooth(3);

    private final int id;

    private DevicePrinterType(int id) {
        this.id = id;
    }

    public int getValue(){
        return this.id;
    }

    /**
     * Any code other than 1 to 3, including 0 or negatives, yields NotDefined rather than null; a
     * new constant needs its own case here.
     */
    public static DevicePrinterType fromInteger(int value) {
        switch(value) {
            case 1:
                return BadgePrintingService;
            case 2:
                return Brother_QL820NWB_Network;
            case 3:
                return Brother_QL820NWB_Bluetooth;
            default:
                return NotDefined;
        }
    }
}
