/* Stand-in for the server's JDBC driver internals: what the driver's BLOB, CLOB and NCLOB values
 * share. The locator tells a temporary LOB (made by the driver, e.g. to bind a value) from a
 * column value: byte 4 holds the flag TEMPORARY, which AbstractExportRows.isTemporaryLob reads. */
package com.m.internal.jdbc;

import java.sql.SQLException;

public abstract class MInternalLob {

	private static final int LOCATOR_SIZE = 8;
	private static final int FLAGS = 4;
	private static final byte TEMPORARY = 0x04;

	private final byte[] locator = new byte[LOCATOR_SIZE];

	protected MInternalLob(boolean temporary) {
		if (temporary)
			locator[FLAGS] = TEMPORARY;
	}

	public byte[] getLocator() {
		return locator;
	}

	public abstract void free() throws SQLException;
}
