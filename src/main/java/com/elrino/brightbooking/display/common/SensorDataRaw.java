/*
 * Holds one raw sensor reading and derives ambient temperature, battery voltage and signal
 * strength from raw byte values. Each calculate method computes a double, wraps it with
 * BigDecimal.valueOf and rounds half-up to two decimals. toString renders a multi-line block, and
 * clone makes a field-by-field copy.
 */
package com.elrino.brightbooking.display.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SensorDataRaw
{
    public String IpAddress;
    public String Type;
    public String Version;
    public BigDecimal Ambient;
    public BigDecimal Battery;
    public int TxSeq;
    public String TxType;
    public int RxSeq;
    public SensorOccupationStatus State;
    public BigDecimal RSSI;
    public Long Time;

    public void calculateAmbient(int byte1, int byte2)
    {
        // The two bytes combine big-endian as byte1*256+byte2; e.g. 5 and 0 give 1280, then
        // (2000-1280-518)*32/649 = 9.9599..., stored as 9.96.
        double AmbientDouble = (2000.00 - ((byte1 * 256) + byte2) - 518.00) * 32.00 / 649.00;
        Ambient = BigDecimal.valueOf(AmbientDouble);
        Ambient = Ambient.setScale(2, RoundingMode.HALF_UP);
    }

    public void calculateBattery(int byte1, int byte2)
    {
        // Same big-endian combination scaled by 4.53/1159: bytes 4 and 135 give 1159, so the
        // result is about 4.53 and is stored as 4.53.
        double BatteryDouble = ((byte1 * 256) + byte2) * 4.53 / 1159.00;
        Battery = BigDecimal.valueOf(BatteryDouble);
        Battery = Battery.setScale(2, RoundingMode.HALF_UP);
    }

    public void calculateRSSI(int valuehex)
    {
        // Subtracts 256, so an input of 200 yields -56.00.
        double RSSIDouble = valuehex - 256.0;
        RSSI = BigDecimal.valueOf(RSSIDouble);
        RSSI = RSSI.setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public String toString()
    {
        // Unset reference fields print as null, while the int sequence fields print 0.
        String result = "-------------------------\n" +
                IpAddress + " " + Type + " " + Version + "\n" +
                Ambient + "°C " + Battery + "v" + "\n" +
                TxSeq + " " + TxType + " " + RxSeq + "\n" +
                State + " " + RSSI + "dbm" + "\n" +
                Time + "\n";
        return result;
    }

    @Override
    public SensorDataRaw clone()
    {
        // Shallow copy that builds a new object instead of calling super.clone; String, BigDecimal
        // and enum values are immutable, so sharing them keeps the copy independent.
        SensorDataRaw copy = new SensorDataRaw();
        copy.IpAddress = IpAddress;
        copy.Type = Type;
        copy.Version = Version;
        copy.Ambient = Ambient;
        copy.Battery = Battery;
        copy.TxSeq = TxSeq;
        copy.TxType = TxType;
        copy.RxSeq = RxSeq;
        copy.State = State;
        copy.RSSI = RSSI;
        copy.Time = Time;
        return copy;
    }
}
