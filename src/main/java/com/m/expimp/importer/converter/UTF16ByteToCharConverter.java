package com.m.expimp.importer.converter;

public class UTF16ByteToCharConverter extends UnicodeByteToCharConverter
{
  public UTF16ByteToCharConverter()
  {
    // Passes 1 and false to the Unicode converter base without further setup.
    super(1, false);
  }
}
