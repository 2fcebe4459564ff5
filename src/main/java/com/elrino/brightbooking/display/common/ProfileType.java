/*
 * Lists the device profile kinds with explicit int ids and decodes an id back to a kind.
 */
package com.elrino.brightbooking.display.common;

public enum ProfileType
{
    RoomDisplay(0),
    /**
     * Declared second but given id 7, so from here on ordinal and id differ, e.g. WayFinder has
     * ordinal 2 and id 1; compare stored values through getValue, not ordinal().
     */
    RoomPresenterDisplay(7),
    WayFinder(1),
    Room(2),
    Desk(3),
    MapViewer(4),
    RfReceiver(5),
    VisitorRegistration(6);

    private final int id;
    ProfileType(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Ids outside 0 to 7 fall back to RoomDisplay.
     */
    public static ProfileType fromInteger(int value)
    {
        switch (value) {
            case 0:
                return ProfileType.RoomDisplay;
            case 1:
                return ProfileType.WayFinder;
            case 2:
                return ProfileType.Room;
            case 3:
                return ProfileType.Desk;
            case 4:
                return ProfileType.MapViewer;
            case 5:
                return ProfileType.RfReceiver;
            case 6:
                return ProfileType.VisitorRegistration;
            case 7:
                return ProfileType.RoomPresenterDisplay;
        }
        return ProfileType.RoomDisplay;
    }
}
