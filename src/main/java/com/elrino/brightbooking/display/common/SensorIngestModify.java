/*
 * Wraps a list of sensor measurements into one payload object.
 */
package com.elrino.brightbooking.display.common;

import java.util.List;

public class SensorIngestModify
{
    public List<SensorIngestModifyMeasurement> Measurements;
}
