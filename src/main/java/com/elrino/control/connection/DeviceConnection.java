/*
 * Base for per-device transports; it tracks a connected or disconnected status and tells the
 * listener on every change. The constructor calls startConnection before the subclass constructor
 * body and field initializers run, so at that point subclass fields still hold their default
 * values.
 */
package com.elrino.control.connection;

import com.elrino.control.IControlUpdateListener;
import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.ControlDeviceStatus;
import com.elrino.control.model.configuration.ControlDevice;

public abstract class DeviceConnection {

    private DeviceConnectionStatus status = DeviceConnectionStatus.Disconnected;
    private IControlUpdateListener updateListener;

    protected ControlDevice device;
    protected ControlLogger logger;

    public DeviceConnection(ControlDevice device, IControlUpdateListener updateListener) {

        this.device = device;
        this.updateListener = updateListener;
        this.logger = ControlLoggerFactory.getInstance();

        startConnection();
    }

    /**
     * Every call notifies the listener, even when the status does not change.
     */
    protected void setConnected() {
        this.status = DeviceConnectionStatus.Connected;
        notifyConnectionStatus();
    }

    public boolean isConnected() {
        return this.status == DeviceConnectionStatus.Connected;
    }

    protected void setDisconnected() {
        this.status = DeviceConnectionStatus.Disconnected;
        notifyConnectionStatus();
    }

    public void notifyConnectionStatus() {
        updateListener.onDeviceStatusChanged(ControlDeviceStatus.fromDevice(device, this.status));
    }

    /**
     * Runs inside the base constructor, before the subclass's own field initializers.
     */
    abstract void startConnection();

    /**
     * Returns the device's reply as text; each transport decides how it uses delay, retry, end
     * character and verification.
     */
    public abstract String executeCommand(String command, int delay, boolean retry, Character endChar, boolean useVerification);
    public abstract String executeCommand(byte[] command, int delay, boolean retry, Character endChar, boolean useVerification);

    public abstract void close();

}
