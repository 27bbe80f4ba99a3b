package com.m.expimp.importer.converter;

/**
 * EUC-KR bytes to chars.
 */
public class EUCKRByteToCharConverter extends ByteToChar
{
	public EUCKRByteToCharConverter()
	{
		// Builds even where the JDK lacks EUC-KR; convert then throws SQLException.
		super("EUC-KR");
	}
}
