/*
 * Turns device group item state changes into group-level notifications. Registering a group
 * subscribes one inner listener to every item of that group on the device's group item manager.
 * When an item's state changes, that listener finds each registered group holding the item and
 * applies the group's rules before notifying the group's listeners. In non-volume groups a
 * non-None state on one item pushes None to the group's other items. In volume groups a verified
 * mute-off instead marks the volume control item as verified, and the change is not passed to this
 * group's listeners.
 */
package com.elrino.control.statemanagement.group;

import com.elrino.control.model.configuration.ControlConfiguration;
import com.elrino.control.model.configuration.ControlDeviceGroup;
import com.elrino.control.model.configuration.ControlDeviceGroupItem;
import com.elrino.control.model.configuration.ControlGroup;
import com.elrino.control.model.configuration.ControlGroupItem;
import com.elrino.control.model.configuration.types.ControlGroupItemVolumeType;
import com.elrino.control.model.configuration.types.ControlGroupType;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.groupitem.GroupItemStateManager;
import com.elrino.control.statemanagement.groupitem.IGroupItemStateListener;
import com.elrino.control.statemanagement.verification.VerificationState;
import com.elrino.control.statemanagement.verification.VerificationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupStateManager {

	private Map<UUID, List<IGroupStateListener>> listeners;
	/**
	 * One shared inner listener serves every item of every registered group.
	 */
	private IGroupItemStateListener groupItemStateListener;

	private List<ControlDeviceGroup> groups;

	public GroupStateManager() {
		listeners = new HashMap<UUID, List<IGroupStateListener>>();
		groups = new ArrayList<ControlDeviceGroup>();
		groupItemStateListener = new GroupItemStateListener();
	}

	/**
	 * Registering the same group twice adds it to groups twice and subscribes its items twice, so
	 * its listeners hear each change twice.
	 */
	public void addListener(ControlDeviceGroup group, IGroupStateListener listener) {
		List<IGroupStateListener> groupStateListeners = listeners.get(group.id);

		if (groupStateListeners == null) {
			groupStateListeners = new ArrayList<IGroupStateListener>();
			listeners.put(group.id, groupStateListeners);
		}
		groupStateListeners.add(listener);

		GroupItemStateManager groupItemStateManager = StateManagementFactory
				.getGroupItemStateManagerInstance(group.deviceId);

		for (ControlDeviceGroupItem groupItem : group.items) {
			groupItemStateManager.addListener(groupItem, groupItemStateListener);
		}

		groups.add(group);
	}

	/**
	 * Returns the stored state of the given item in the given group only when its status equals
	 * status, otherwise null; the state comes from the manager of that group's device.
	 */
	public VerificationState getGroupItemVerificationState(UUID groupId, UUID groupItemId, VerificationStatus status,
			boolean ownStatesOnly) {
		for (ControlDeviceGroup group : groups) {
			GroupItemStateManager groupItemStateManager = StateManagementFactory
					.getGroupItemStateManagerInstance(group.deviceId);

			if (group.id.equals(groupId)) {
				for (ControlDeviceGroupItem groupItem : group.items) {
					if (groupItem.id.equals(groupItemId)) {
						VerificationState verificationState = groupItemStateManager.getVerificationState(groupItem);

						if (verificationState != null && verificationState.status == status) {
							return verificationState;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Replays each item state whose status is Verified to the listeners of its group; items with
	 * no state or another status are skipped.
	 */
	public void sendStates() {
		for (ControlDeviceGroup group : groups) {
			for (ControlDeviceGroupItem groupItem : group.items) {
				VerificationState verificationState = getGroupItemVerificationState(group.id, groupItem.id,
						VerificationStatus.Verified, true);

				if (verificationState != null) {
					List<IGroupStateListener> groupStateListeners = listeners.get(group.id);

					for (IGroupStateListener groupStateListener : groupStateListeners) {
						groupStateListener.onStateChange(group.id, groupItem.id, verificationState);
					}
				}
			}
		}
	}

	class GroupItemStateListener implements IGroupItemStateListener {

		@Override
		public void onStateChange(UUID groupItemId, VerificationState verificationState) {
			
			// Groups holding the item are collected first; the break stops after the first match,
			// so each group is added once per registration.
			List<ControlDeviceGroup> groupsToUpdate = new ArrayList<ControlDeviceGroup>();

			for (ControlDeviceGroup group : groups) {
				for (ControlDeviceGroupItem groupItem : group.items) {
					if (groupItem.id.equals(groupItemId)) {
						groupsToUpdate.add(group);
						break;
					}
				}
			}

			for (ControlDeviceGroup groupToUpdate : groupsToUpdate) {
				boolean isVolumeControlMuteState = false;

				// A None state skips all group rules and is only passed on, so the None writes
				// below cause no further resets if they come back through this listener.
				if (verificationState.status != VerificationStatus.None) {
					ControlConfiguration controlConfiguration = StateManagementFactory.getControlConfiguration();
					ControlDeviceGroupItem controlDeviceGroupItem = groupToUpdate.getItemById(groupItemId);
					
					// The device group item points to a configuration item through groupItemId;
					// the configuration supplies the group type and the item's volume role.
					ControlGroup controlGroup = controlConfiguration.getGroupByItem(controlDeviceGroupItem.groupItemId);
					ControlGroupItem controlGroupItem = controlConfiguration.getGroupItem(controlDeviceGroupItem.groupItemId);
					
					GroupItemStateManager groupItemStateManager = StateManagementFactory
							.getGroupItemStateManagerInstance(groupToUpdate.deviceId);

					if(controlGroup.type == ControlGroupType.Volume) {
						ControlGroupItemVolumeType groupItemVolumeType = (ControlGroupItemVolumeType)controlGroupItem.getAsVolumeType(controlGroup.type);
						
						// A verified mute-off marks the group's volume control item as verified
						if(groupItemVolumeType == ControlGroupItemVolumeType.MuteOff
								&& verificationState.status == VerificationStatus.Verified) {
							
							ControlGroupItem controlDeviceGroupItemVolumeControl = null;
							// If several items have the Control role, the last one in
							// configuration order wins.
							for(ControlGroupItem item : controlGroup.items) {
								ControlGroupItemVolumeType volType = (ControlGroupItemVolumeType)item.getAsVolumeType(controlGroup.type);
								if(volType == ControlGroupItemVolumeType.Control) {
									controlDeviceGroupItemVolumeControl = item; 
								}
							}
							
							// The configuration item id is mapped back to this device group's
							// item, which is set Verified with the same initiator; null args lets
							// the item manager keep that item's previous args.
							ControlDeviceGroupItem controlDeviceGroupItemVol = groupToUpdate.getItemByGroupItemId(controlDeviceGroupItemVolumeControl.id);							
							
							groupItemStateManager.setVerificationState(
									controlDeviceGroupItemVol.id, 
									new VerificationState(VerificationStatus.Verified, verificationState.initiator, null));
							
							isVolumeControlMuteState = true;
						}						
					} else {
						// Non-volume groups act as exclusive choices: e.g. with items A, B and C
						// and B reported Verified, A and C are sent None and B is left untouched.
						for (ControlDeviceGroupItem groupItem : groupToUpdate.items) {
							if (groupItem.id.equals(groupItemId) == false) {

								groupItemStateManager.setVerificationState(groupItem.id,
										new VerificationState(VerificationStatus.None, verificationState.initiator, null));
							}
						}
					}
				}
				
				// Once a verified MuteOff has been handled, this group's listeners are not notified;
				// they hear of the volume control item instead. Other groups are still notified.
				if (isVolumeControlMuteState) {
					continue;
				}


				// Reached for None states, for non-volume groups, and for volume items other than
				// a verified mute-off.
				List<IGroupStateListener> groupStateListeners = listeners.get(groupToUpdate.id);

				for (IGroupStateListener groupStateListener : groupStateListeners) {
					groupStateListener.onStateChange(groupToUpdate.id, groupItemId, verificationState);
				}
			}
		}
	}
}
