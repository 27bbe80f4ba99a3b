/* Stand-in for the server's JDBC driver internals: the driver's NCLOB, a CLOB of the national
 * character set (the engine keeps both as character LOBs). */
package com.m.internal.jdbc;

import java.sql.Clob;
import java.sql.NClob;

public class MInternalNClob extends MInternalClob implements NClob {

	public MInternalNClob(Clob lob, boolean temporary) {
		super(lob, temporary);
	}
}
