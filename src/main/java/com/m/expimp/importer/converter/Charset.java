package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * The server character sets: name, code and the name Java knows them by. The code is the
 * position in NAMES plus one (ASCII 1, EUCKR 2, MSWIN949 3, UTF8 4, UTF16 5, SJIS 6, CP866 7,
 * TIS620 8), the numbering the server reports.
 */
public class Charset
{
	/**
	 * NAMES and JAVA_NAMES are parallel: entry i of one matches entry i of the other, so both must
	 * change together and keep their order.
	 */
	private static final String[] NAMES =
		{ "ASCII", "EUCKR", "MSWIN949", "UTF8", "UTF16", "SJIS", "CP866", "TIS620" };

	private static final String[] JAVA_NAMES =
		{ "US-ASCII", "EUC-KR", "x-windows-949", "UTF-8", "UTF-16", "Shift_JIS", "IBM866", "TIS-620" };

	private Charset()
	{
	}

	/**
	 * The code of a server character set name; an unknown name throws an SQLException.
	 */
	public static int getCharset(String name) throws SQLException
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			// Case-insensitive; a null name matches nothing and throws.
			if (NAMES[i].equalsIgnoreCase(name))
				return i + 1;
		}
		throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("Charset.0") + ": " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The server name of a code. Java takes each name as a charset name except MSWIN949, which
	 * it knows as MS949.
	 */
	public static String getName(int code) throws SQLException
	{
		// Valid codes run from 1 to NAMES.length (8); 0, negatives and anything larger throw.
		if (code < 1 || code > NAMES.length)
			throw MError.newSQLException(MError.CONVERSION_ERROR, Messages.getString("Charset.0") + ": " + code); //$NON-NLS-1$ //$NON-NLS-2$
		return NAMES[code - 1];
	}

	/**
	 * The Java charset name of a server character set name.
	 */
	public static String getJavaName(String name) throws SQLException
	{
		// For example, "utf8" gives code 4 and so "UTF-8".
		return JAVA_NAMES[getCharset(name) - 1];
	}
}
