/*
 * Decodes EUC-JP bytes for the importer through the CharsetDecoder interface. Decoding into a char
 * array goes through a converter created once per decoder, while decoding to a String uses the
 * JDK's EUC-JP charset.
 */
package com.m.expimp.importer.converter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class EUCJPTILDEDecoder implements CharsetDecoder
{
  private EUCJPTILDEByteToCharConverter conv = null;
  private String charSet;

  public EUCJPTILDEDecoder()
  {
    this.conv = new EUCJPTILDEByteToCharConverter();
    this.charSet = "EUC-JP";
  }

  public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen,
    char[] destChars, int destStart, int destLen) throws SQLException
  {
    // The converter takes exclusive end positions rather than lengths, so each start is added to
    // its length; e.g. srcStart 4 and srcLen 6 give end 10.
    return this.conv.convert(srcBytes, srcStart, srcStart + srcLen,
      destChars, destStart, destStart + destLen);
  }

  public String bytesToString(byte[] srcBytes, int srcStart, int srcLen)
    throws SQLException
  {
    try
    {
      return new String(srcBytes, srcStart, srcLen, this.charSet);
    }
    catch (UnsupportedEncodingException e)
    {
      // Callers see only SQLException, so a missing charset is reported as a conversion error.
      throw MError.newSQLException(MError.CONVERSION_ERROR);
    }
  }

  public String bytesToString(byte[] srcBytes) throws SQLException {
    return bytesToString(srcBytes, 0, srcBytes.length);
  }

  public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen,
    char[] destChars, int destStart, int destLen) throws SQLException
  {
    return 0;
  }

  public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen)
    throws SQLException
  {
    return null;
  }
  public String fixedBytesToString(byte[] srcBytes) throws SQLException {
    return null;
  }
}
