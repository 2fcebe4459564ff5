/*
 * Maps three printer information kinds to int ids 0 to 2 and decodes ids back to constants.
 */
package com.elrino.brightbooking.display.common;

public enum DevicePrinterInformationType
{
    NotDefined(0),
    BadgePrintingService(1),
    Brother(2);

    private final int id;
    private DevicePrinterInformationType(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Unknown ids, such as 3 or -1, decode to NotDefined, the same constant as id 0.
     */
    public static DevicePrinterInformationType fromInteger(int value)
    {
        switch (value) {
            case 0:
                return DevicePrinterInformationType.NotDefined;
            case 1:
                return DevicePrinterInformationType.BadgePrintingService;
            case 2:
                return DevicePrinterInformationType.Brother;
        }
        return DevicePrinterInformationType.NotDefined;
    }
}
