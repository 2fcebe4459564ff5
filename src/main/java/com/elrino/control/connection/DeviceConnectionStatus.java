/*
 * The two states a DeviceConnection tracks and reports.
 */
package com.elrino.control.connection;

public enum DeviceConnectionStatus {
    Disconnected,
    Connected
}
