/*
 * ControlLogger calls this after storing each new entry and passes true for visibility.
 */
package com.elrino.control.logging;

public interface IControlLoggerListener
{
	void onLogMessage(ControlLogMessage logMessage, boolean visibility);
}
