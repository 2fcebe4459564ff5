/*
 * Static registry of the current connection for each device id. Adding under an id that is already
 * present replaces the earlier entry, and getConnection returns null for an unknown id.
 */
package com.elrino.control.connection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceConnectionFactory
{

	private static Map<UUID, DeviceConnection> connections = new HashMap<>();

	public static void addConnection(UUID deviceId, DeviceConnection connection)
	{
		connections.put(deviceId, connection);
	}

	public static DeviceConnection getConnection(UUID deviceId)
	{

		if(connections.containsKey(deviceId))
		{
			return connections.get(deviceId);
		}
		return null;
	}

	public static void reset()
	{
		connections.clear();
	}
}
