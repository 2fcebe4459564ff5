/*
 * Terms-and-conditions data for the device. DoNotAskAgainMode holds a
 * VisitorTermsAndConditionsDoNotAskAgainMode id, and both Integer fields may be null.
 */
package com.elrino.brightbooking.display.common;

import java.util.HashMap;
import java.util.UUID;

public class VisitorTermsAndConditionsViewDevice {
    public UUID Id;
    public HashMap<String, String> Text;
    public String Name;
    public String Version;
    public Integer DoNotAskAgainMode; // VisitorTermsAndConditionsDoNotAskAgainMode
    public Integer AskAgainAfterXDaysAmount;
}
