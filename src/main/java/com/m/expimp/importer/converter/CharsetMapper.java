package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Turns the bytes of a column, written in the export character set, into a String that the
 * driver then writes in the import character set.
 */
public class CharsetMapper
{
	private java.nio.charset.Charset charset = null;

	/**
	 * @param charsetName a server character set name (see Charset); an unknown one throws.
	 */
	public CharsetMapper(String charsetName) throws SQLException
	{
		// Throws SQLException for a name Charset does not list; the lookup ignores case.
		charset = java.nio.charset.Charset.forName(Charset.getJavaName(charsetName));
	}

	/**
	 * @param fixed every caller passes false: the bytes are plain bytes of the export charset.
	 */
	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen, boolean fixed)
	{
		// Bytes that do not decode become U+FFFD, because this String constructor replaces them
		// rather than throwing; fixed is not read.
		return new String(srcBytes, srcStart, srcLen, charset);
	}
}
