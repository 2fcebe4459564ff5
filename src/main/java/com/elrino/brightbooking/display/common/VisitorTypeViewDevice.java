/*
 * Configuration of one visitor type on the device: its name map, badge printing, input fields,
 * sign-out and done screens, photo, terms and host settings. Most optional parts come as a Show or
 * Enabled flag, an id, and a resolved object or a map of strings. Every flag is a boxed Boolean,
 * so an unset flag is null, and unboxing it in a condition throws.
 */
package com.elrino.brightbooking.display.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class VisitorTypeViewDevice {
    public UUID Id;
    public int Index;
    public UUID ConfigurationId;
    public HashMap<String, String> Name;

    /**
     * The badge appears both as an object and as its id, and nothing here keeps the two in step.
     */
    public VisitorBadgeViewDevice BadgePrintBadge;
    public UUID BadgePrintBadgeId;
    public Boolean BadgePrintBadgePhotoCircular;
    public Boolean BadgePrintEnabled;
    public Boolean Enabled;
    /**
     * Lists the VisitorTypeField definitions for this type; each one's Type is a
     * VisitorTypeFieldType id.
     */
    public ArrayList<VisitorTypeField> InputFields;
    public Boolean ShowSignOutLogo;
    public UUID SignOutLogoId;
    public MediaItemView SignOutLogo;

    public Boolean ShowSignOutTitle;
    public HashMap<String, String> SignOutTitle;

    public Boolean ShowSignOutMessage;
    public HashMap<String, String> SignOutMessage;

    public Boolean ShowDoneLogo;
    public UUID DoneLogoId;
    public MediaItemView DoneLogo;

    public Boolean ShowDoneTitle;
    public HashMap<String, String> DoneTitle;

    public Boolean ShowDoneMessage;
    public HashMap<String, String> DoneMessage;

    public Boolean PhotoEnabled;
    public Boolean PhotoAllowSkip;
    public Boolean PhotoCircular;

    public Boolean ShowTermsAndConditionsHeader;
    public UUID TermsAndConditionsHeaderId;
    public MediaItemView TermsAndConditionsHeader;

    public Boolean ShowTermsAndConditionsTitle;
    public HashMap<String, String> TermsAndConditionsTitle;

    public Boolean ShowTermsAndConditionsMessage;
    public HashMap<String, String> TermsAndConditionsMessage;

    public Boolean TermsAndConditionsEnabled;
    public UUID TermsAndConditionsId;
    public VisitorTermsAndConditionsViewDevice TermsAndConditions;

    public Boolean HostEnabled;
    public Boolean HostAutomaticSearch;
    public Boolean HostAutomaticSearchFilterByRoles;
    /**
     * Role ids are held as strings, unlike the UUID ids used elsewhere in this class.
     */
    public List<String> HostAutomaticSearchFilterByRoleIds;
    public Boolean HostAllowSkip;
}
