package com.m.expimp.importer.converter;

/**
 * Chars to ISO-8859-2 bytes.
 */
public class ISO8859P2CharToByteConverter extends CharToByte
{
	public ISO8859P2CharToByteConverter()
	{
		// Builds even where the JDK lacks ISO-8859-2; conversion then throws SQLException.
		super("ISO-8859-2");
	}
}
