package com.m.expimp.importer.converter;

/**
 * Chars to KOI8-R bytes.
 */
public class KOI8RCharToByteConverter extends CharToByte
{
	public KOI8RCharToByteConverter()
	{
		// The same JDK charset name as KOI8RByteToCharConverter, so both directions agree.
		super("KOI8-R");
	}
}
