package com.m.expimp.common;

public class Constant {
    /**
     * Binary multiples: MEGA is 1,048,576 and GIGA 1,073,741,824, which still fits an int.
     */
    public static final int KILO = 1024;
    public static final int MEGA = 1024 * KILO;
    public static final int GIGA = 1024 * MEGA;
    // An int cannot hold 1024 * GIGA, so TERA is the largest int: "1T" means 2 GB - 1 byte, and
    // a larger count times T overflows in int arithmetic.
    public static final int TERA = Integer.MAX_VALUE;

    // Chunk size of the LOB streams. It must be even: the writers read half of it in chars.
    public static final int STREAM_BUF_SIZE = 4096;

    // CLOB/NCLOB values below this many chars are bound with setString, larger ones are streamed.
    public static final int MIN_CHAR_CNT = 32 * KILO;

    // BLOB, LONG and LONG RAW values below this many bytes are bound directly, larger ones are
    // streamed.
    public static final int MIN_STREAM_SIZE = 64 * KILO;

    /**
     * Constants only; not instantiable.
     */
    private Constant() {
    }
}
