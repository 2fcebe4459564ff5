/*
 * Visitor data for a modify request: it adds location, type, times, host, photo and terms approval
 * to the inherited badge fields. Name and extra text are derived from the inherited Values list.
 */
package com.elrino.brightbooking.display.common;

import java.util.Date;
import java.util.UUID;

public class VisitorModify extends VisitorViewBadge {
    public UUID Id;
    public Integer LocationId;
    public UUID PreRegistrationPersonId;
    public UUID TypeId;
    public String VisitDate;
    public String StartTime;
    public String EndTime;
    public Integer HostId;
    public String HostName;
    public Boolean SignInDirectly;
    public UUID PhotoId;
    public MediaItemView Photo;
    public UUID TermsAndConditionsId;
    public String TermsAndConditionsVersion;
    public Date TermsAndConditionsApprovedAt;

    /**
     * Returns the value of the first Name-type field, or an empty string if there is none. Values
     * must not be null, or the loop throws.
     */
    public String getName() {
        for (VisitorFieldValue field : Values) {
            if (field.Type == VisitorTypeFieldType.Name.getValue()) {
                return field.Value;
            }
        }

        return "";
    }

    /**
     * Joins every non-Name value, each followed by a newline. For example, email a@b and company
     * Acme give "a@b\nAcme\n". Unlike VisitorViewDevice, empty values are kept and become blank
     * lines.
     */
    public String getExtra() {
        String output = "";
        for (VisitorFieldValue field : Values) {
            if (field.Type != VisitorTypeFieldType.Name.getValue()) {
                output += field.Value + "\n";
            }
        }

        return output;
    }
}
