package com.m.expimp.importer.converter;

/**
 * Chars to UTF-16 bytes in a given byte order, with or without a byte-order mark.
 */
public class UnicodeCharToByteConverter extends CharToByte
{
	/**
	 * @param byteOrder UnicodeByteToCharConverter.AUTO, BIG or LITTLE
	 * @param usesMark whether a byte-order mark is written
	 */
	public UnicodeCharToByteConverter(int byteOrder, boolean usesMark)
	{
		// Shares the decoder's name mapping, so both sides agree. AUTO writes a big-endian mark.
		super(UnicodeByteToCharConverter.javaName(byteOrder, usesMark));
	}
}
