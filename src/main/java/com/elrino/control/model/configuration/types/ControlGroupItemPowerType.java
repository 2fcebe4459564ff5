/*
 * The power action of a group item. fromInteger maps 0 to On, 1 to Off, and any other value to
 * null.
 */
package com.elrino.control.model.configuration.types;

public enum ControlGroupItemPowerType
{
	On,
	Off;

	public static ControlGroupItemPowerType fromInteger(int x)
	{
		switch(x)
		{
			case 0:
				return On;
			case 1:
				return Off;
		}
		return null;
	}
}
