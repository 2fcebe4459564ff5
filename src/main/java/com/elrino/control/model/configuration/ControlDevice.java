/*
 * The network endpoint of a controlled device, with a helper that builds its base HTTP address.
 */
package com.elrino.control.model.configuration;

import com.elrino.control.model.configuration.types.ConnectionType;

import java.util.UUID;

public class ControlDevice
{
	public UUID id;
	public String name;
	public ConnectionType connectionType;
	public String ipAddress;
	public int port;

	public String getHttpHost()
	{
		if (this.connectionType != ConnectionType.HTTP)
		{
			throw new RuntimeException("Cannot get HTTP host for ControlDevice without HTTP connection type.");
		}

		String protocol = (this.port == 443) ? "https" : "http";
		String portSuffix = (this.port == 0 || this.port == 80 || this.port == 443) ? "" : ":" + this.port;
		return protocol + "://" + this.ipAddress + portSuffix + "/";
	}
}
