package com.m.expimp.importer.converter;

/**
 * Chars to ISO-8859-9 bytes.
 */
public class ISO8859P9CharToByteConverter extends CharToByte
{
	public ISO8859P9CharToByteConverter()
	{
		// Builds even where the JDK lacks ISO-8859-9; conversion then throws SQLException.
		super("ISO-8859-9");
	}
}
