package com.m.expimp.importer.converter;

/**
 * TCVN3 bytes to chars. The JDK has no TCVN3, so convert throws an SQLException.
 */
public class TCVN3ByteToCharConverter extends ByteToChar
{
	public TCVN3ByteToCharConverter()
	{
		// MError.CONVERSION_ERROR covers an unsupported character set like this one.
		super("TCVN3");
	}
}
