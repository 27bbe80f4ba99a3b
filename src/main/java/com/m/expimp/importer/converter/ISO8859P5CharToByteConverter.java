package com.m.expimp.importer.converter;

/**
 * Chars to ISO-8859-5 bytes.
 */
public class ISO8859P5CharToByteConverter extends CharToByte
{
	public ISO8859P5CharToByteConverter()
	{
		// Builds even where the JDK lacks ISO-8859-5; conversion then throws SQLException.
		super("ISO-8859-5");
	}
}
