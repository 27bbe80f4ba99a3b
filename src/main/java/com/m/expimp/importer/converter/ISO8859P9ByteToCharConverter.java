package com.m.expimp.importer.converter;

/**
 * ISO-8859-9 bytes to chars.
 */
public class ISO8859P9ByteToCharConverter extends ByteToChar
{
	public ISO8859P9ByteToCharConverter()
	{
		// Builds even where the JDK lacks ISO-8859-9; convert then throws SQLException.
		super("ISO-8859-9");
	}
}
