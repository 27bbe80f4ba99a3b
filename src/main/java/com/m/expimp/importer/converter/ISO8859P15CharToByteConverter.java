package com.m.expimp.importer.converter;

/**
 * Chars to ISO-8859-15 bytes.
 */
public class ISO8859P15CharToByteConverter extends CharToByte
{
	public ISO8859P15CharToByteConverter()
	{
		// Builds even where the JDK lacks ISO-8859-15; conversion then throws SQLException.
		super("ISO-8859-15");
	}
}
