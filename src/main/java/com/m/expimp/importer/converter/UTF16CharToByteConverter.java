package com.m.expimp.importer.converter;

public class UTF16CharToByteConverter extends UnicodeCharToByteConverter
{
  public UTF16CharToByteConverter()
  {
    // Big-endian without a byte-order mark, that is UTF-16BE.
    super(UnicodeByteToCharConverter.BIG, false);
  }
}
