package com.m.expimp.importer.converter;

/**
 * KOI8-R bytes to chars.
 */
public class KOI8RByteToCharConverter extends ByteToChar
{
	public KOI8RByteToCharConverter()
	{
		// A JDK charset name; a name the JDK lacks makes every conversion fail.
		super("KOI8-R");
	}
}
