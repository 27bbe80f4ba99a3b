/*
 * Static helpers that encode lengths and numbers into a compact byte format, render bytes as hex,
 * map database server versions to codes, tune driver prefetch and build a version banner. The
 * write methods each encode a length through int2Bytes or long2Bytes into a caller-supplied
 * scratch array and then write just the used prefix, so that array must be large enough for the
 * widest form. toLong reads back the big-endian payload that follows a length marker.
 * getRealServerVer and toToolComTarget are separate mappings between version codes.
 */
package com.m.expimp.common;

import com.m.expimp.ProductConstants;
import com.m.internal.jdbc.driver.MInternalResultSetBase;
import com.m.internal.jdbc.driver.MInternalStatement;
import com.m.msl.logger.MLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Utils {
    /**
     * Marker values for the first byte of an encoded length: values up to 250 are stored directly,
     * and the higher first-byte values announce how many bytes follow or a null.
     */
    public final static int LEN_1BYTE = 250;
    public final static int LEN_3BYTES = 254;
    public final static int LEN_5BYTES = 253;
    public final static int LEN_9BYTES = 252;
    public final static int LEN_NULL = 255;

    public final static int NULL_VALUE = -1;

    /**
     * A single 0xFF byte, equal to LEN_NULL, written by writeNullValue in place of a length.
     */
    public final static byte[] NULL_BYTES = { (byte) -1 };

    public final static byte[] ZEO_LENGTH_BYTES = { 0 };

    /**
     * Writes num in the smallest form and returns the bytes used: up to 250 as one byte, below
     * 0xFFFF as marker 254 plus two big-endian bytes, below 0xFFFFFFFF as 253 plus four, otherwise
     * 252 plus eight. The caller must leave room for nine bytes at offset. Example: 300 (0x012C)
     * gives FE 01 2C and returns 3. Negative values take the one-byte branch, and 0xFFFF itself
     * falls to the five-byte form because the tests are strict.
     */
    public static int long2Bytes(long num, byte[] bytes, int offset) {
        if (num <= LEN_1BYTE) {
            bytes[offset] = (byte) num;
            return 1;
        } else if (num < 0xFFFF) {
            bytes[offset] = (byte) LEN_3BYTES;
            bytes[offset + 1] = (byte) ((num >> 8) & 0xFF);
            bytes[offset + 2] = (byte) (num & 0xFF);
            return 3;
        } else if (num < 0xFFFFFFFFL) {
            bytes[offset] = (byte) LEN_5BYTES;
            bytes[offset + 1] = (byte) ((num >> 24) & 0xFF);
            bytes[offset + 2] = (byte) ((num >> 16) & 0xFF);
            bytes[offset + 3] = (byte) ((num >> 8) & 0xFF);
            bytes[offset + 4] = (byte) (num & 0xFF);
            return 5;
        } else {
            bytes[offset] = (byte) LEN_9BYTES;
            bytes[offset + 1] = (byte) ((num >> 56) & 0xFF);
            bytes[offset + 2] = (byte) ((num >> 48) & 0xFF);
            bytes[offset + 3] = (byte) ((num >> 40) & 0xFF);
            bytes[offset + 4] = (byte) ((num >> 32) & 0xFF);
            bytes[offset + 5] = (byte) ((num >> 24) & 0xFF);
            bytes[offset + 6] = (byte) ((num >> 16) & 0xFF);
            bytes[offset + 7] = (byte) ((num >> 8) & 0xFF);
            bytes[offset + 8] = (byte) (num & 0xFF);
            return 9;
        }
    }

    /**
     * Same encoding limited to the one-, three- and five-byte forms, so five bytes of room
     * suffice; NULL_VALUE (-1) takes the one-byte branch and comes out as 0xFF, the same byte as
     * NULL_BYTES.
     */
    public static int int2Bytes(int num, byte[] bytes, int offset) {
        if (num <= LEN_1BYTE) {
            bytes[offset] = (byte) num;
            return 1;
        } else if (num < 0xFFFF) {
            bytes[offset] = (byte) LEN_3BYTES;
            bytes[offset + 1] = (byte) ((num >> 8) & 0xFF);
            bytes[offset + 2] = (byte) (num & 0xFF);
            return 3;
        } else {
            bytes[offset] = (byte) LEN_5BYTES;
            bytes[offset + 1] = (byte) ((num >> 24) & 0xFF);
            bytes[offset + 2] = (byte) ((num >> 16) & 0xFF);
            bytes[offset + 3] = (byte) ((num >> 8) & 0xFF);
            bytes[offset + 4] = (byte) (num & 0xFF);
            return 5;
        }
    }

    public static long bytes2Long(InputStream is) {
        return 0;
    }

    private static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };

    public static String toHex(byte[] ba) {
        StringBuffer sb = new StringBuffer();
        return toHex(sb, ba).toString();
    }

    /**
     * Appends two upper-case hex digits per byte, high nibble first; masking with 0xf0 before
     * shifting keeps negative bytes in range, so (byte) 0xA5 yields A5. Returns the same buffer
     * for chaining.
     */
    public static StringBuffer toHex(StringBuffer sb, byte[] ba) {
        int i, d1, d2;
        for (i = 0; i < ba.length; i++) {
            d1 = (ba[i] & 0xf0) >> 4;
            d2 = ba[i] & 0x0f;
            sb.append(HEX_CHARS[d1]);
            sb.append(HEX_CHARS[d2]);
        }
        return sb;
    }

    /**
     * Encodes length into lengthBytes from index 0 and writes only the used prefix; lengthBytes
     * needs at least nine bytes, and the return is how many were written.
     */
    public static int writeLongLength(OutputStream os, long length, byte[] lengthBytes) throws IOException {
        int lengthSize = long2Bytes(length, lengthBytes, 0);
        os.write(lengthBytes, 0, lengthSize);
        return lengthSize;
    }

    /**
     * As writeLongLength but through int2Bytes, so five bytes of scratch suffice.
     */
    public static int writeLength(OutputStream os, int length, byte[] lengthBytes) throws IOException {
        int lengthSize = int2Bytes(length, lengthBytes, 0);
        os.write(lengthBytes, 0, lengthSize);
        return lengthSize;
    }

    /**
     * Writes a length header and then the first valueLength bytes of value, returning the total;
     * with a zero or negative length only the header goes out and value is not read at all.
     */
    public static int writeBytes(OutputStream os, byte[] value, int valueLength, // size of value
            byte[] lengthBytes) throws IOException {
        int length = int2Bytes(valueLength, lengthBytes, 0);
        os.write(lengthBytes, 0, length);
        if (valueLength > 0) {
            os.write(value, 0, valueLength);
            return valueLength + length;
        }
        return length;
    }

    public static int writeNullValue(OutputStream os) throws IOException {
        os.write(NULL_BYTES);
        return 1;
    }

    /* Hex */

    public static String toHex(byte[] ba, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        return toHex(sb, ba, offset, length).toString();
    }

    /**
     * Range variant: hexes length bytes starting at offset, so offset plus length must stay within
     * ba.
     */
    public static StringBuffer toHex(StringBuffer sb, byte[] ba, int offset, int length) {
        int i, d1, d2;
        for (i = 0; i < length; i++) {
            d1 = (ba[offset + i] & 0xf0) >> 4;
            d2 = ba[offset + i] & 0x0f;
            sb.append(HEX_CHARS[d1]);
            sb.append(HEX_CHARS[d2]);
        }
        return sb;
    }

    /**
     * Folds length bytes big-endian into a long, reading each as unsigned. Example: {0x01, 0x2C}
     * gives (1 << 8) + 44 = 300, matching the payload long2Bytes writes after its marker. With
     * more than eight bytes the earliest ones are shifted out, and a zero length yields 0.
     */
    public static long toLong(byte[] bytes, int offset, int length) {
        int i;
        long l = 0;
        for (i = 0; i < length; i++) {
            l <<= 8;
            l += bytes[i + offset] & 0xff;
        }
        return l;
    }

    public static long toLong(byte[] bytes) {
        return toLong(bytes, 0, bytes.length);
    }

    /**
     * Server versions 2 and 3 are taken as given without querying metadata.
     */
    private static boolean isLegacyServerVer(int srvVer) {
        return ((srvVer == 2) || (srvVer == 3))
                ? true
                : false;
    }

    /**
     * Refines serverVersion from the connection's product name and version strings: a null version
     * string means 3, known strings map to codes 4 to 8, and any other string returns the input
     * unchanged.
     */
    public static int getRealServerVer(Connection conn, int serverVersion) throws SQLException {
        if (isLegacyServerVer(serverVersion) == true) {
            return serverVersion;
        }
        DatabaseMetaData dbmeta = conn.getMetaData();
        String product_name = dbmeta.getDatabaseProductName();
        String product_version = dbmeta.getDatabaseProductVersion();

        if (product_version == null) {
            serverVersion = 3;
        } else if (product_version.equalsIgnoreCase("4")) {
            serverVersion = 4;
        } else if (product_version.equalsIgnoreCase("4SP1")) {
            serverVersion = 5;
        } else if (product_version.equalsIgnoreCase("5")) {
            serverVersion = 6;
        } else if ((product_name.equalsIgnoreCase("upright")) && (product_version.equalsIgnoreCase("6"))) {
            serverVersion = 6;
        } else if (product_version.equalsIgnoreCase("5SP1")) {
            serverVersion = 7;
        } else if ((product_name.equalsIgnoreCase("upright")) && (product_version.equalsIgnoreCase("6SP1"))) {
            serverVersion = 7;
        } else if ((product_name.equalsIgnoreCase("upright")) && (product_version.equalsIgnoreCase("7"))) {
            serverVersion = 8;
        } else if (product_version.equalsIgnoreCase("6")) {
            serverVersion = 8;
        }

        return serverVersion;
    }

    /**
     * Maps a version code to a target code; 6 and 7 share 4, and every code not listed, including
     * 4 and 5, gives 3.
     */
    public static int toToolComTarget(int ver) {
        switch (ver) {
        case 2:
            return 1;
        case 3:
            return 2;
        case 6:
        case 7:
            return 4;
        case 8:
            return 6;
        default:
            return 3;
        }
    }

    /**
     * The statement must be the driver's own MInternalStatement, or the cast throws
     * ClassCastException.
     */
    public static void setStatementPrefetchSize(Statement statement, int numRows) throws SQLException {
        ((MInternalStatement) statement).setPreparedFetchSize(numRows);
    }

    /**
     * Enabling sets the driver-specific prepared fetch count to -1 on a result set that must be an
     * MInternalResultSetBase and logs the thread number; disabling sets the standard JDBC fetch
     * size hint to 0, which leaves the choice to the driver.
     */
    public static void enableResultSetPrefetch(int threadNo, ResultSet rs, boolean enable) throws SQLException {
        if (enable) {
            ((MInternalResultSetBase) rs).setPreparedFetchCnt(-1);
            MLogger.DEBUG("Prefetch enabled : thread [" + threadNo + "]");
        } else {
            rs.setFetchSize(0);
        }
    }

    /**
     * Joins the elements with single spaces; a null array gives an empty string, and null elements
     * appear as the text null.
     */
    public static String mergeStrings(String[] ss) {
        if (ss == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ss.length; i++) {
            if (i > 0)
                sb.append(' ');
            sb.append(ss[i]);
        }
        return sb.toString();
    }

    public static String makeVersionInfo(String product) {
        StringBuffer sb = new StringBuffer();
        sb.append(product).append(" ");
        sb.append(ProductConstants.MAJOR).append(".");
        sb.append(ProductConstants.MINOR).append(" ");
        if (!"UNKNOWN".equals(ProductConstants.BUILD_BRANCH)) {
            sb.append("(").append(ProductConstants.BUILD_BRANCH).append(") ");
        }
        sb.append(" ").append(ProductConstants.REVISION).append(" ");
        if (ProductConstants.COPYRIGHT != null && ProductConstants.COPYRIGHT.length() != 0) {
            sb.append(ProductConstants.COPYRIGHT).append("\n");
        }
        if (!"UNKNOWN".equals(ProductConstants.BUILD_PATCHFILES)) {
            sb.append("Patch files (").append(replaceNewLineToComma(ProductConstants.BUILD_PATCHFILES))
                    .append(")").append("\n");
        }
        return sb.toString();
    }

    /**
     * Turns a newline-separated list into a comma list and strips trailing commas and blanks.
     * Example: a\nb\n becomes a, b, with a trailing blank, trims to a, b, and the loop removes the
     * last comma to give a, b.
     */
    private static String replaceNewLineToComma(String str) {
        String rval = str.replaceAll("\n", ", "); // Change new line to comma
        rval = rval.trim();
        while (rval.endsWith(",")) {
            rval = rval.substring(0, rval.length() - 1);
            rval = rval.trim();
        }
        return rval;
    }
}
