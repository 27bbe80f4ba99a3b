package com.m.expimp.exporter;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v5.ModeTable5;
import com.m.msl.logger.MLogger;
import com.m.toolcom.DataFile;
import com.m.toolcom.dbobject.DbLink;
import com.m.toolcom.dbobject.Role;
import com.m.toolcom.dbobject.Synonym;
import com.m.toolcom.dbobject.SysPriv;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A utility class that encapsulates operations of the exporter.FULL mode.
 */
public abstract class AbstractModeFull
{

	/**
	 * Initializes the full export mode.
	 * @param exportInfo AbstractExportInfo
	 * @param exportConn ConnManager
	 * @param exportQuery AbstractExportQuery
	 * @param exportParam ParamManager
	 */
	public AbstractModeFull(AbstractExportInfo exportInfo, ConnManager exportConn, 
	        AbstractExportQuery exportQuery, ParamManager exportParam) {
		this.exportInfo = exportInfo;
		this.exportConn = exportConn;
		this.exportQuery = exportQuery;
		this.exportParam = exportParam;

		this.conn = exportConn.getMainConn();
		this.exportFile =  exportInfo.getExportFile();
	}

	/**
	 * Starts the full export: tablespaces, roles, schemas, system privileges,
	 * public DB links, public synonyms, schema objects and, if requested, statistics.
	 * 
	 * @throws Exception  on export or connection errors
	 */
	public void start() throws Exception
	{
		MLogger.DEBUG(""); // STEP START

		List listSchema = new ArrayList(); // filled by exportSchemas
		try
		{
			// The flashback time is set before any query so every later step reads the same point
			// in time.
			setFlashbackTime();
			exportTablespaces(); // TABLESPACE
			exportRoles(); // ROLE
			// exportSchemas fills listSchema, and exportSchemaObject and exportSchemaStats read it
			// afterwards, so this call must come before both.
			exportSchemas(listSchema); // USER
			// System privileges follow the roles and users so that every grantee is already
			// created when the privileges are imported.
			exportRoleSysPrivs(); // system privileges
			exportPublicDBLinks(); // PUBLIC DBLINK
			exportPublicSynonym(); // PUBLIC SYNONYM
			exportSchemaObject(listSchema); // SCHEMA OBJECT(TABLE,.....) 
			if (exportParam.isStatistics()) {
				// modeTable is created only when statistics are requested and stays null
				// otherwise.
				modeTable = new ModeTable5(exportInfo, exportConn, exportQuery);
				exportSchemaStats(listSchema, modeTable);
			}
		} catch (Exception e) {
			throw e;
		}
	} // end of start()

	/**
	 * Builds the datafiles of a tablespace.
	 * @param tsName TABLESPACE name
	 * @return DataFile[] array
	 * @throws SQLException on SQL errors
	 */
	protected DataFile[] getDatafiles(String tsName) throws SQLException 
	{
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlDataFile());
		// Quotes are stripped before binding, so a quoted name such as "TS1" matches the unquoted
		// TS1 stored by the catalog query.
		pstmt.setString(1, tsName.replaceAll("\"", ""));
		List list = new ArrayList();
		try {
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) 
			{
				String fileName = rs.getString(1);
				long fileSize = rs.getLong(2);
				DataFile dataFile = new DataFile(fileName, 1);
				dataFile.setIvdFileName(true);
				dataFile.setFileSize(fileSize);
				dataFile.setIvdFileSize(true);

				String autoextensible = rs.getString(3);
				// Calling equals on the column value throws NullPointerException if the third column
				// is null; next size is read and flagged valid only for auto-extensible files.
				if (autoextensible.equals("YES")) 
				{
					dataFile.setIsAutoExtOn(true);
					dataFile.setIvdAutoExt(true);
					dataFile.setNextSize(rs.getLong(4));
					dataFile.setIvdNextSize(true);
				}
				// Max size is read and flagged valid for every file, auto-extensible or not.
				dataFile.setMaxSize(rs.getLong(5));
				dataFile.setIvdMaxSize(true);
				list.add(dataFile);
			}//end of while (rs.next()) 
		} finally {
			pstmt.close();
		}
		// An empty result gives an empty array, never null.
		return (DataFile[]) list.toArray(new DataFile[0]);
	}

	protected String getSvrName(int tsID) throws SQLException 
	{
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlSvrName());
		pstmt.setInt(1, tsID);
		String svrName;
		try {
			ResultSet rs = pstmt.executeQuery();
			// The result of next() is ignored, so when no row exists for the id, getString fails with
			// SQLException instead of returning null.
			rs.next();
			svrName = rs.getString(1);
		} finally {
			pstmt.close();
		}
		return svrName;
	}

	/**
	 * Exports the roles.
	 * @throws SQLException    on SQL errors
	 * @throws IOException   on I/O errors
	 */
	private void exportRoles() throws SQLException, IOException 
	{
		MLogger.DEBUG("Export query for role : " + exportQuery.getSqlRole());

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(exportQuery.getSqlRole());
		List list = new ArrayList();
		while (rs.next()) 
		{
			String name = rs.getString(1);
			String passWd = rs.getString(2);
			Role role = new Role(name, passWd, 1);
			role.setIvdEncrypted(true);
			list.add(role);
		}
		stmt.close();
		if (list.size() > 0) 
		{
			exportFile.trace(Messages.get("AbstractModeFull.0"), true);
			exportInfo.makeObject(list);
		}
	}

	/**
	 * Exports the system privileges, if grants are requested.
	 * @throws SQLException  on SQL errors
	 * @throws IOException   on I/O errors
	 */
	private void exportRoleSysPrivs() throws SQLException, IOException 
	{
		MLogger.DEBUG("Export query for system privilege : " + exportQuery.getSqlRoleSysPrivs());

		// The debug line above is written even when grants are off and nothing is exported.
		if (!exportParam.isGrant()) return;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(exportQuery.getSqlRoleSysPrivs());
		List list = new ArrayList();
		while (rs.next()) 
		{
			String priv = rs.getString(1);
			String grantee = rs.getString(2);
			int option = rs.getInt(3);
			SysPriv sysPriv = new SysPriv(priv, grantee, 1);
			sysPriv.setOption(option);
			list.add(sysPriv);
		}
		stmt.close();
		// Unlike the other steps, makeObject is called with the list even when it is empty, and no
		// trace message is written.
		exportInfo.makeObject(list);
	}

	protected abstract void exportSchemas(List s) throws SQLException, IOException;

	protected abstract void exportSchemaObject(List s) throws SQLException, IOException;

	protected abstract void exportSchemaStats(List s, AbstractModeTable mt) throws SQLException, IOException;

	/**
	 * Exports the public synonyms.
	 * @throws SQLException on SQL errors
	 * @throws IOException   on I/O errors
	 */
	private void exportPublicSynonym() throws SQLException, IOException 
	{
		MLogger.DEBUG("Export query for public synonym : " + exportQuery.getSqlPublicSynonym() + "\t <- (OWNER : PUBLIC)");

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlPublicSynonym());
		// Only synonyms owned by PUBLIC are selected, so the fourth column is expected to hold
		// PUBLIC.
		pstmt.setString(1, "PUBLIC");
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) 
		{
			String name = rs.getString(3); // Synonym_name
			String repName = rs.getString(2); // Object_name
			String repSchemaName = rs.getString(1); // Table_owner
			String schemaName = rs.getString(4); // Owner

			// names containing '@' lose their first and last character
			if (repName != null && repName.indexOf('@') >= 0) 
			{
				// A name such as "X@Y" becomes X@Y, with its first and last characters dropped; a
				// name of one character would throw StringIndexOutOfBoundsException.
				repName = repName.substring(1, repName.length() - 1);
			}
			
			Synonym synonym = new Synonym(schemaName, name, repName, repSchemaName, 1);
			synonym.setOrReplace(true);
			list.add(synonym);
		}
		pstmt.close();
		if (list.size() > 0) 
		{
			exportFile.trace(Messages.get("AbstractModeFull.1"), true);
			exportInfo.makeObject(list);
		}
	}

	/**
	 * Exports the public DB links.
	 * @throws SQLException on SQL errors
	 * @throws IOException   on I/O errors
	 */ 
	private void exportPublicDBLinks() throws SQLException, IOException 
	{
		MLogger.DEBUG("Export query for DBLink : " + exportQuery.getSqlDBLinks() + "\t <- (owner : PUBLIC)");

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlDBLinks());
		pstmt.setString(1, "PUBLIC");
		ResultSet rs = pstmt.executeQuery();
		String schemaName = "PUBLIC";
		List list = new ArrayList();
		while (rs.next()) 
		{
			// Throws NullPointerException if the owner column is null.
			boolean isPublic = rs.getString(1).equals("PUBLIC");
			String name = rs.getString(2);
			String username = rs.getString(3);
			String host = rs.getString(4);
			// the password is not exported; a placeholder is used
			DbLink dblink = new DbLink(schemaName, name, username, "dummy", isPublic, host);
			list.add(dblink);
		}
		pstmt.close();
		if (list.size() > 0) 
		{
			exportFile.trace(Messages.get("AbstractModeFull.2"), true);
			exportInfo.makeObject(list);
		}
	}

	/**
	 * Exports the tablespaces.
	 * @throws SQLException on SQL errors
	 * @throws IOException   on I/O errors
	 */
	protected abstract void exportTablespaces() throws SQLException, IOException;

	protected abstract void setFlashbackTime() throws SQLException;

	/**
	 * Tablespace remap.
	 * @param tableSpace Tablespace
	 * @return  remapped tablespace, or the given one if no rule matches
	 */
	protected String applyRemapTablespace(String tableSpace) {
		Map ruleMap = exportParam.getRemapTablespace();
		// With no rules the name is returned unchanged, quotes included.
		if (ruleMap.size() <= 0)
			return tableSpace;
		// The lookup key is the name without quotes, so a rule for TS1 matches both TS1 and "TS1";
		// a match returns the rule value as stored.
		String value = (String) ruleMap.get(tableSpace.replaceAll("\"", ""));
		if (value != null)
			return value;

		return tableSpace;
	}

	/**
	 * Table remap. 
	 * @param tableName table name
	 * @return remapped table name, or the given one if no rule matches
	 */
	protected String applyRemapTable(String tableName) {
		Map ruleMap = exportParam.getRemapTable();
		if (ruleMap.size() <= 0)
			return tableName;
		// Same rule as for tablespaces: the key has its quotes stripped, and a name without a rule
		// keeps its original quotes.
		String value = (String) ruleMap.get(tableName.replaceAll("\"", ""));
		if (value != null)
			return value;
		return tableName;
	}


	protected AbstractExportInfo exportInfo; 
	protected ConnManager exportConn; 
	protected Connection conn; 
	protected FileManager exportFile; 
	protected AbstractExportQuery exportQuery;
	protected ParamManager exportParam; 
	protected AbstractModeTable modeTable;

}
