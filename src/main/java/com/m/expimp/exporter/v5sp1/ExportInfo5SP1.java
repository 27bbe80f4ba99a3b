/*
 * Export driver that keeps the inherited export flow and overrides its full, user and table mode
 * hooks. Each hook builds this package's mode object with a new ExportQuery5SP1 and starts it
 * immediately.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v5.ExportInfo5;
import com.m.msl.logger.MLogger;

public class ExportInfo5SP1 extends ExportInfo5{
	
	public ExportInfo5SP1(ExportMain exportMain) throws Exception {
		
		super(exportMain);
		MLogger.DEBUG("ExportInfo5");
	}
	
	protected void exportModeFull() throws Exception {
		
		// Unlike the user and table modes, the full mode also receives exportParam.
		AbstractModeFull modeFull = new ModeFull5SP1(this, exportConn, new ExportQuery5SP1(), exportParam);
		modeFull.start();
	}
	
	protected void exportModeUser() throws Exception{
		MLogger.DEBUG("exportModeUser()");
		AbstractModeUser modeUser = new ModeUser5SP1(this, exportConn, new ExportQuery5SP1());
		modeUser.start();
	}
	
	protected void exportModeTable() throws Exception{
		
		AbstractModeTable modeTable = new ModeTable5SP1(this, exportConn, new ExportQuery5SP1());
		modeTable.start();
	}
}
