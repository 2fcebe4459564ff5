/*
 * Holds one printer entry, identified only by its name.
 */
package com.elrino.brightbooking.display.common;

public class PrinterResultPrinter
{
    public String Name;
}
