package com.m.expimp.importer.converter;

/**
 * Chars to TCVN3 bytes. The JDK has no TCVN3, so conversion throws an SQLException.
 */
public class TCVN3CharToByteConverter extends CharToByte
{
	public TCVN3CharToByteConverter()
	{
		// Same name as the decoder, so both TCVN3 directions fail alike.
		super("TCVN3");
	}
}
