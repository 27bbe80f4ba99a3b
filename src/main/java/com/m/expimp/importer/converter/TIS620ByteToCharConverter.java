package com.m.expimp.importer.converter;

/**
 * TIS-620 bytes to chars.
 */
public class TIS620ByteToCharConverter extends ByteToChar
{
	public TIS620ByteToCharConverter()
	{
		// The JDK charset name; an unknown name fails conversion.
		super("TIS-620");
	}
}
