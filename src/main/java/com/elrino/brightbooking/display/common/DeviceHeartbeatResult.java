/*
 * Result of a heartbeat, holding the assigned profile and the content data that profile needs. The
 * hasProfile methods decode Profile.Type through ProfileType.fromInteger and sort the types into
 * web-app, RF receiver and visitor registration groups. The hasValidContent methods then check
 * that the data object matching the type is present. toString builds a one-line summary from the
 * same checks.
 */
package com.elrino.brightbooking.display.common;

public class DeviceHeartbeatResult {
    public Integer Id;
    public Integer LocationId;
    public String LocationName;
    public ProfileViewDisplay Profile;
    public SpaceView Space;
    public WayFinderView WayFinder;
    public MapViewerView MapViewer;
    public Boolean RfReceiverWebserverEnabled;
    public VisitorConfigurationViewDevice VisitorConfiguration;
    public DevicePrinter VisitorConfigurationPrinter;
    public Boolean Changed;
    public String NestedDataVersion;
    public Boolean NestedChanged;
    public ApplicationVersionView ApplicationVersionUpdate;
    public int ApplicationVersionUpdateMoment;

    /**
     * A result without a Profile (none assigned) has no profile type, so every hasProfile and
     * hasValidContent method gives false for it.
     */
    public Boolean hasProfileWebApp() {
        if (Profile == null) return false;
        ProfileType profileType = ProfileType.fromInteger(Profile.Type);
        return profileType == ProfileType.RoomDisplay
                || profileType == ProfileType.WayFinder
                || profileType == ProfileType.MapViewer;
    }

    public Boolean hasProfileRfReceiver() {
        if (Profile == null) return false;
        ProfileType profileType = ProfileType.fromInteger(Profile.Type);
        return profileType == ProfileType.RfReceiver;
    }

    public Boolean hasProfileVisitorRegistration() {
        if (Profile == null) return false;
        ProfileType profileType = ProfileType.fromInteger(Profile.Type);
        return profileType == ProfileType.VisitorRegistration;
    }

    /**
     * True when the type falls into one of the three groups; a type outside them, or no Profile,
     * gives false.
     */
    public Boolean hasKnownProfile() {
        return hasProfileWebApp() || hasProfileRfReceiver() || hasProfileVisitorRegistration();
    }

    public Boolean hasValidContentForTypeWebApp() {
        // Only WebApps
        if (!hasProfileWebApp()) return false;

        // Check valid profile content
        ProfileType profileType = ProfileType.fromInteger(Profile.Type);
        // Each type needs its own data object: a RoomDisplay profile with Space null, for example,
        // falls through to false.
        if (profileType == ProfileType.RoomDisplay && Space != null) return true;
        if (profileType == ProfileType.WayFinder && WayFinder != null) return true;
        if (profileType == ProfileType.MapViewer && MapViewer != null) return true;
        return false;
    }

    /**
     * An RF receiver profile needs no data beyond the profile itself.
     */
    public Boolean hasValidContentForTypeRf() {
        // Only RF
        if (!hasProfileRfReceiver()) return false;

        // No further checks necessary
        return true;
    }

    /**
     * Valid only with a VisitorConfiguration present; the printer configuration is not checked.
     */
    public Boolean hasValidContentForTypeVisitorRegistration() {
        // Only Visitor Registration
        if (!hasProfileVisitorRegistration()) return false;

        // Check valid profile content
        if (VisitorConfiguration != null) return true;
        return false;
    }

    public Boolean hasValidContentForType() {
        return hasValidContentForTypeWebApp() || hasValidContentForTypeRf() || hasValidContentForTypeVisitorRegistration();
    }

    /**
     * Static so that a null result can be described too; null gives DeviceHeartbeatResult=null.
     */
    public static String toString(DeviceHeartbeatResult heartbeatResult) {
        if (heartbeatResult == null) return "DeviceHeartbeatResult=null";

        String msg = "DeviceHeartbeatResult profile=";
        msg += heartbeatResult.Profile != null ? "not-null" : "null";
        msg += " content=";
        // With no Profile the summary ends here, as DeviceHeartbeatResult profile=null
        // content=no-valid-content (null).
        if (heartbeatResult.Profile == null) return msg + "no-valid-content (null)";
        ProfileType profileType = ProfileType.fromInteger(heartbeatResult.Profile.Type);
        if (heartbeatResult.hasValidContentForType()) {
            // Each name lookup below is reached only after hasValidContentForType has found that
            // type's data object non-null, so a RoomDisplay result with Space named Hall A ends in
            // content=room (Hall A).
            if (profileType == ProfileType.RoomDisplay) msg += "room (" + heartbeatResult.Space.Name + ")";
            else if (profileType == ProfileType.WayFinder) msg += "wayFinder (" + heartbeatResult.WayFinder.Name + ")";
            else if (profileType == ProfileType.MapViewer) msg += "mapViewer (" + heartbeatResult.MapViewer.Name + ")";
            else if (profileType == ProfileType.RfReceiver) msg += "rfReceiver";
            else if (profileType == ProfileType.VisitorRegistration) msg += "visitorRegistration (" + heartbeatResult.VisitorConfiguration.Name + ")";
        } else {
            // Invalid content appends the profile type's string form, so the summary still shows
            // which type lacked its data.
            msg += "no-valid-content (" + profileType + ")";
        }

        return msg;
    }
}
