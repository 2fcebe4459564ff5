/*
 * One measurement: sensor id, int status, timestamp string, RSSI and battery level.
 */
package com.elrino.brightbooking.display.common;

import java.math.BigDecimal;

public class SensorIngestModifyMeasurement
{
    public String SensorId;
    public int Status;
    public String MeasuredAt;
    public BigDecimal RSSI;
    public BigDecimal BatteryLevel;
}
