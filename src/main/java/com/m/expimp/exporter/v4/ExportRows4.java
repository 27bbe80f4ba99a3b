/*
 * Adds no behaviour of its own: both constructors pass every argument unchanged to ExportRows3.
 * The second constructor also takes a Partition.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v3.ExportRows3;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

public class ExportRows4 extends ExportRows3 {

	public ExportRows4(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam);
	}

	public ExportRows4(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam, Partition part) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam, part);
	}

}
