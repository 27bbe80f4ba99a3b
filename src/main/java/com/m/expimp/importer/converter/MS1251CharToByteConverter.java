package com.m.expimp.importer.converter;

/**
 * Chars to windows-1251 bytes.
 */
public class MS1251CharToByteConverter extends CharToByte
{
	public MS1251CharToByteConverter()
	{
		// The JDK charset name for this code page; an unknown name fails conversion.
		super("windows-1251");
	}
}
