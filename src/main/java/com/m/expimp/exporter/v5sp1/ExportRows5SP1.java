/*
 * Row exporter whose two constructors forward every argument unchanged to ExportRows5, so all
 * export behaviour is inherited.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v5.ExportRows5;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

public class ExportRows5SP1 extends ExportRows5 {

	/**
	 * Form without a partition; threadActivated and threadNo are passed on as given.
	 */
	public ExportRows5SP1(Connection tableConn, Table table,
			boolean[] threadActivated, int threadNo, String exportLogPath,
			FileManager exportFile, ParamManager exportParam) {
		
		super(tableConn, table, threadActivated, threadNo, exportLogPath, exportFile, exportParam);
	}

	/**
	 * Same as the other constructor, plus a Partition handed through to the parent.
	 */
	public ExportRows5SP1(Connection tableConn, Table table,
			boolean[] threadActivated, int threadNo, String exportLogPath,
			FileManager exportFile, ParamManager exportParam,
			Partition partition) {
		
		super(tableConn, table, threadActivated, threadNo, exportLogPath,
				exportFile, exportParam, partition);
	}
}
