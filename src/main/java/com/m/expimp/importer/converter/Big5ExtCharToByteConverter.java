/*
 * Encodes single Unicode code points into two-byte codes from a small fixed table plus a computed
 * user-defined range. Any code point without a mapping returns -1.
 */
package com.m.expimp.importer.converter;

public class Big5ExtCharToByteConverter {

    protected boolean subMode = true;
    protected byte subBytes [] = { 0x3f };

   /**
    * The most bytes convert writes, so callers need room for bb[f] and bb[f+1].
    */
   public int getMaxBytesPerChar() {
	return 2;   // Max bytes per char in the table 
   }

    // Return value: 
    //  -1 if there is no match in the table
    //  0 if the character was written as two bytes into bb
    public int convert(int Unicode, byte[] bb, int f) {
		int r;
	
		// Selects on the high byte first and then on the exact code point; explicit -1 cases end
		// the same way as unlisted ones.
		switch (Unicode >> 8) {
			case 0x00:
			    switch (Unicode) {
					case 0x00AF: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xC2; return 0;
					case 0x00A2: return -1;
					case 0x00A3: return -1;
					case 0x00A4: return -1;
			    }
			    break;
			case 0x02:
			    switch (Unicode) {
					case 0x02CD: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xC5; return 0;
			    }
			    break;
			case 0x20:
			    switch (Unicode) {
					case 0x2027: bb[f] = (byte)0xA1; bb[f+1] = (byte)0x45; return 0;
					case 0x20AC: bb[f] = (byte)0xA3; bb[f+1] = (byte)0xE1; return 0;
					case 0x2022: return -1;
					case 0x203E: return -1;
			    }
			    break;
			case 0x22:
			    switch (Unicode) {
					case 0x2215: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x41; return 0;
					case 0x2295: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xF2; return 0;
					case 0x2299: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xF3; return 0;
					case 0x223C: return -1;
			    }
			    break;
			case 0x25:
			    switch (Unicode) {
					case 0x2574: bb[f] = (byte)0xA1; bb[f+1] = (byte)0x5A; return 0;
			    }
			    break;
			case 0x26:
			    switch (Unicode) {
					case 0x2609: return -1;
					case 0x2641: return -1;
			    }
			    break;
			case 0xE0: case 0xE1: case 0xE2: case 0xE3: case 0xE4: case 0xE5:
			case 0xE6: case 0xE7: case 0xE8: case 0xE9: case 0xEA: case 0xEB:
			case 0xEC: case 0xED: case 0xEE: case 0xEF: case 0xF0: case 0xF1:
			case 0xF2: case 0xF3: case 0xF4: case 0xF5: case 0xF6:
			    
				// user-defined character area
				r = Unicode - 0xE000;
				// 5809 = 37 rows of 157, so the range ends at 0xF6B0; code points 0xF6B1 through
				// 0xF6FF drop to the -1 return.
				if (r < 5809) {
					// Row number r/157 picks the lead byte: rows 0 to 4 map to 0xFA to 0xFE, rows
					// 5 to 23 to 0x8E to 0xA0, and rows 24 to 36 to 0x81 to 0x8D. For example,
					// 0xE311 has r=785, row 5, and lead 0x8E.
					bb[f] = (byte)(r/157 + ((r/157) < 5 ? 0xFA : 
									 ((r/157) < 0x18 ? 0x89 : 0x69)));
					r = r%157;
					// Column 0 to 62 maps to 0x40 to 0x7E, and 63 to 156 maps to 0xA1 to 0xFE,
					// which skips the gap between them; for example, r=0 gives 0xFA 0x40.
					bb[f+1] = (byte) (r + (r < 63 ? 0x40 : 0x62));
					return 0;
				}
			    
			    break;
			case 0xFE:
			    switch (Unicode) {
					case 0xFE51: bb[f] = (byte)0xA1; bb[f+1] = (byte)0x4E; return 0;
					case 0xFE68: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x42; return 0;
			    }
			    break;
			case 0xFF:
			    switch (Unicode) {
					case 0xFF0F: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xFE; return 0;
					case 0xFF3C: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x40; return 0;
					case 0xFF5E: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xE3; return 0;
					case 0xFFE0: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x46; return 0;
					case 0xFFE1: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x47; return 0;
					case 0xFFE3: bb[f] = (byte)0xA1; bb[f+1] = (byte)0xC3; return 0;
					case 0xFFE5: bb[f] = (byte)0xA2; bb[f+1] = (byte)0x44; return 0;
					case 0xFF64: return -1;
			    }
			    break; 

			default:
			    break;
		}
		
		// Reached when a sub-switch matched nothing or the code point fell past the end of the
		// user-defined range.
		return -1;
    }


}
