/*
 * Row loader that keeps the v3 behaviour and changes only how an SQL error during row loading is
 * handled. Errors with codes -90409 to -90405 are rethrown to the caller. Any other error is
 * traced with the table name and code, then hasException and the importer's error flag are set,
 * and the method returns normally.
 */
package com.m.expimp.importer.v4;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ImportRows3;

import java.sql.Connection;
import java.sql.SQLException;

public class ImportRows4 extends ImportRows3 {

	public ImportRows4(FileManager importFile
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
			, boolean isGzipPack
			, int expMajorVersion
			, int expMinorVersion) {	
		super(importFile, importParam, t, conn
			, threadActive, charConv, colDataTypes
			, tableRowCount
			, impUserName, schemaName, tableName
			, expCharSet, expNCharSet, impCharSet
			, insertDml, tableRowSize, isGzipPack
			, expMajorVersion, expMinorVersion);
	}
	 //when SQLException is occurred, check if exception should be thrown
	protected void controlException(SQLException se) throws SQLException {
		// The bounds are inclusive, so -90409 and -90405 both rethrow, and the trace and flags
		// below are skipped for them.
		if (se.getErrorCode() >= -90409 && se.getErrorCode() <= -90405) {
			//throw SQLException
			throw se;
		}
		importFile.trace(
				Messages.getString("ImportRows4.0")
				+ tableName
				+ Messages.getString("ImportRows4.1") 
				+ Messages.getString("ImportRows4.2")
				+ se.getErrorCode() + ": " + se.getMessage(), true);
		// The flags are set only for swallowed errors; a rethrown error leaves them unchanged.
		hasException = true;
		importMain.setHasError(true);
	}
}
