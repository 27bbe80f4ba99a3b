package com.m.expimp.importer.converter;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.sql.SQLException;

/**
 * Base of the byte-to-char converters whose character set the JDK has. Bytes that do not decode
 * become '?'. A character set the JDK lacks fails at convert with an SQLException.
 */
public class ByteToChar
{
	private String charsetName;
	private java.nio.charset.Charset charset = null;

	protected ByteToChar(String javaCharsetName)
	{
		charsetName = javaCharsetName;
		// An unsupported name leaves charset null instead of failing here, so the converter can be
		// built and fails only at convert.
		if (java.nio.charset.Charset.isSupported(javaCharsetName))
			charset = java.nio.charset.Charset.forName(javaCharsetName);
	}

	public int convert(byte[] srcBytes, int srcStart, int srcEnd, char[] destChars, int destStart, int destEnd)
		throws SQLException
	{
		if (charset == null)
			throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("Charset.0") + ": " + charsetName); //$NON-NLS-1$ //$NON-NLS-2$

		// A decoder per call: some converters are shared between threads.
		java.nio.charset.CharsetDecoder decoder = charset.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE)
			.replaceWith("?");
		// The buffer covers destChars from destStart to destEnd, and its position starts at
		// destStart.
		CharBuffer out = CharBuffer.wrap(destChars, destStart, destEnd - destStart);
		// Passing true marks the input as complete, so a trailing partial sequence becomes '?'
		// rather than being left over.
		CoderResult result = decoder.decode(ByteBuffer.wrap(srcBytes, srcStart, srcEnd - srcStart), out, true);
		// Flush runs only after a decode that did not overflow; an overflow means destChars is too
		// short, and it throws.
		if (!result.isOverflow())
			result = decoder.flush(out);
		if (result.isOverflow())
			throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("MError.2")); //$NON-NLS-1$

		// For example, destStart 10 with 4 chars written leaves position 14 and returns 4.
		return out.position() - destStart;
	}
}
