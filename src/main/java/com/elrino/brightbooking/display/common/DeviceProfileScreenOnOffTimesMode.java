/*
 * Lists the three per-day screen on/off modes with ids 0 to 2 and decodes an int id back to a
 * mode.
 */
package com.elrino.brightbooking.display.common;

public enum DeviceProfileScreenOnOffTimesMode
{
    ScreenOffEntireDay(0),
    ScreenOnEntireDay(1),
    SpecifiedTimes(2);

    private final int id;
    DeviceProfileScreenOnOffTimesMode(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Out-of-range ids, for example 3 or -1, decode to ScreenOffEntireDay, the same as 0.
     */
    public static DeviceProfileScreenOnOffTimesMode fromInteger(int value)
    {
        switch (value) {
            case 0:
                return DeviceProfileScreenOnOffTimesMode.ScreenOffEntireDay;
            case 1:
                return DeviceProfileScreenOnOffTimesMode.ScreenOnEntireDay;
            case 2:
                return DeviceProfileScreenOnOffTimesMode.SpecifiedTimes;
        }
        return DeviceProfileScreenOnOffTimesMode.ScreenOffEntireDay;
    }
}
