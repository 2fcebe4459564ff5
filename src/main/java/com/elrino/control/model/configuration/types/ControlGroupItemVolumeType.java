package com.elrino.control.model.configuration.types;

public enum ControlGroupItemVolumeType
{
	Control,
	MuteOff;

	/**
	 * 0 is the volume control item and 2 the mute-off item. Any other value, such as the mute-on
	 * item (1), returns null rather than throwing.
	 */
	public static ControlGroupItemVolumeType fromInteger(int x)
	{
		switch(x)
		{
			case 0:
				return Control;
			case 2:
				return MuteOff;
		}
		return null;
	}
}
