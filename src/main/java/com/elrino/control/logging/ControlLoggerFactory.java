/*
 * Lazily creates one shared ControlLogger. The method is synchronized so that concurrent first
 * calls get the same instance.
 */
package com.elrino.control.logging;

public class ControlLoggerFactory
{
	private static ControlLogger logger;

	public static synchronized ControlLogger getInstance()
	{
		if (logger == null)
		{
			logger = new ControlLogger();
		}

		return logger;
	}
}
