/*
 * Holds a display profile's settings: its type and name, device protection, volume, a scheduled
 * reboot time, per-weekday screen on/off rules and visitor-registration button options. Every
 * field except Type is a nullable wrapper or String, so absent values read as null.
 */
package com.elrino.brightbooking.display.common;

public class ProfileViewDisplay
{
    /**
     * Primitive int, so an unset Type reads as 0, the id ProfileType gives to RoomDisplay.
     */
    public int Type;
    public Integer Id;
    public String Name;
    public Boolean DeviceProtectedSettings;
    /**
     * Kept as a String, so a pincode with leading zeros such as 0042 keeps them.
     */
    public String DeviceProtectedSettingsPincode;
    public Integer DeviceVolumeLevel;
    /**
     * Stored as a String; this class neither parses nor checks its format.
     */
    public String DeviceScheduledRebootAt;
    /**
     * Each weekday repeats the same trio from here on: a nullable Integer mode and on and off
     * times as Strings.
     */
    public Integer OnOffTimesMondayMode;
    public String OnOffTimesMondayOnTime;
    public String OnOffTimesMondayOffTime;
    public Integer OnOffTimesTuesdayMode;
    public String OnOffTimesTuesdayOnTime;
    public String OnOffTimesTuesdayOffTime;
    public Integer OnOffTimesWednesdayMode;
    public String OnOffTimesWednesdayOnTime;
    public String OnOffTimesWednesdayOffTime;
    public Integer OnOffTimesThursdayMode;
    public String OnOffTimesThursdayOnTime;
    public String OnOffTimesThursdayOffTime;
    public Integer OnOffTimesFridayMode;
    public String OnOffTimesFridayOnTime;
    public String OnOffTimesFridayOffTime;
    public Integer OnOffTimesSaturdayMode;
    public String OnOffTimesSaturdayOnTime;
    public String OnOffTimesSaturdayOffTime;
    public Integer OnOffTimesSundayMode;
    public String OnOffTimesSundayOnTime;
    public String OnOffTimesSundayOffTime;
    public Boolean DisplayIsControl;
    /**
     * Sign-in and sign-out each have an Integer mode, and each button has a Visible and an AsMain
     * flag, all nullable Booleans.
     */
    public Integer DisplayVisitorRegistrationSignInMode;
    public Boolean DisplayVisitorRegistrationButtonSignInVisible;
    public Boolean DisplayVisitorRegistrationButtonSignInAsMain;
    public Integer DisplayVisitorRegistrationSignOutMode;
    public Boolean DisplayVisitorRegistrationButtonSignOutVisible;
    public Boolean DisplayVisitorRegistrationButtonSignOutAsMain;
    public Boolean DisplayVisitorRegistrationButtonIHaveAQRCodeVisible;
    public Boolean DisplayVisitorRegistrationButtonIHaveAQRCodeAsMain;
    public Boolean DisplayVisitorRegistrationButtonBeenHereBeforeVisible;
    public Boolean DisplayVisitorRegistrationButtonBeenHereBeforeAsMain;
}
