package com.m.expimp.importer.converter;

public class UTF16CharToByteConverter extends UnicodeCharToByteConverter
{
  public UTF16CharToByteConverter()
  {
    // Passes 1 and false to the Unicode converter base without further setup.
    super(1, false);
  }
}
