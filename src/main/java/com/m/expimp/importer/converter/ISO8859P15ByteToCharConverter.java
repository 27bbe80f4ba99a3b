package com.m.expimp.importer.converter;

/**
 * ISO-8859-15 bytes to chars.
 */
public class ISO8859P15ByteToCharConverter extends ByteToChar
{
	public ISO8859P15ByteToCharConverter()
	{
		// Builds even where the JDK lacks ISO-8859-15; convert then throws SQLException.
		super("ISO-8859-15");
	}
}
