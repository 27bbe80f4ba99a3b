package com.m.expimp.common;

import java.util.Base64;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class Base64Coder {
    private Base64Coder() {
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are ignored.
     */
    public static byte[] decodeLines(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
