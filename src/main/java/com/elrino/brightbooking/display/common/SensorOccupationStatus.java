/*
 * Occupancy states with ids 0, 10 and 11, exposed through getValue; this enum has no fromInteger.
 */
package com.elrino.brightbooking.display.common;

public enum  SensorOccupationStatus
{
    Occupied(0),
    Unoccupied(10),
    UnoccupiedHotseat(11);

    private final int id;
    private SensorOccupationStatus(int id) { this.id = id; }

    public int getValue() { return id; }
}
