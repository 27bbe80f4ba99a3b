package com.m.expimp.importer.converter;

public class UTF16ByteToCharConverter extends UnicodeByteToCharConverter
{
  public UTF16ByteToCharConverter()
  {
    // Big-endian without a byte-order mark, that is UTF-16BE.
    super(BIG, false);
  }
}
