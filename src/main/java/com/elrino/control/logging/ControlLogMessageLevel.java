/*
 * The four severity labels a log entry can carry, printed by name.
 */
package com.elrino.control.logging;

public enum ControlLogMessageLevel
{
	DEBUG,
	INFO,
	WARN,
	ERROR
}
