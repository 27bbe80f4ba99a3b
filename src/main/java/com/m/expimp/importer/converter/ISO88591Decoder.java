/*
 * Decodes ISO-8859-1 bytes, passing byte ranges to an ISO88591ByteToCharConverter and building
 * Strings through the JDK's ISO-8859-1 charset. It also reads a fixed layout of two bytes per
 * character, in which a zero first byte carries a one-byte value and any other pair is combined as
 * a big-endian 16-bit char.
 */
package com.m.expimp.importer.converter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class ISO88591Decoder implements CharsetDecoder
{
	private ISO88591ByteToCharConverter converter = null;
	
	/**
	 * Constructor
	 */
	public ISO88591Decoder()
	{
		converter = new ISO88591ByteToCharConverter();
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#bytesToChars(byte[], int, int, char[], int, int)
	 */
	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars,
			int destStart, int destLen) throws SQLException
	{
		// Lengths become exclusive end indexes; the converter's count stops at whichever of the
		// two ranges is shorter.
		return converter.convert(srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen);
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#bytesToString(byte[], int, int)
	 */
	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen)
			throws SQLException
	{
		try
		{
			return new String(srcBytes, srcStart, srcLen, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			// The checked charset exception is rethrown as the declared SQLException.
			throw MError.newSQLException(MError.CONVERSION_ERROR);
		}
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#bytesToString(byte[])
	 */
	public String bytesToString(byte[] srcBytes) throws SQLException
	{
		// Decodes the whole array from index 0.
		return bytesToString(srcBytes, 0, srcBytes.length);
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#fixedBytesToChars(byte[], int, int, char[], int, int)
	 */
	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen,
			char[] destChars, int destStart, int destLen) throws SQLException
	{		
		int chIndex = destStart;
		
		for (int btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2)		
		{
			// With a zero high byte the low byte alone is the char, made unsigned by adding 256
			// when negative, so 0x00 0xE9 yields 233. Any other pair is high byte shifted left 8
			// plus the masked low byte, so 0x30 0x42 yields char 0x3042.
			if (srcBytes[btIndex] == 0)
			{
				if (srcBytes[btIndex + 1] < 0)
					destChars[chIndex++] = (char) (srcBytes[btIndex + 1] + 256);
				else
					destChars[chIndex++] = (char) srcBytes[btIndex + 1];						
			}
			else
				destChars[chIndex++] = (char) ((srcBytes[btIndex] << 8) + (srcBytes[btIndex + 1] & 0xff));
		}
		
		// Each pair writes one char, so a srcLen of 6 returns 3.
		return chIndex - destStart;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#fixedBytesToString(byte[], int, int)
	 */
	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen)
			throws SQLException
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetDecoder#fixedBytesToString(byte[])
	 */
	public String fixedBytesToString(byte[] srcBytes) throws SQLException
	{
		return null;
	}

}
