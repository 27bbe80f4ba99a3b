package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Double-byte JIS X 0208 to chars. convert reads one byte and asks convSingleByte; where that
 * gives U+FFFD the byte leads a pair, which getUnicode decodes. Here every byte leads a pair of
 * JIS X 0208 row and column bytes (0x21..0x7E); subclasses remap other encodings onto them.
 * A byte that decodes to nothing becomes '?'.
 */
public class JIS0208ByteToCharConverter
{
	private static final java.nio.charset.Charset JIS0208 = java.nio.charset.Charset.forName("x-JIS0208");

	public int convert(byte[] srcBytes, int srcStart, int srcEnd, char[] destChars, int destStart, int destEnd)
		throws SQLException
	{
		int byteOff = srcStart;
		int charOff = destStart;

		while (byteOff < srcEnd)
		{
			int byte1 = srcBytes[byteOff++] & 0xff;
			char c = convSingleByte(byte1);
			// A byte that convSingleByte cannot map takes the next byte as its pair; a lone last
			// byte gets no pair and becomes '?'.
			if (c == '\ufffd' && byteOff < srcEnd)
				c = getUnicode(byte1, srcBytes[byteOff++] & 0xff);
			if (c == '\ufffd')
				c = '?';

			// Checked per char, so a destination that is too short throws only once it is full,
			// after the earlier chars are written.
			if (charOff >= destEnd)
				throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("MError.2")); //$NON-NLS-1$
			destChars[charOff++] = c;
		}

		return charOff - destStart;
	}

	/**
	 * Returning U+FFFD sends every byte to getUnicode together with the byte after it.
	 */
	protected char convSingleByte(int b)
	{
		return '\ufffd';
	}

	/**
	 * @return the char at JIS X 0208 row byte1, column byte2, or U+FFFD if there is none
	 */
	protected char getUnicode(int byte1, int byte2)
	{
		// Outside 0x21..0x7E on either byte there is no JIS X 0208 cell.
		if (byte1 < 0x21 || byte1 > 0x7e || byte2 < 0x21 || byte2 > 0x7e)
			return '\ufffd';
		String s = new String(new byte[] { (byte) byte1, (byte) byte2 }, JIS0208);
		// Any result other than exactly one char counts as no mapping.
		return s.length() == 1 ? s.charAt(0) : '\ufffd';
	}
}
