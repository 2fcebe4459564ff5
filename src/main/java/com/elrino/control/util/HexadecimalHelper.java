package com.elrino.control.util;

public class HexadecimalHelper
{
	/**
	 * Checksum of a Samsung display command given as hex, e.g. "AA11FE0101": the sum of every byte
	 * after the 0xAA header, keeping the low byte. Returned as two upper-case hex digits ("11").
	 */
	public static String getSamsungChecksum(String hexCommand)
	{
		byte[] bytes = hexStringToByteArray(hexCommand);

		int sum = 0;
		for (int i = 1; i < bytes.length; i++)
		{
			sum += bytes[i] & 0xFF;
		}

		return String.format("%02X", sum & 0xFF);
	}

	/**
	 * Turns every two hex digits into one byte, e.g. "AA11" into {0xAA, 0x11}.
	 */
	public static byte[] hexStringToByteArray(String hex)
	{
		int length = hex.length();
		byte[] data = new byte[length / 2];

		for (int i = 0; i < length; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}

		return data;
	}
}
