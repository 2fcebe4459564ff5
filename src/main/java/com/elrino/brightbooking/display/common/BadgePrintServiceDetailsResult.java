/*
 * One boxed flag, PrintBadge, which may be null as well as true or false.
 */
package com.elrino.brightbooking.display.common;

public class BadgePrintServiceDetailsResult {
    public Boolean PrintBadge;
}
