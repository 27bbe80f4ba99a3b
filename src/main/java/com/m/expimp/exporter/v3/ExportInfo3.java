/*
 * Drives an export: it extends the control header with the server's major and minor version
 * numbers and reads the server character set through the driver's internal metadata class. It then
 * runs a full, user or table export by handing a new ExportQuery3 to the matching mode class.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/** Export 실행 클래스. */
public class ExportInfo3 extends AbstractExportInfo {
	
	public ExportInfo3(ExportMain exportMain) throws Exception {
		super(exportMain);
		
		MLogger.DEBUG("ExportInfo3");
   	}

	@Override
	protected void writeControlInfo() throws IOException, SQLException {
		super.writeControlInfo();
		
		DatabaseMetaData dbMeta = exportConn.getMainConn().getMetaData();
		
		// After the parent's control info, the major version goes into four bytes of the shared
		// strBytes buffer at offset 8, the minor version at offset 12 and the constant 1 at offset
		// 16, and then the whole buffer is written to bos.
		Util.int2bytes(dbMeta.getDatabaseMajorVersion(), super.strBytes, 8, 4);
		Util.int2bytes(dbMeta.getDatabaseMinorVersion(), super.strBytes, 12, 4);
		Util.int2bytes(1, super.strBytes, 16, 4);
		
		super.bos.write(super.strBytes);
	}
	
   /**
    * Export할 DB의 Server Character Set 값을 구하는 함수 실행 및 설정.
    * @throws Exception
    */
	protected void setExpCharSet () throws Exception {
   		if (MLogger.isTraceEnabled())
   			MLogger.TRACE("begin");

	   	try {
	   		// The cast requires the main connection's metadata to be the driver's internal type,
	   		// and any SQLException is rethrown as a plain Exception that carries its error code
	   		// and message.
	   		expCharSet 
	   			= ((MInternalDatabaseMetaData)exportConn.getMainConn().getMetaData())
	   			.getServerCharSet();
	   	} catch (SQLException e) {
	   		throw new Exception(Messages.getString("ExportInfo3.0") //$NON-NLS-1$
	   				+ e.getErrorCode() + ": " + e.getMessage()); //$NON-NLS-1$
	   	}

	   	if (MLogger.isDebugEnabled())
	   		exportFile.trace(Messages.getString("ExportInfo3.2") //$NON-NLS-1$
	   				+ expCharSet, true);
   		
   		if (MLogger.isTraceEnabled())
   			MLogger.TRACE("end");
	}

   protected void exportModeFull() throws Exception {
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("begin");
      
      // Only full mode receives exportParam, while the user and table modes are built from the
      // same connection with a fresh ExportQuery3 each.
      AbstractModeFull modeFull = new ModeFull3(this, exportConn, new ExportQuery3(), exportParam);
      modeFull.start();
      
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("end");
   }
   
   protected void exportModeUser() throws Exception {
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("begin");

      AbstractModeUser modeUser = new ModeUser3(this, exportConn, new ExportQuery3());
      modeUser.start();
      
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("end");
   }
   
   protected void exportModeTable() throws Exception {
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("begin");
      
      AbstractModeTable modeTable = new ModeTable3(this, exportConn, new ExportQuery3());
      modeTable.start();
      
      if (MLogger.isTraceEnabled())
         MLogger.TRACE("end");
   }
}
