/*
 * Drains one device's queue of group item updates on a thread of its own and turns each update
 * into device commands. run() first builds a TCP or HTTP connection to match the device's
 * connection type and registers it by device id. It then loops: under the shared lock it peeks at
 * the queue and takes an update, or sleeps up to a second on the Doze until stop() aborts it.
 * executeCommands fills each control command's template with the update's args, sends it the
 * configured number of times, and records a verified state for each command.
 */
package com.elrino.control;

import com.elrino.control.connection.DeviceConnection;
import com.elrino.control.connection.DeviceConnectionFactory;
import com.elrino.control.connection.DeviceConnectionHttp;
import com.elrino.control.connection.DeviceConnectionTcp;
import com.elrino.control.doze.Doze;
import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.GroupItemUpdate;
import com.elrino.control.model.configuration.ControlDevice;
import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;
import com.elrino.control.model.configuration.ControlDeviceGroupItemControlCommand;
import com.elrino.control.model.configuration.types.ChecksumType;
import com.elrino.control.model.configuration.types.ConnectionType;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.controlcommand.ControlCommandStateManager;
import com.elrino.control.statemanagement.verification.VerificationState;
import com.elrino.control.statemanagement.verification.VerificationStatus;
import com.elrino.control.template.TemplateProcessor;
import com.elrino.control.util.HexadecimalHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceCommandExecutor implements Runnable {

    private ControlLogger logger = ControlLoggerFactory.getInstance();
    private DeviceConnection deviceConnection;

    /**
     * Used only when the queue is empty; stop() aborts it, and run() returns on its next check.
     */
    private Doze queueDoze = new Doze();

    private BlockingQueue<GroupItemUpdate> updateQueue;
    /**
     * Shared with DeviceController, which holds it while it removes duplicates, so the peek and
     * take here act as one step against those edits.
     */
    private ReentrantLock updateQueueLock;
    private ControlDevice device;
    private IControlUpdateListener updateListener;

    /**
     * Looked up once by device id; executeCommands stores here one verification state per command
     * template.
     */
    private ControlCommandStateManager controlCommandStateManager;

    public DeviceCommandExecutor(BlockingQueue<GroupItemUpdate> updateQueue, ReentrantLock updateQueueLock, ControlDevice device, IControlUpdateListener updateListener) {
        this.updateQueue = updateQueue;
        this.updateQueueLock = updateQueueLock;
        this.device = device;
        this.updateListener = updateListener;

        this.controlCommandStateManager = StateManagementFactory.getControlCommandStateManagerInstance(device.id);
    }

    @Override
    public void run() {

        // Any connection type other than TCP falls back to HTTP. The connection is built on this
        // executor thread, so the TCP constructor's blocking connect does not hold up the thread
        // that created the controller.
        if (device.connectionType == ConnectionType.TCP) {
            this.deviceConnection = new DeviceConnectionTcp(device, updateListener);
        } else {
            this.deviceConnection = new DeviceConnectionHttp(device, updateListener);
        }
        // Replaces any connection registered earlier under the same device id.
        DeviceConnectionFactory.addConnection(device.id, deviceConnection);

        while (true) {

            Doze.Alarm alarm = Doze.Alarm.Alarm;
            try {
                // The lock is released on both branches before executing or sleeping, so the
                // controller can enqueue while a command runs.
                updateQueueLock.lock();
                if (updateQueue.peek() != null)
                {
                    // take() does not wait here because peek saw an element, and the controller
                    // removes entries only while holding this same lock.
                    GroupItemUpdate upd = updateQueue.take();
                    updateQueueLock.unlock();
                    executeCommands(upd);
                } else {
                    updateQueueLock.unlock();
                    alarm = queueDoze.doze(1, TimeUnit.SECONDS);
                }

                // Only an aborted doze ends the loop; after a dequeued update, alarm keeps its
                // default Alarm value and the loop goes on.
                if(alarm == Doze.Alarm.Abort) return;
            }
            catch (InterruptedException e) {
                // An interrupt is printed and the loop keeps running.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every control command of every group item command, in order; a group item command whose
     * controlCommands is null is skipped.
     */
    private void executeCommands(GroupItemUpdate upd) {

        for (ControlDeviceGroupItemCommand gic : upd.deviceGroupItem.commands) {
            if (gic.controlCommands != null) {
                for (ControlDeviceGroupItemControlCommand command : gic.controlCommands) {

                    String result;

                    // Evaluate template commands
                    try {
                        // A template error makes result null, which skips the sends and leaves
                        // this command's verification state unchanged.
                        result = TemplateProcessor.processTemplateFromArgs(command.command, upd.args);
                    } catch (io.marioslab.basis.template.Error.TemplateException e) {
                        logger.warn("Cancelled a command because the template could not be processed. TemplateException: " + e, device);
                        result = null;
                    }

                    if (result != null) {
                        // Marked Verified before anything is sent, and stored after all repeats
                        // whatever the sends returned.
                        VerificationState verificationState = new VerificationState(VerificationStatus.Verified, upd.initiatedBy, upd.args);
                        verificationState.initiator = upd.initiatedBy;
                        // A count below one becomes one, so 0 or -3 sends once and 3 sends three
                        // times.
                        int repeats = gic.controlAmountOfRepeats;
                        if (repeats < 1) {
                            repeats = 1;
                        }

                        while (repeats > 0) {
                            repeats--;

                            if (gic.checksumType == ChecksumType.Samsung) {
                                String commandWithChecksum;
                                try {
                                    commandWithChecksum = result;
                                    // If commandlength = 10 then add a checksum as the checksum is excluded
                                    if (result.length() == 10) {
                                        commandWithChecksum = result + HexadecimalHelper.getSamsungChecksum(result);
                                    }

                                    // The hex string is decoded to bytes, so a 12-character string
                                    // becomes 6 bytes; strings of other lengths than 10 are sent
                                    // without an added checksum.
                                    deviceConnection.executeCommand(HexadecimalHelper.hexStringToByteArray(commandWithChecksum), gic.controlDelay,
                                            true, ControlConfig.MESSAGE_END_CHARACTERS.get(gic.controlMessageEndMode), gic.usingVerification());
                                } catch (Exception e) {
                                    // Covers checksum, hex decoding and the send itself; only this
                                    // repeat is lost and the loop continues.
                                    logger.error("Something went wrong with calculating Samsung checksum: " + e, device);
                                }
                            } else if (gic.checksumType == ChecksumType.Sony) {
                                // Not supported yet, so the command is only logged and
                                // skipped. The remaining repeats and commands still run.
                                logger.error("Sony is not yet supported", device);
                            } else {
                                    deviceConnection.executeCommand(result, gic.controlDelay, true,
                                        ControlConfig.MESSAGE_END_CHARACTERS.get(gic.controlMessageEndMode), gic.usingVerification());
                            }
                        }

                        // Keyed by the template text, not the filled-in result, so the same
                        // command run with different args overwrites a single entry.
                        controlCommandStateManager.setVerificationState(command.command, verificationState);
                    }
                }
            }
        }
    }

    /**
     * run() returns only when a doze reports Abort, which happens on an empty-queue wait, while
     * the connection is closed right away; before run() has created the connection, only the doze
     * is aborted.
     */
    public void stop() {
        queueDoze.abort();
        if (deviceConnection != null) {
            deviceConnection.close();
        }
    }

    /**
     * Has no effect until run() has built the connection.
     */
    public void sendDeviceStatus() {
        if (deviceConnection != null) {
            deviceConnection.notifyConnectionStatus();
        }
    }

}
