/*
 * Full-mode export steps: tablespaces are read into Tablespace objects and written through
 * exportInfo. Then each schema the parameters do not exclude is read, written and added to a list
 * the caller owns, and exportSchemaObject hands that list to ModeUser3 to export the objects in
 * each schema. Setting the flashback time and exporting schema statistics do nothing here.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Tablespace;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** full모드에서 Tablespace & User 정보 및 각각 객체들의 export procedure 실행 클래스. */ 
public class ModeFull3 extends AbstractModeFull {

	public ModeFull3(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}
	
	/**
	 * Tablespace 내보내기를 수행한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportTablespaces() throws SQLException, IOException {
		Statement stmt = conn.createStatement();

		MLogger.DEBUG("Export query for tablespace : " + exportQuery.getSqlTablespace());
		stmt.execute(exportQuery.getSqlTablespace()); 
		ResultSet rs = stmt.getResultSet();

		List list = new ArrayList();

		while (rs.next()) {
			// Columns are read by position: 1 is the name, 2 the id, 4 the uniform extent size, 8
			// the allocation type, 9 the encrypted flag and 10 the encryption type.
			String tsName = rs.getString(1);

			int tsID = rs.getInt(2);

			String allocationType = rs.getString(8);
			
			String encrypted = rs.getString(9);
			
			// The name that is written goes through the tablespace remap, while the datafiles are
			// still looked up by the source name.
			Tablespace ts = new Tablespace(applyRemapTablespace(tsName), 1);

			ts.setDataFiles(getDatafiles(tsName));
			ts.setIvdDataFile(true);

			ts.setIsLocal(true);
			
			if (allocationType.equals("UNIFORM")) {
				ts.setIsUniform(true);

				ts.setUniSize(rs.getInt(4));
				ts.setIvdUniSize(true);			
			}
			
			// A null encrypted column counts as not encrypted.
			if (encrypted != null && encrypted.equals("YES")) {
				ts.setIsEncrypted(true);
				ts.setEncryptionType(rs.getString(10));
			} else {
				ts.setIsEncrypted(false);
			}

			ts.setIvdExtManage(true);
			// The server name is looked up by tablespace id only when the server version parameter
			// is 2.
			if (exportParam.getServerVer() == 2) {
				ts.setSvrName(getSvrName(tsID));
			}
			list.add(ts);
		}
		stmt.close();

		// Tablespace를 file에 기록한다.
		if (list.size() > 0) {
			// Nothing is traced or written when the query returns no tablespaces.
			exportFile.trace(Messages.getString("ModeFull3.0"), true); //$NON-NLS-1$
			exportInfo.makeObject(list);
		}
	}
	
	/**
	 * Schema 내보내기를 수행한다.
	 * @param listSchema
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportSchemas(List listSchema) throws SQLException, IOException {
		// The exclusion clause is applied to the username column, and the rows are sorted by
		// username, so schemas are written in that order.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlFullUser());
		sb.append(exportParam.getExcludeSchemaClause("username"));
		sb.append(" order by username ");
		
		MLogger.DEBUG("Export query for schemas : " + sb.toString());
		Statement stmt = conn.createStatement();
		stmt.execute(sb.toString());
		final ResultSet rs = stmt.getResultSet();
		while (rs.next()) {
			String name = rs.getString(1); // USERNAME
			String passwd = rs.getString(2); // PASSWORD
			Schema schema = new Schema(name, passwd, 1);
			schema.setTsName(rs.getString(3));
			schema.setIvdTsName(true);
			schema.setIvdEncrypted(true);
			int userid = rs.getInt(4);
			schema.setUserId(userid);

			// Schemas go into the caller's list so that the same objects can later be passed on to
			// exportSchemaObject.
			listSchema.add(schema);
		}
		stmt.close();

		// Schema를 file에 기록한다.
		exportInfo.makeObject(listSchema);
	}
	
	/**
	 * 스키마 객체에 대한 내보내기 작업을 수행한다.
	 * @param listSchema
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportSchemaObject(List listSchema) throws SQLException, IOException {
		AbstractModeUser modeUser = new ModeUser3(exportInfo, exportConn, exportQuery);
		// The list is copied into a Schema array, so each of its elements must be a Schema.
		modeUser.makeSchemaObjects((Schema[])listSchema.toArray(new Schema[0]));
	}
	
	/**
	 * Flashback 시점 설정. 이 버전에서는 아무 작업도 하지 않는다.
	 * @throws SQLException
	 */
	protected void setFlashbackTime() throws SQLException {
	}
	
	/**
	 * No schema statistics are written here, and both arguments are ignored.
	 */
	protected void exportSchemaStats(List listSchema, AbstractModeTable modeTable) throws SQLException, IOException {
	}
}
