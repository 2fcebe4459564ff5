/*
 * Keeps one state manager per device id for control commands, group item commands and group items,
 * plus a single group manager. Each is created on first request and handed back on later calls for
 * that id until reset. The group and group item managers call back into these getters, so the
 * whole chain for one device shares one set of managers. The same class also holds the control
 * configuration that group logic reads when a state arrives.
 */
package com.elrino.control.statemanagement;

import com.elrino.control.model.configuration.ControlConfiguration;
import com.elrino.control.statemanagement.controlcommand.ControlCommandStateManager;
import com.elrino.control.statemanagement.group.GroupStateManager;
import com.elrino.control.statemanagement.groupitem.GroupItemStateManager;
import com.elrino.control.statemanagement.groupitemcommand.GroupItemCommandStateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StateManagementFactory {

	/**
	 * Keyed by device id; entries stay until reset clears them.
	 */
	private static Map<UUID, ControlCommandStateManager> controlCommandStateManagers;
	private static Map<UUID, GroupItemCommandStateManager> groupItemCommandStateManagers;
	private static Map<UUID, GroupItemStateManager> groupItemStateManagers;
	private static GroupStateManager groupStateManager;
	
	/**
	 * Read by the group manager's listener when a non-None state arrives, so it has to be set
	 * before such states start flowing.
	 */
	private static ControlConfiguration controlConfigurationReference;

	static {
		controlCommandStateManagers = new HashMap<>();
		groupItemCommandStateManagers = new HashMap<>();
		groupItemStateManagers = new HashMap<>();
	}

	/**
	 * The get-then-put runs under the class lock, so concurrent first requests for one id still
	 * produce a single instance.
	 */
	public static synchronized ControlCommandStateManager getControlCommandStateManagerInstance(UUID deviceId) {		
		ControlCommandStateManager instance = controlCommandStateManagers.get(deviceId);

		if (instance == null) {
			instance = new ControlCommandStateManager();
			controlCommandStateManagers.put(deviceId, instance);
		}

		return instance;
	}

	public static synchronized GroupItemCommandStateManager getGroupItemCommandStateManagerInstance(UUID deviceId) {
		GroupItemCommandStateManager instance = groupItemCommandStateManagers.get(deviceId);

		if (instance == null) {
			instance = new GroupItemCommandStateManager(deviceId);
			groupItemCommandStateManagers.put(deviceId, instance);
		}

		return instance;
	}

	public static synchronized GroupItemStateManager getGroupItemStateManagerInstance(UUID deviceId) {
		GroupItemStateManager instance = groupItemStateManagers.get(deviceId);

		if (instance == null) {
			// Its constructor calls getGroupItemCommandStateManagerInstance; that nested
			// synchronized call reuses the class lock already held here.
			instance = new GroupItemStateManager(deviceId);
			groupItemStateManagers.put(deviceId, instance);
		}

		return instance;
	}

	public static synchronized GroupStateManager getGroupStateManagerInstance() {
		if (groupStateManager == null) {
			groupStateManager = new GroupStateManager();
		}

		return groupStateManager;
	}

	/**
	 * Drops every cached manager and the configuration; objects already handed out stay with their
	 * holders, but later getters build fresh ones.
	 */
	public static synchronized void reset() {
		controlCommandStateManagers.clear();
		groupItemCommandStateManagers.clear();
		groupItemStateManagers.clear();
		groupStateManager = null;
		
		controlConfigurationReference = null;
	}

	public static void setControlConfiguration(ControlConfiguration controlConfiguration) {
		controlConfigurationReference = controlConfiguration;
	}
	
	public static ControlConfiguration getControlConfiguration() {
		return controlConfigurationReference;
	}
}
