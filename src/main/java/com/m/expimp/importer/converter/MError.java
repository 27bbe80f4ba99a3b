package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Error codes of the converters and their texts.
 */
public class MError
{
	/** A conversion failed: unknown or unsupported character set, or a full destination buffer. */
	public static final int CONVERSION_ERROR = -590714;

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private MError()
	{
	}

	public static String getMsg(int code)
	{
		// Only CONVERSION_ERROR has its own text.
		if (code == CONVERSION_ERROR)
			return Messages.getString("MError.0"); //$NON-NLS-1$
		// Any other code gets the generic text with the number after a space, e.g. the text then "
		// -5".
		return Messages.getString("MError.1") + " " + code; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static SQLException newSQLException(int code)
	{
		return new MSQLException(code);
	}

	public static SQLException newSQLException(int code, String moreInfo)
	{
		return new MSQLException(code, moreInfo);
	}
}
