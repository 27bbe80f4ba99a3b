package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Base of the MS932 char-to-byte converters. Each char goes to convSingleByte first; where that
 * writes nothing, getNative gives its code (two bytes, or one byte below 0x100). A char with no
 * code becomes '?'.
 * <p>
 * The tables are the JDK's windows-31j encoding of every char ch (0 where there is none): with
 * n = index1[ch >> 8] << 8, the code is index2[n >> 12].charAt((n & 0xfff) + (ch & 0xff)).
 */
public abstract class MS932DBCharToByteConverter
{
	private static final short[] INDEX1 = new short[256];
	private static final String[] INDEX2 = new String[16];

	static
	{
		java.nio.charset.Charset ms932 = java.nio.charset.Charset.forName("windows-31j");
		java.nio.charset.CharsetEncoder encoder = ms932.newEncoder();
		for (int i = 0; i < INDEX1.length; i++)
			INDEX1[i] = (short) i;
		for (int block = 0; block < INDEX2.length; block++)
		{
			StringBuffer codes = new StringBuffer(0x1000);
			for (int ch = block << 12; ch < (block + 1) << 12; ch++)
			{
				int code = 0;
				// canEncode leaves unmappable chars at 0. Without it, getBytes would store the
				// charset's replacement byte for them.
				if (encoder.canEncode((char) ch))
				{
					byte[] bytes = String.valueOf((char) ch).getBytes(ms932);
					// One byte keeps its value, below 0x100. Two bytes pack the lead into the high
					// byte, e.g. 0x82, 0xA0 gives 0x82A0.
					code = bytes.length == 1 ? bytes[0] & 0xff : (bytes[0] & 0xff) << 8 | bytes[1] & 0xff;
				}
				// The code is kept as a char; 0 marks "no code".
				codes.append((char) code);
			}
			INDEX2[block] = codes.toString();
		}
	}

	protected short[] index1 = INDEX1;
	protected String[] index2 = INDEX2;

	public int getMaxBytesPerChar()
	{
		// A pair is the longest output, so a buffer of chars times 2 always suffices.
		return 2;
	}

	public int convCharArr(char[] source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
		throws SQLException
	{
		// Copies the range into a String, so its offsets start at 0. The return is still the
		// number of bytes written.
		return convString(new String(source, srcStart, srcEnd - srcStart), 0, srcEnd - srcStart, destBytes, destStart, destEnd);
	}

	public int convString(String source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
		throws SQLException
	{
		// Reused for convSingleByte's one output byte.
		byte[] single = new byte[1];
		int byteOff = destStart;

		for (int charOff = srcStart; charOff < srcEnd; charOff++)
		{
			char c = source.charAt(charOff);
			int code;
			// convSingleByte takes precedence; getNative is asked only when it writes nothing.
			if (convSingleByte(c, single) == 1)
				code = single[0] & 0xff;
			else if ((code = getNative(c)) == 0)
				code = '?';

			// Checks room for the whole code before writing, so a pair is never split at the end.
			// destEnd is exclusive.
			if (byteOff + (code > 0xff ? 2 : 1) > destEnd)
				throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("MError.2")); //$NON-NLS-1$
			// Lead byte first, then the low byte.
			if (code > 0xff)
				destBytes[byteOff++] = (byte) (code >> 8);
			destBytes[byteOff++] = (byte) code;
		}

		// Bytes written, not chars read.
		return byteOff - destStart;
	}

	/**
	 * Writes the single byte of c into outputByte[0].
	 * @return 1 if c has a single byte, else 0
	 */
	protected abstract int convSingleByte(char c, byte[] outputByte);

	/**
	 * @return the code of c, or 0 if there is none
	 */
	protected abstract int getNative(char c);
}
