package com.m.expimp.importer.converter;

/**
 * Chars to ISO-8859-1 bytes.
 */
public class ISO8859P1CharToByteConverter extends CharToByte
{
	public ISO8859P1CharToByteConverter()
	{
		// Builds even where the JDK lacks ISO-8859-1; conversion then throws SQLException.
		super("ISO-8859-1");
	}
}
