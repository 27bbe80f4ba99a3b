package com.m.expimp.importer.converter;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.sql.SQLException;

/**
 * Base of the char-to-byte converters whose character set the JDK has. Chars the set cannot
 * hold become its replacement byte ('?'). A character set the JDK lacks fails at conversion with
 * an SQLException.
 */
public class CharToByte
{
	private String charsetName;
	private java.nio.charset.Charset charset = null;
	/**
	 * Stays 1 when the JDK lacks the set.
	 */
	private int maxBytesPerChar = 1;

	protected CharToByte(String javaCharsetName)
	{
		charsetName = javaCharsetName;
		if (java.nio.charset.Charset.isSupported(javaCharsetName))
		{
			charset = java.nio.charset.Charset.forName(javaCharsetName);
			// ceil rounds a fractional maximum up to whole bytes; UTF-8 reports 3.0 and so gives
			// 3.
			maxBytesPerChar = (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
		}
	}

	public int getMaxBytesPerChar()
	{
		return maxBytesPerChar;
	}

	public int convCharArr(char[] source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
		throws SQLException
	{
		// The char[] form of wrap takes a length, hence srcEnd - srcStart.
		return convert(CharBuffer.wrap(source, srcStart, srcEnd - srcStart), destBytes, destStart, destEnd);
	}

	public int convString(String source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
		throws SQLException
	{
		// The CharSequence form of wrap takes start and end positions, unlike the char[] form
		// above.
		return convert(CharBuffer.wrap(source, srcStart, srcEnd), destBytes, destStart, destEnd);
	}

	private int convert(CharBuffer in, byte[] destBytes, int destStart, int destEnd) throws SQLException
	{
		if (charset == null)
			throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("Charset.0") + ": " + charsetName); //$NON-NLS-1$ //$NON-NLS-2$

		// An encoder per call: some converters are shared between threads.
		java.nio.charset.CharsetEncoder encoder = charset.newEncoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(destBytes, destStart, destEnd - destStart);
		// Passing true marks the end of input, so an unpaired trailing surrogate gets the
		// replacement byte rather than being held back.
		CoderResult result = encoder.encode(in, out, true);
		if (!result.isOverflow())
			result = encoder.flush(out);
		// An overflow means destBytes is too short for the encoded chars.
		if (result.isOverflow())
			throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("MError.2")); //$NON-NLS-1$

		return out.position() - destStart;
	}
}
