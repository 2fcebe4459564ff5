package com.elrino.control.statemanagement.verification;

import com.elrino.control.connection.DeviceConnection;
import com.elrino.control.connection.DeviceConnectionFactory;
import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;

import java.util.List;
import java.util.UUID;

/**
 * Background loop for one device: every delay milliseconds it looks up the device connection and,
 * if connected, verifies each command with a fresh executor, sharing one cache and one start time
 * across the round. kill sets a flag that is checked before and after sleeping and between
 * commands, so a round stops at the next command boundary. Exceptions are logged and the loop
 * continues.
 */
public class VerificationCommandHandler implements Runnable
{
    private VerificationCommandExecutor executor;

    /**
     * volatile so a kill call from another thread is seen by the running loop.
     */
    private volatile boolean killed = false;
    private ControlLogger logger = ControlLoggerFactory.getInstance();

    private UUID deviceId;
    private List<ControlDeviceGroupItemCommand> commands;
    private int delay;
    /**
     * A command whose id is in this list accepts an empty response as verified.
     */
    private final List<UUID> allowEmptyIds;

    private VerificationCommandCache cache;

    public VerificationCommandHandler(UUID deviceId, List<ControlDeviceGroupItemCommand> commands, int delay, List<UUID> allowEmptyIds) {
        this.deviceId = deviceId;
        this.commands = commands;
        this.delay = delay;
        this.allowEmptyIds = allowEmptyIds;

        this.cache = new VerificationCommandCache();
    }

    @Override
    public void run() {
        // Repeats the verification round until killed
        while (true) {
            try {
                if (this.killed) {
                    return;
                }

                try {
                    Thread.sleep(this.delay);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; only kill ends the loop.
                    e.printStackTrace();
                }

                if (this.killed) {
                    return;
                }

                // The connection is looked up every round, so a connection that changes between
                // rounds is picked up.
                DeviceConnection connection = DeviceConnectionFactory.getConnection(this.deviceId);
                if (connection != null && connection.isConnected()) {
                    this.executor = new VerificationCommandExecutor(this.deviceId, connection);
                    long startTime = System.currentTimeMillis();

                    // Cleared so a round never reuses responses from the previous round.
                    this.cache.clear();

                    for (ControlDeviceGroupItemCommand command : this.commands) {
                        if (this.killed) {
                            return;
                        }

                        boolean emptyResultAllowed = this.allowEmptyIds.contains(command.id);

                        this.executor.executeVerificationCommand(command, startTime, this.cache, emptyResultAllowed);
                    }
                }

            } catch (Exception e) {
                logger.error("Verification error occurred. " + e.getMessage());
                this.executor = null;
                e.printStackTrace();
            }
        }
    }

    public void kill() {
        this.killed = true;
    }
}
