/*
 * A visitor as the device sees it: adds name, sign-in and sign-out times, host, type, photo and
 * terms approval to the badge fields.
 */
package com.elrino.brightbooking.display.common;

import java.util.Date;
import java.util.UUID;

public class VisitorViewDevice extends VisitorViewBadge {
    public UUID Id;

    public String Name;

    public String SignedInAt;
    public String SignedOutAt;

    public String StartTime;
    public String EndTime;
    public Integer HostId;
    public UserViewFindResult Host;

    public VisitorTypeViewDevice Type;
    public UUID TypeId;

    public UUID PreRegistrationPersonId;

    public UUID PhotoId;
    public MediaItemView Photo;

    public UUID TermsAndConditionsId;
    public String TermsAndConditionsVersion;
    public Date TermsAndConditionsApprovedAt;

    /**
     * Returns the stored Name field directly, whereas VisitorModify searches Values for it.
     */
    public String getName() {
        return Name;
    }

    /**
     * Joins the non-Name values that are neither null nor empty, each ending in a newline. For
     * example, a name, an empty phone and company Acme give "Acme\n".
     */
    public String getExtra() {
        String output = "";
        for (VisitorFieldValue field : Values) {
            if (field.Type != VisitorTypeFieldType.Name.getValue() && field.Value != null && !field.Value.equals("")) {
                output += field.Value + "\n";
            }
        }

        return output;
    }
}
