/*
 * Badge print service settings; each field is boxed, so it may be null.
 */
package com.elrino.brightbooking.display.common;

public class BadgePrintServiceConfiguration {
    public Integer Version;
    public Boolean PostVisitorDetails;
}
