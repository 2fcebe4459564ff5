/*
 * Enumerates printer status codes spaced in groups of ten, with three error codes sharing 20 to
 * 22, and decodes an int code back to a constant.
 */
package com.elrino.brightbooking.display.common;

public enum DevicePrinterStatus
{
    Unknown(0),
    Ok(10),
    ErrorBadRequest(20),
    ErrorUnauthorized(21),
    ErrorInternalServerError(22),
    NotFound(30),
    PostVisitorDetailsFailed(40);

    private final int id;
    DevicePrinterStatus(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Code 0 has no case of its own; it and any unmatched code, such as 23 or 50, reach the
     * Unknown fallback.
     */
    public static DevicePrinterStatus fromInteger(int value)
    {
        switch (value) {
            case 10:
                return DevicePrinterStatus.Ok;
            case 20:
                return DevicePrinterStatus.ErrorBadRequest;
            case 21:
                return DevicePrinterStatus.ErrorUnauthorized;
            case 22:
                return DevicePrinterStatus.ErrorInternalServerError;
            case 30:
                return DevicePrinterStatus.NotFound;
            case 40:
                return DevicePrinterStatus.PostVisitorDetailsFailed;
        }
        return DevicePrinterStatus.Unknown;
    }
}
