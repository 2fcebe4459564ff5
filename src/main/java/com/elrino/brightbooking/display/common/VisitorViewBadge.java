/*
 * Base class holding the field values and QR code id shared by VisitorModify and
 * VisitorViewDevice.
 */
package com.elrino.brightbooking.display.common;

import java.util.ArrayList;

public class VisitorViewBadge {
    public ArrayList<VisitorFieldValue> Values;
    public String QrCodeId;
}
