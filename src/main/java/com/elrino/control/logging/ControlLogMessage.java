/*
 * Holds one log entry with its level, text and creation time, and prints it as a line such as
 * "[INFO] 14:03:07 - text".
 */
package com.elrino.control.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ControlLogMessage
{
	public ControlLogMessageLevel level;
	public String logMessage;
	public Date timestamp;

	public ControlLogMessage(ControlLogMessageLevel level, String logMessage)
	{
		this.level = level;
		this.logMessage = logMessage;
		this.timestamp = new Date();
	}

	@Override
	public String toString()
	{
		// The pattern keeps only the time of day. A new formatter is built on each call, so no
		// SimpleDateFormat instance is shared between threads.
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String formattedTimestamp = formatter.format(this.timestamp);
		return "[" + this.level + "]" + " " + formattedTimestamp + " - " + this.logMessage;
	}
}
