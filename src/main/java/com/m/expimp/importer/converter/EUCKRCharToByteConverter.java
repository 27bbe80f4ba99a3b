package com.m.expimp.importer.converter;

/**
 * Chars to EUC-KR bytes.
 */
public class EUCKRCharToByteConverter extends CharToByte
{
	public EUCKRCharToByteConverter()
	{
		// Builds even where the JDK lacks EUC-KR; conversion then throws SQLException.
		super("EUC-KR");
	}
}
