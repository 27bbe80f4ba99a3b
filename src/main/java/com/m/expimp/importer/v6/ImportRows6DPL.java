/*
 * Direct-path counterpart of the version 6 row importer. Its constructor runs the inherited setup
 * and adds one to the table's parallel count. It gives this instance fresh, empty readFileList and
 * dplStreamList, and creates a Decryption from the inherited key only when the export is
 * encrypted.
 */
package com.m.expimp.importer.v6;

import com.m.expimp.common.Decryption;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v5sp1.ImportRows5SP1DPL;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.ArrayList;

public class ImportRows6DPL extends ImportRows5SP1DPL {
	/**
	 * Null for plain exports; set from encryptionKey in the constructor.
	 */
	protected Decryption decryption;

	protected Charset utf16BECharset = Charset.forName("UTF-16BE");

	public ImportRows6DPL(FileManager importFile, ParamManager importParam, int t, Connection conn, boolean[] threadActive, boolean charConv, int[] colDataTypes, long tableRowCount,
			String impUserName, String schemaName, String tableName, String expCharSet, String expNCharSet, String impCharSet, String insertDml, int tableRowSize, int maxBindSize,
			boolean isGzipPack, ActiveTableInfo activeTable, int expMajorVersion, int expMinorVersion) {
		super(importFile, importParam, t, conn, threadActive, charConv, colDataTypes, tableRowCount, impUserName, schemaName, tableName, expCharSet, expNCharSet, impCharSet, insertDml,
				tableRowSize, maxBindSize, isGzipPack, activeTable, expMajorVersion, expMinorVersion);

		this.activeTable = activeTable;
		this.activeTable.parallelCnt++;

		// The new lists replace whatever the inherited constructor assigned, so each instance
		// starts with its own empty collections.
		super.readFileList = new ArrayList<>();
		this.dplStreamList = new ArrayList<>();

		if (isEncrypted) {
			decryption = new Decryption(encryptionKey);
		}
	}

}
