package com.m.expimp.importer.converter;

/**
 * Chars to GBK bytes.
 */
public class GBKCharToByteConverter extends CharToByte
{
	public GBKCharToByteConverter()
	{
		// Builds even where the JDK lacks GBK; conversion then throws SQLException.
		super("GBK");
	}
}
