package com.m.expimp.importer.converter;

/**
 * Chars to Shift_JIS bytes.
 */
public class SJISCharToByteConverter extends CharToByte
{
	public SJISCharToByteConverter()
	{
		// The JDK charset name; it fails conversion if the JDK lacks it.
		super("Shift_JIS");
	}
}
