package com.elrino.control;

import com.elrino.control.connection.DeviceConnectionFactory;
import com.elrino.control.logging.ControlLogger;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.GroupItemUpdate;
import com.elrino.control.model.GroupItemUpdateInitiator;
import com.elrino.control.model.configuration.ControlConfiguration;
import com.elrino.control.model.configuration.ControlDevice;
import com.elrino.control.model.configuration.ControlDeviceGroup;
import com.elrino.control.model.configuration.ControlDeviceGroupItem;
import com.elrino.control.model.configuration.ControlDeviceGroupItemCommand;
import com.elrino.control.model.configuration.ControlGroup;
import com.elrino.control.model.configuration.ControlGroupItem;
import com.elrino.control.model.configuration.types.ControlGroupItemPowerType;
import com.elrino.control.model.configuration.types.ControlGroupType;
import com.elrino.control.statemanagement.StateManagementFactory;
import com.elrino.control.statemanagement.group.GroupStateManager;
import com.elrino.control.statemanagement.group.IGroupStateListener;
import com.elrino.control.statemanagement.verification.VerificationCommandManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point of the control library for the web app. It holds the configuration the page sends,
 * runs one DeviceController per device, registers the device groups for group state changes and
 * the verification commands for polling. Group and item ids given to it are the page's ids: the
 * configuration's group and group item ids.
 */
public class ControlCore
{
	private ControlLogger logger = ControlLoggerFactory.getInstance();

	private ControlConfiguration controlConfiguration;
	private IControlUpdateListener updateListener;
	private Map<UUID, DeviceController> deviceControllers = new HashMap<>();

	/**
	 * Set once loadConfiguration has finished; the page's calls are ignored until then.
	 */
	private volatile boolean loadedInitialConfiguration = false;

	/**
	 * Receives the device connection statuses. Must be set before loadConfiguration.
	 */
	public void setUpdateListener(IControlUpdateListener updateListener)
	{
		this.updateListener = updateListener;
	}

	/**
	 * Starts control for the configuration: state managers and connections of earlier loads are
	 * dropped, every enabled device group reports its state changes to groupStateListener, every
	 * command with a verification command is polled, and every device gets its controller.
	 */
	public void loadConfiguration(ControlConfiguration controlConfiguration, IGroupStateListener groupStateListener)
	{
		logger.info("Loading configuration " + controlConfiguration.name);

		this.controlConfiguration = controlConfiguration;

		VerificationCommandManager.stop();

		for (DeviceController deviceController : deviceControllers.values())
		{
			deviceController.terminate();
		}

		deviceControllers.clear();

		StateManagementFactory.reset();
		DeviceConnectionFactory.reset();
		StateManagementFactory.setControlConfiguration(controlConfiguration);

		GroupStateManager groupStateManager = StateManagementFactory.getGroupStateManagerInstance();

		for (ControlDeviceGroup deviceGroup : controlConfiguration.deviceGroups)
		{
			if (deviceGroup.enabled)
			{
				groupStateManager.addListener(deviceGroup, groupStateListener);

				for (ControlDeviceGroupItem item : deviceGroup.items)
				{
					for (ControlDeviceGroupItemCommand command : item.commands)
					{
						if (command.verificationCommand != null)
						{
							// An expected empty response must be allowed to verify.
							VerificationCommandManager.addGroupItemCommand(deviceGroup.deviceId, command, "".equals(command.verificationExpectedResponse));
						}
					}
				}
			}
		}

		for (ControlDevice device : controlConfiguration.devices)
		{
			deviceControllers.put(device.id, new DeviceController(device, updateListener));
		}

		VerificationCommandManager.start();

		loadedInitialConfiguration = true;
		logger.info("Loaded configuration " + controlConfiguration.name);
	}

	public boolean loadedInitialConfiguration()
	{
		return loadedInitialConfiguration;
	}

	public ControlConfiguration getControlConfiguration()
	{
		return controlConfiguration;
	}

	/**
	 * A change the user made on the page.
	 */
	public void executeUpdate(UUID groupId, UUID groupItemId, Object[] args, Long startedAt)
	{
		executeUpdate(groupId, groupItemId, args, startedAt, GroupItemUpdateInitiator.User);
	}

	/**
	 * Queues the update on every device whose enabled device group supports the item.
	 */
	private void executeUpdate(UUID groupId, UUID groupItemId, Object[] args, Long startedAt, GroupItemUpdateInitiator initiatedBy)
	{
		ControlGroup group = controlConfiguration.getGroupByItem(groupItemId);

		for (ControlDeviceGroup deviceGroup : controlConfiguration.deviceGroups)
		{
			if (deviceGroup.groupId.equals(groupId)
					&& controlConfiguration.deviceSupportsGroupItem(deviceGroup.deviceId, groupId, groupItemId))
			{
				DeviceController deviceController = deviceControllers.get(deviceGroup.deviceId);

				if (deviceController == null)
				{
					logger.warn("No device " + deviceGroup.deviceId + " for group " + groupId);
					continue;
				}

				GroupItemUpdate upd = new GroupItemUpdate();
				upd.deviceGroupItem = deviceGroup.getItemByGroupItemId(groupItemId);
				upd.group = group;
				upd.args = args;
				upd.startedAt = startedAt;
				upd.initiatedBy = initiatedBy;

				deviceController.executeUpdate(upd);
			}
		}
	}

	/**
	 * Brings the devices into their starting state: power groups with auto power are switched on,
	 * every other group gets its default item with the default args.
	 */
	public void setupDevices()
	{
		logger.info("Setting up devices");

		for (ControlGroup group : controlConfiguration.groups)
		{
			for (ControlGroupItem item : group.items)
			{
				if (group.type == ControlGroupType.PowerMode)
				{
					if (group.autoPower && item.getAsPowerType(group.type) == ControlGroupItemPowerType.On)
					{
						executeUpdate(group.id, item.id, item.defaultArgsValue, System.currentTimeMillis(), GroupItemUpdateInitiator.SetupDevices);
					}
				}
				else if (item.isDefaultValue)
				{
					executeUpdate(group.id, item.id, item.defaultArgsValue, System.currentTimeMillis(), GroupItemUpdateInitiator.SetupDevices);
				}
			}
		}
	}

	/**
	 * Switches off the power groups with auto power.
	 */
	public void tearDownDevices()
	{
		logger.info("Tearing down devices");

		for (ControlGroup group : controlConfiguration.groups)
		{
			if (group.type == ControlGroupType.PowerMode && group.autoPower)
			{
				for (ControlGroupItem item : group.items)
				{
					if (item.getAsPowerType(group.type) == ControlGroupItemPowerType.Off)
					{
						executeUpdate(group.id, item.id, item.defaultArgsValue, System.currentTimeMillis(), GroupItemUpdateInitiator.TearDownDevices);
					}
				}
			}
		}
	}

	/**
	 * Sends the page every device status and every verified group state again.
	 */
	public void requestCurrentUpdates()
	{
		for (DeviceController deviceController : deviceControllers.values())
		{
			deviceController.requestCurrentUpdates();
		}

		StateManagementFactory.getGroupStateManagerInstance().sendStates();
	}

	/**
	 * Stops polling and every device controller with its connection.
	 */
	public void terminate()
	{
		VerificationCommandManager.stop();

		for (DeviceController deviceController : deviceControllers.values())
		{
			deviceController.terminate();
		}

		deviceControllers.clear();
		loadedInitialConfiguration = false;
	}
}
