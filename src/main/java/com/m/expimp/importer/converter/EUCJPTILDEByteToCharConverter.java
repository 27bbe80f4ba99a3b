package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * EUC-JP bytes to chars, with the wave dash (0xA1 0xC1) read as the fullwidth tilde U+FF5E
 * rather than U+301C.
 */
public class EUCJPTILDEByteToCharConverter extends ByteToChar
{
	public EUCJPTILDEByteToCharConverter()
	{
		super("EUC-JP");
	}

	public int convert(byte[] srcBytes, int srcStart, int srcEnd, char[] destChars, int destStart, int destEnd)
		throws SQLException
	{
		int length = super.convert(srcBytes, srcStart, srcEnd, destChars, destStart, destEnd);
		// Only the chars written by this call are scanned, from destStart to destStart + length.
		for (int i = destStart; i < destStart + length; i++)
		{
			if (destChars[i] == 0x301c)
				destChars[i] = 0xff5e;
		}
		return length;
	}
}
