package com.m.expimp.importer.converter;

/**
 * UTF-16 bytes to chars in a given byte order, with or without a byte-order mark.
 */
public class UnicodeByteToCharConverter extends ByteToChar
{
	public static final int AUTO = 0;
	public static final int BIG = 1;
	public static final int LITTLE = 2;

	/**
	 * @param byteOrder AUTO, BIG or LITTLE
	 * @param usesMark whether the bytes carry a byte-order mark
	 */
	public UnicodeByteToCharConverter(int byteOrder, boolean usesMark)
	{
		super(javaName(byteOrder, usesMark));
	}

	static String javaName(int byteOrder, boolean usesMark)
	{
		// Little-endian with a mark needs x-UTF-16LE-BOM, because plain UTF-16 writes big-endian.
		if (byteOrder == LITTLE)
			return usesMark ? "x-UTF-16LE-BOM" : "UTF-16LE";
		if (byteOrder == BIG && !usesMark)
			return "UTF-16BE";
		// AUTO, BIG with a mark, and any other value use UTF-16. It reads a byte-order mark and
		// otherwise assumes big-endian.
		return "UTF-16";
	}
}
