/*
 * Holds only substitution settings: a mode flag and the '?' (0x3f) substitute char.
 */
package com.m.expimp.importer.converter;

public class Big5ExtByteToCharConverter {
	
    protected boolean subMode = true;
    protected char subChars [] = { 0x3f };
	
}
