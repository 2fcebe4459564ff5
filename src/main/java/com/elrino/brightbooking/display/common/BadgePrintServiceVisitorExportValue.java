/*
 * One exported visitor field: its label, its field type and its value.
 */
package com.elrino.brightbooking.display.common;

public class BadgePrintServiceVisitorExportValue {
    public String Field;

    public VisitorTypeFieldType Type;

    public String Value;
}
