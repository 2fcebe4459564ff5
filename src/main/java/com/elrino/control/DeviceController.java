/*
 * Owns one device's update queue and the executor thread that drains it; the constructor starts
 * that thread at once. executeUpdate marks the group item as Starting and enqueues the update,
 * keeping at most one pending update per group item. terminate and requestCurrentUpdates pass
 * straight through to the executor.
 */
package com.elrino.control;

import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.GroupItemUpdate;
import com.elrino.control.model.configuration.ControlDevice;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.verification.VerificationState;
import com.elrino.control.statemanagement.verification.VerificationStatus;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceController {
	
	private ControlLogger logger = ControlLoggerFactory.getInstance();
	
	/**
	 * Unbounded; edits made here and the executor's peek-and-take pair both hold updateQueueLock.
	 */
	private BlockingQueue<GroupItemUpdate> updateQueue = new LinkedBlockingQueue<>();
	private ReentrantLock updateQueueLock = new ReentrantLock();
	private ControlDevice device;
	private DeviceCommandExecutor executor;

	public DeviceController(ControlDevice device, IControlUpdateListener updateProcessor) {

		this.device = device;
		this.executor = new DeviceCommandExecutor(updateQueue, updateQueueLock, device, updateProcessor);
		new Thread(executor).start();
	}


	public void executeUpdate(GroupItemUpdate upd) {
		// Set even when the update is then dropped as a duplicate.
		StateManagementFactory.getGroupItemStateManagerInstance(device.id)
				.setVerificationState(upd.deviceGroupItem.id, new VerificationState(VerificationStatus.Starting, upd.initiatedBy, upd.args));

        try {
            updateQueueLock.lock();
            // Removing while iterating is allowed because a LinkedBlockingQueue iterator is weakly
            // consistent.
            for(GroupItemUpdate existingUpd : updateQueue) {
                if(existingUpd.deviceGroupItem.id.equals(upd.deviceGroupItem.id)) {

                	// Equal args, deep-compared so nested arrays count, mean the new update is
                	// dropped and the queued one keeps its place; different args mean the queued
                	// one is removed and the new one goes to the tail.
                	if(Arrays.deepEquals(existingUpd.args,  upd.args)) {
						return;
					}
                    updateQueue.remove(existingUpd);
                }
            }
            updateQueue.add(upd);
        }
        finally {
            updateQueueLock.unlock();
        }
	}

	/**
	 * Does not join the executor thread.
	 */
	public void terminate() {
		executor.stop();
	}

	public void requestCurrentUpdates() {
		executor.sendDeviceStatus();
	}

	public ControlDevice getDevice(){
		return this.device;
	}

}
