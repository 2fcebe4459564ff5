/*
 * Derives a verification state for each device group item from the states of its commands, which
 * the device's group item command manager holds. Writing an item state fans it out to every
 * command of the item. The item's own cached state changes only when a command change comes back
 * through the inner listener and all of that item's commands then match. Item listeners are
 * notified only on such a change.
 */
package com.elrino.control.statemanagement.groupitem;

import com.elrino.control.model.configuration.ControlDeviceGroupItem;
import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.groupitemcommand.GroupItemCommandStateManager;
import com.elrino.control.statemanagement.groupitemcommand.IGroupItemCommandStateListener;
import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupItemStateManager {
	
	private Map<UUID, VerificationState> states;
	private Map<UUID, List<IGroupItemStateListener>> listeners;
	/**
	 * One inner listener is registered for every command of every added item.
	 */
	private IGroupItemCommandStateListener groupItemCommandStateListener;
	
	private List<ControlDeviceGroupItem> groupItems;

	/**
	 * Shared with every other caller that asks the factory for this device id.
	 */
	private GroupItemCommandStateManager manager;

	public GroupItemStateManager(UUID deviceId) { 
		this.states = new HashMap<>();
		this.listeners = new HashMap<>();
		this.groupItems = new ArrayList<ControlDeviceGroupItem>();
		this.groupItemCommandStateListener = new GroupItemCommandStateListener();

		this.manager = StateManagementFactory.getGroupItemCommandStateManagerInstance(deviceId);
	}

	public void addListener(ControlDeviceGroupItem item, IGroupItemStateListener listener) {
		List<IGroupItemStateListener> itemStateListeners = this.listeners.get(item.id);

		if (itemStateListeners == null) {
			itemStateListeners = new ArrayList<IGroupItemStateListener>();
			this.listeners.put(item.id, itemStateListeners);
		}
		itemStateListeners.add(listener);

		for (ControlDeviceGroupItemCommand command : item.commands) {
			this.manager.addListener(command, groupItemCommandStateListener);
		}
		
		this.groupItems.add(item);
	}

	public boolean isVerificationState(ControlDeviceGroupItem item, VerificationState verificationState,
			boolean ownStatesOnly) {
		if (ownStatesOnly) {
			VerificationState oldState = this.states.get(item.id);
			return oldState != null && oldState.equals(verificationState);
		} else {
			// All commands must report the state; an item with no commands passes, since the loop
			// body never runs.
			for (ControlDeviceGroupItemCommand command : item.commands) {
				if (this.manager.isVerificationState(command, verificationState, false) == false) {
					return false;
				}
			}
			
			return true;
		}
	}

	public void setVerificationState(UUID groupItemId, VerificationState verificationState) {
		VerificationState oldState = this.states.get(groupItemId);
		
		// Keep the previous arguments when the new state brings none
		if(oldState != null && verificationState.args == null) {
			verificationState.setArgs(oldState.args);
		}	

		// The cached states map is not written here; it is updated only through
		// GroupItemCommandStateListener.
		for (ControlDeviceGroupItem item : this.groupItems) {
			if (item.id.equals(groupItemId)) {
				for (ControlDeviceGroupItemCommand command : item.commands) {					
					this.manager.setVerificationState(command.id, verificationState);
				}
			}
		}
	}

	public VerificationState getVerificationState(ControlDeviceGroupItem item) {
		// Gives the same result as a lookup by item id; null when the item has no stored state
		// yet.
		for (Map.Entry<UUID, VerificationState> entry : this.states.entrySet()) {
			if (entry.getKey().equals(item.id)) {
				return entry.getValue();
			}
		}

		return null;
	}

	class GroupItemCommandStateListener implements IGroupItemCommandStateListener {
		@Override
		public void onStateChange(UUID deviceCommandId, VerificationState state) {
			List<ControlDeviceGroupItem> itemsToUpdate = new ArrayList<ControlDeviceGroupItem>();

			for (ControlDeviceGroupItem item : groupItems) {
				for (ControlDeviceGroupItemCommand command : item.commands) {
					if (command.id.equals(deviceCommandId)) {
						itemsToUpdate.add(item);
						break;
					}
				}
			}
			
			for (ControlDeviceGroupItem itemToUpdate : itemsToUpdate) {
				// E.g. for an item with commands X and Y, X turning Verified while Y is None
				// leaves the item unchanged; once Y is also Verified, the item becomes Verified
				// and its listeners are told.
				if (isVerificationState(itemToUpdate, state, false)) {
					VerificationState itemState = states.get(itemToUpdate.id);

					// A repeat of the current item state is neither stored nor sent again.
					if (itemState == null || itemState.equals(state) == false) {
						states.put(itemToUpdate.id, state);

						List<IGroupItemStateListener> itemStateListeners = listeners.get(itemToUpdate.id);

						for (IGroupItemStateListener itemStateListener : itemStateListeners) {
							itemStateListener.onStateChange(itemToUpdate.id, state);
						}
					}
				}
			}
		}
	}
}
