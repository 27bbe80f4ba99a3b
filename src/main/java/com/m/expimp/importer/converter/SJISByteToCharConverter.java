/*
 * Decodes Shift_JIS: bytes below 0x80 stay as they are, other single bytes go to the held
 * JIS0201ByteToCharConverter, and byte pairs are remapped to a row and column for the parent
 * getUnicode.
 */
package com.m.expimp.importer.converter;

public class SJISByteToCharConverter extends JIS0208ByteToCharConverter
{
 private JIS0201ByteToCharConverter JIS0201bc = new JIS0201ByteToCharConverter();

 protected char convSingleByte( int value )
 {
  if( ( value & 0xFF80 ) == 0 )
   return (char) value;
  else
   return JIS0201bc.getUnicode( value );
 }

 protected char getUnicode( int lead, int trail )
 {
  int col_adj = ( trail < 0x9f ) ? 1 : 0;
  int lin = ( lead < 0xa0 ) ? 0x70 : 0xb0;

  int tra;

  if( col_adj == 1 )
   tra = ( ( trail <= 0x7f ) ? 0x1f : 0x20 );
  else
   tra = 0x7e;

  // Example: lead 0x88 with trail 0x9E gives col_adj 1, lin 0x70, tra 0x20, so jlin is 0x2F and
  // jcol is 0x7E.
  int jlin = ( ( lead - lin ) << 1 ) - col_adj;
  int jcol = trail - tra;

  return super.getUnicode( jlin, jcol );
 }
}
