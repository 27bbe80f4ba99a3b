package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Base of the MS932 byte-to-char converters. convert reads one byte and asks convSingleByte;
 * where that gives U+FFFD the byte leads a pair, which getUnicode decodes from the tables. A
 * byte that decodes to nothing becomes '?'.
 * <p>
 * The tables are the JDK's windows-31j decoding of every pair: the char of lead byte b1 and
 * trail byte b2 (start..end) is index2[index1[b1] >> 4].charAt((index1[b1] & 0x0f) * (end - start + 1) + b2 - start).
 */
public abstract class MS932DBByteToCharConverter
{
	private static final int START = 0x40;
	private static final int END = 0xfc;
	private static final short[] INDEX1 = new short[256];
	private static final String[] INDEX2 = new String[16];

	static
	{
		java.nio.charset.Charset ms932 = java.nio.charset.Charset.forName("windows-31j");
		for (int i = 0; i < INDEX1.length; i++)
			INDEX1[i] = (short) i;
		for (int block = 0; block < INDEX2.length; block++)
		{
			StringBuffer chars = new StringBuffer(16 * (END - START + 1));
			for (int byte1 = block << 4; byte1 < (block + 1) << 4; byte1++)
			{
				for (int byte2 = START; byte2 <= END; byte2++)
				{
					String s = new String(new byte[] { (byte) byte1, (byte) byte2 }, ms932);
					chars.append(byte1 >= 0x80 && s.length() == 1 ? s.charAt(0) : '\ufffd');
				}
			}
			INDEX2[block] = chars.toString();
		}
	}

	protected short[] index1 = INDEX1;
	protected String[] index2 = INDEX2;
	protected int start = START;
	protected int end = END;

	public int convert(byte[] srcBytes, int srcStart, int srcEnd, char[] destChars, int destStart, int destEnd)
		throws SQLException
	{
		int byteOff = srcStart;
		int charOff = destStart;

		while (byteOff < srcEnd)
		{
			int byte1 = srcBytes[byteOff++] & 0xff;
			char c = convSingleByte(byte1);
			if (c == '\ufffd' && byteOff < srcEnd)
				c = getUnicode(byte1, srcBytes[byteOff++] & 0xff);
			if (c == '\ufffd')
				c = '?';

			if (charOff >= destEnd)
				throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("MError.2")); //$NON-NLS-1$
			destChars[charOff++] = c;
		}

		return charOff - destStart;
	}

	/**
	 * @return the char of single byte b, or U+FFFD if b leads a pair
	 */
	protected abstract char convSingleByte(int b);

	/**
	 * @return the char of the pair, or U+FFFD if there is none
	 */
	protected abstract char getUnicode(int byte1, int byte2);
}
