/*
 * Row exporter for v5 that adds no behavior of its own. Both constructors pass every argument
 * unchanged to ExportRows4SP1, one for a whole table and one that also takes a Partition.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v4sp1.ExportRows4SP1;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

public class ExportRows5 extends ExportRows4SP1 {
	
	/**
	 * The handling of threadActive and t is left entirely to the parent class.
	 */
	public ExportRows5(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, 
			ParamManager exportParam) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam); 
	}

	public ExportRows5(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, 
			ParamManager exportParam, Partition partition) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam, partition); 
	}
}
