/*
 * Collects log entries in memory and passes each new one to at most one listener. The level
 * methods, with or without a device, all go through the three-argument log method. That method
 * builds the entry, appends it under a lock, then notifies the listener outside the lock.
 * getLogMessages returns a copy taken under the same lock.
 */
package com.elrino.control.logging;

import com.elrino.control.model.configuration.ControlDevice;
import com.elrino.control.util.LimitedLinkedList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ControlLogger
{
	private IControlLoggerListener listener;

	/**
	 * Created with a limit of 100 entries; this list is only read or changed while logLock is
	 * held.
	 */
	private LinkedList<ControlLogMessage> logMessages = new LimitedLinkedList<>(100);
	private ReentrantLock logLock = new ReentrantLock();

	public void debug(String message)
	{
		this.log(ControlLogMessageLevel.DEBUG, message);
	}

	public void info(String message)
	{
		this.log(ControlLogMessageLevel.INFO, message);
	}

	public void warn(String message)
	{
		this.log(ControlLogMessageLevel.WARN, message);
	}

	public void error(String message)
	{
		this.log(ControlLogMessageLevel.ERROR, message);
	}

	public void debug(String message, ControlDevice device)
	{
		this.log(ControlLogMessageLevel.DEBUG, message, device);
	}

	public void info(String message, ControlDevice device)
	{
		this.log(ControlLogMessageLevel.INFO, message, device);
	}

	public void warn(String message, ControlDevice device)
	{
		this.log(ControlLogMessageLevel.WARN, message, device);
	}

	public void error(String message, ControlDevice device)
	{
		this.log(ControlLogMessageLevel.ERROR, message, device);
	}

	private void log(ControlLogMessageLevel level, String message)
	{
		this.log(level, message, null);
	}

	private void log(ControlLogMessageLevel level, String message, ControlDevice device)
	{
		if (device != null)
		{
			// For example, a device named "Amp" and the message "on" give "[Amp] on".
			message = "[" + device.name + "] " + message;
		}

		ControlLogMessage logMessage = new ControlLogMessage(level, message);

		// Only the list change is locked, so the listener callback never runs while logLock is
		// held.
		this.logLock.lock();
		this.logMessages.add(logMessage);
		this.logLock.unlock();

		// Reading the field once means a setListener call between the null check and the call
		// cannot turn the call into a NullPointerException.
		IControlLoggerListener listener = this.listener;
		if (listener != null)
		{
			listener.onLogMessage(logMessage, true);
		}
	}

	public void setListener(IControlLoggerListener listener)
	{
		this.listener = listener;
	}

	public List<ControlLogMessage> getLogMessages()
	{
		this.logLock.lock();
		// This copy lets callers iterate while other threads keep logging.
		ArrayList<ControlLogMessage> ret = new ArrayList<>(this.logMessages);
		this.logLock.unlock();

		return ret;
	}
}
