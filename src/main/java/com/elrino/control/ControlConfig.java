package com.elrino.control;

import com.elrino.control.model.configuration.types.ControlMessageEndMode;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Fixed settings shared by the device executors.
 */
public class ControlConfig
{
	/**
	 * The character that ends a device reply, per message end mode. Reading a reply stops at this
	 * character. Default devices answer with a carriage return, as the commands sent to them end
	 * with one; LG displays end their acknowledgement with an 'x'.
	 */
	public static final Map<ControlMessageEndMode, Character> MESSAGE_END_CHARACTERS;

	static
	{
		Map<ControlMessageEndMode, Character> endCharacters = new EnumMap<>(ControlMessageEndMode.class);
		endCharacters.put(ControlMessageEndMode.Default, (char) 13);
		endCharacters.put(ControlMessageEndMode.LG, 'x');
		MESSAGE_END_CHARACTERS = Collections.unmodifiableMap(endCharacters);
	}
}
