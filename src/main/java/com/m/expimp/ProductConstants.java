package com.m.expimp;

public class ProductConstants {
    public static final String BRAND = "expimp";
    public static final String EXP_PRODUCT = "tbexport";
    public static final String IMP_PRODUCT = "tbimport";
    /**
     * The version parts are strings, so they join without conversion; together they read 6.0.0.
     */
    public static final String MAJOR = "6";
    public static final String MINOR = "0";
    public static final String REVISION = "0";
    public static final String BUILD_BRANCH = "UNKNOWN";
    public static final String BUILD_PATCHFILES = "UNKNOWN";
    public static final String COPYRIGHT = "";
}
