/*
 * Type codes that DatabaseMetadataFactory maps to metadata implementations.
 */
package com.m.util.fsc;

public class DatabaseMetadataConstant {
	public static final int DATABASE_TYPE_TB5 = 1;
	public static final int DATABASE_TYPE_TB4SP1 = 2;
	public static final int DATABASE_TYPE_UPRIGHT = 3;
}
