/*
 * Row loader built on ImportRows3DPL that takes an extra maxBindSize argument and changes only SQL
 * error handling. Codes from -90409 to -90405 are rethrown to the caller. Any other error is
 * traced with the table name and code, hasException and the importer's error flag are set, and
 * control returns to the caller without an exception.
 */
package com.m.expimp.importer.v4;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ImportRows3DPL;

import java.sql.Connection;
import java.sql.SQLException;

public class ImportRows4DPL extends ImportRows3DPL {
	
	public ImportRows4DPL(FileManager importFile
			, ParamManager importParam				
			, int t
			, Connection conn
			, boolean[] threadActive
			, boolean charConv
			, int[] colDataTypes
			, long tableRowCount
			, String impUserName
			, String schemaName
			, String tableName
			, String expCharSet
			, String expNCharSet
			, String impCharSet
			, String insertDml
			, int tableRowSize
			, int maxBindSize
			, boolean isGzipPack
			, int expMajorVersion
			, int expMinorVersion){		
		
		super(importFile, importParam, t, conn
				, threadActive, charConv, colDataTypes
				, tableRowCount, impUserName, schemaName
				, tableName
				, expCharSet, expNCharSet, impCharSet
				, insertDml, tableRowSize, maxBindSize, isGzipPack
				, expMajorVersion, expMinorVersion);
		
		
	}
	
	 //when SQLException is occurred, check if exception should be thrown
	 protected void controlException(SQLException se) throws SQLException{
		 
		 // Inclusive range: -90409 and -90405 both rethrow, which skips the trace and both flags.
		 if (se.getErrorCode() >= -90409 && se.getErrorCode() <= -90405) {
				//throw SQLException
				throw se;
			}
		 importFile.trace(
				 Messages.getString("ImportRows4DPL.0") + tableName + Messages.getString("ImportRows4DPL.1") 
				 + Messages.getString("ImportRows4DPL.2") + se.getErrorCode() + ": " + se.getMessage(), true);		 
		// Only swallowed errors set these flags.
		hasException = true;
		importMain.setHasError(true);  
	 }
}
