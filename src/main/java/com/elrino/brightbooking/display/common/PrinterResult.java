/*
 * Pairs a nullable PrinterFound flag with a list of named printers.
 */
package com.elrino.brightbooking.display.common;

import java.util.List;

public class PrinterResult
{
    public Boolean PrinterFound;
    public List<PrinterResultPrinter> Printers;
}
