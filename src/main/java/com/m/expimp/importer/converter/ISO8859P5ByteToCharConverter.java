package com.m.expimp.importer.converter;

/**
 * ISO-8859-5 bytes to chars.
 */
public class ISO8859P5ByteToCharConverter extends ByteToChar
{
	public ISO8859P5ByteToCharConverter()
	{
		// Builds even where the JDK lacks ISO-8859-5; convert then throws SQLException.
		super("ISO-8859-5");
	}
}
