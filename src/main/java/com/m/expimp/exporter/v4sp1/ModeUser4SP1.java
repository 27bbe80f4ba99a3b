/*
 * Exports the objects of one or more schemas by running catalog queries through prepared
 * statements. Each result row becomes a dbobject model, and each filled list goes to
 * exportInfo.makeObject, which prints the DDL. makeSchemaObjects sets the order: first a fixed run
 * of per-schema steps, then referential constraints, stored modules and object privileges once
 * over all schemas. Most steps read the objects first, then attach their columns with a second
 * scrollable query walked in step with the object array, so both sides must be sorted by name in
 * the same order. The connection, query set, parameters and output file are inherited state shared
 * by every step.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v4.ModeUser4;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.MaterializedViewLog;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reuses ModeUser4's connection, query and parameter state and replaces several of its export
 * steps with the versions below.
 */
public class ModeUser4SP1 extends ModeUser4 {

	public ModeUser4SP1(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	@Override
	public void makeSchemaObjects(Schema[] schemas) throws SQLException, IOException {

		MLogger.DEBUG(schemas.toString());

		int schemaCnt = schemas.length;
		// Each schema's objects are emitted in this fixed order, so within one schema its tables
		// come before the indexes and constraints built on them.
		for (int i = 0; i < schemaCnt; i++) {

			exportFile.trace(Messages.getString("ModeUser4SP1.0") + schemas[i].getName(), true); //$NON-NLS-1$

			exportSequences(schemas[i]);
			exportTables(schemas[i]);

			exportNormalIndexes(schemas[i]);
			exportConstraints(schemas[i]);
			exportDBLink(schemas[i]);
			exportSynonyms(schemas[i]);

			exportViews(schemas[i]);
			exportMaterializedViewLogs(schemas[i]);
			exportMaterializedViews(schemas[i]);

			exportLibraries(schemas[i]);
		}

		// These calls run once after the per-schema loop and take the whole array, so their output
		// follows the tables and constraints of every schema.
		exportRefConstraints(schemas);
		exportPSMs(schemas);

		exportObjPrivs(schemas);
	}


	/**
	 *	Context Index를 생성한다.
	 */
	protected void exportContextIndexes(Schema schema) throws SQLException, IOException {

		// Maps rows to Index objects the same way exportNormalIndexes does, but uses
		// getSqlContextIndexes, has no index-parameter gate and no INDEX_NOLOGGING override; both
		// placeholders take the schema's parameter name.
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement(exportQuery.getSqlContextIndexes());
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());

		//................
		//	index query 수행
		//................
		ResultSet rs = null;

		//........................
		//	쿼리결과로 index 생성
		//........................
		rs = pstmt.executeQuery();
		List list = new ArrayList();

		String indexSchema = schema.getName();

		while (rs.next()) {
			//........................
			//	Index에 지정된 프로퍼티를 가져와 설정한다.
			//........................
			String indexName		= rs.getString(3);
			String tableName		= rs.getString(1);
			String tableSchema		= rs.getString(8);
			String defaultTsName	= rs.getString(6);
			// When column 6 holds only two double-quote characters, the tablespace is taken from
			// column 12 instead.
			if (defaultTsName.equals("\"\"")) {
				defaultTsName = rs.getString(12);
			}

			// The index is owned by the exported schema, while its table keeps the owner from
			// column 8; the table name goes through the table remap.
			Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);

			index.setTsName(applyRemapTablespace(defaultTsName));
			index.setIvdTablespace(true);

			//	index type은 UNIQUE/NONUNIQUE/BITMAP이 있는데,
			//	NONUNIQUE 타입이면 아무것도 안해주면 된다.
			String indexUniqueString = rs.getString(2);
			String indexTypeString = rs.getString(11);
			// UNIQUE sets type 2, then an R-TREE or XML prefix overwrites it with 5 or 6, so a
			// unique R-TREE row ends with type 5. The prefix tests here are case-sensitive, while
			// the /REV test upper-cases first.
			if (indexUniqueString.equals("UNIQUE")) {								//$NON-NLS-1$
				index.setIndexType(2);
			}
			if (indexTypeString.startsWith("R-TREE")) {
				index.setIndexType(5);
			}
			else if (indexTypeString.startsWith("XML")) {
				index.setIndexType(6);
			}
			index.setIvdIndexType(true);

			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			// Logging stays at the Index default unless column 7 is exactly LOGGING, but the Ivd
			// logging flag is set either way.
			if (rs.getString(7).equals("LOGGING")) {							//$NON-NLS-1$
				index.setIsLogging(true);
			}
			index.setIvdLogging(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);

			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);

			// A YES in column 10 marks the index both partitioned and local; because the constant
			// is on the left of equals, a null there counts as not partitioned.
			if ("YES".equals(rs.getString(10))) {
				index.setPartitioned(true);
				index.setIsLocal(true);
			}
			index.setIvdLocal(true);
			index.setIvdPartitioned(true);

			list.add(index);
		}
		pstmt.close();

		// Columns are fetched only when at least one index was found, which also skips the trace
		// and the makeObject call for an empty schema.
		Index[] indexes = (Index[])list.toArray(new Index[0]);

		//........................
		//	index column을 설정한후 DDL을 찍는다.
		//........................
		if (indexes.length > 0) {
			exportFile.trace(Messages.getString("ModeUser4SP1.1"), true);	//$NON-NLS-1$
			setIndexColumn(indexes, schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}


	/**
	 *	Table object를 생성한다.
	 */
	@Override
	protected void exportTables(Schema schema) throws SQLException, IOException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		//............
		//	sql 생성
		//............
		StringBuffer sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
		sb.append(" order by table_name ");	//$NON-NLS-1$

		String sql = sb.toString();
		// Single quotes are doubled because MessageFormat treats a lone quote as an escape; after
		// formatting each '' is a single quote again, so SQL literals survive while {0} and {1}
		// receive the exclude-table clauses for a.owner/a.table_name and a.table_name.
		sql = sql.replaceAll("'", "''");		//	for MessageFormat
		sql = MessageFormat.format(sql, exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"), exportParam.getExcludeTableClause("a.table_name"));

		//	for debug
		MLogger.DEBUG(new StringBuffer().append("Export query for table : ").append(sql).append("\t <- (owner : ").append(schema.getParamName()).append(", schema name : ").append(schema.getName()).append(")").toString());

		//................
		//	table query 수행
		//................
		pstmt = conn.prepareStatement(sql);
		// Both placeholders take the schema's parameter name.
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());

		//	실패하면 기본 table 쿼리로 다시 수행한다.
		try {
			// If the query that excludes materialized views fails, the plain table query below is
			// built the same way and run with only its first placeholder bound.
			rs = pstmt.executeQuery();
		}
		catch (SQLException e) {

			sb = new StringBuffer(exportQuery.getSqlTables());
			sb.append(" order by a.table_name ");	//$NON-NLS-1$
			
			sql = sb.toString();
			sql = sql.replaceAll("'", "''");		//	for MessageFormat
			sql = MessageFormat.format(sql, exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"), exportParam.getExcludeTableClause("a.table_name"));

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, schema.getParamName());
			rs = pstmt.executeQuery();
		}

		//........................
		//	쿼리결과로 table 생성
		//........................
		List list = new ArrayList();

		String schemaName = schema.getName();
		String comment = null;
		boolean isLogging = false;

		// Each row becomes a Table owned by the exported schema, with tablespace, property,
		// INITRANS, PCTFREE and logging taken from columns 2 to 6.
		while (rs.next()) {

			String name = rs.getString(1);

			Table table = new Table(schemaName, name, 1);
			table.setIvdOwner(false);
			
			String tsName = rs.getString(2);

			table.setTsName(applyRemapTablespace(tsName));
			table.setIvdTsName(true);

			table.setProperty(rs.getInt(6));
			table.setIvdProperty(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setIniTrans(rs.getInt(3));
			physAttr.setIvdIniTrans(true);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			// Logging is true only for the exact string YES in column 5.
			isLogging = rs.getString(5).equals("YES");										//$NON-NLS-1$
			physAttr.setLogging(isLogging);
			physAttr.setIvdLogging(true);

			table.setPhysAttr(physAttr);
			table.setIvdPhysAttr(true);

			// A null comment leaves the table without a comment or its Ivd comment flag.
			comment = rs.getString(7);
			if (comment != null) {
				table.setComment(comment);
				table.setIvdComment(true);
				comment = null;
			}

			// DOP and ROW_MOVEMENT are read by column label rather than position; row movement is
			// flagged only for ENABLED, in any case.
			table.setDop(rs.getInt("DOP"));	//$NON-NLS-1$
			if ("ENABLED".equalsIgnoreCase(rs.getString("ROW_MOVEMENT"))) {
				table.setRowMovement(true);
				table.setIvdRowMovement(true);
			}

			list.add(table);
		}
		pstmt.close();

		Table[] tables = (Table[])list.toArray(new Table[0]);

		//........................
		//	column을 설정한후 DDL을  찍는다.
		//........................
		if (tables.length > 0) {

			// With at least one table, directories are exported first. Columns, partitions,
			// external-table details and LOB properties are then attached before makeObject; rows
			// are written only when the rows parameter is on.
			exportDirectories(tables, schema);

			exportFile.trace(Messages.getString("ModeUser4SP1.2"), true);	//$NON-NLS-1$

			setTableColumn(tables, schema);
			setTablePartition(tables, schema);
			setExternalTableInfo(tables, schema);
			setTableLobColProp(tables, schema);

			if (exportParam.isRows()) {
				exportTableRows(tables);
			}

			exportInfo.makeObject(list, schema.getName());
		}
	}



	/**
	 *	ALL_CONSTRAINTS로부터 규칙을 읽어와 constraint object를 생성한다.
	 */
	@Override
	protected void exportConstraints(Schema schema) throws SQLException, IOException {

		// Returns at once when constraint export is off.
		if (!exportParam.isConstraint()) {
			return;
		}

		//................
		//	constraint query 수행
		//................
		ResultSet rs = null;
		String sql = exportQuery.getSqlConstraint();
		StringBuffer sqlCondition = new StringBuffer();

		// The condition drops constraints on tables that are materialized views of the owner
		// unless they were built on a prebuilt table. It is spliced into the constraint query at
		// {0} after quote doubling, and every placeholder, including the one in this condition,
		// gets the schema's parameter name.
		sqlCondition.append("   and table_name NOT IN  ( ");
		
		sqlCondition.append("             select m.mview_name ");
		sqlCondition.append("             from all_mviews m ");
		sqlCondition.append("             where m.owner = ?");
		sqlCondition.append("             and m.build_mode != 'PREBUILT' ) "); 
		
		sql = sql.replaceAll("'", "''");		//	for MessageFormat
		sql = MessageFormat.format(sql, sqlCondition.toString());

		if (MLogger.isDebugEnabled()) {	//	for debug
			MLogger.DEBUG(new StringBuffer().append("Export query for constraint : ").append(sql).append("\t (owner : ").append(schema.getParamName()).append(", schema name : ").append(schema.getName()).append(")").toString());
		}
		
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		
		rs = pstmt.executeQuery();

		//......................
		//	쿼리의 결과로 contraint 생성
		//......................
		int constType = -1;
		List constList = new ArrayList();
		while (rs.next()) {
			//........................
			//	constraint에 지정된 프로퍼티를 가져와 설정한다.
			//........................
			String schemaName = rs.getString(5);
			String constName = rs.getString(1);
			String tableName = rs.getString(2);
			String constraintTypeStr = rs.getString(3);

			// Maps CHECK to 1, PRIMARY KEY to 2, UNIQUE to 3 and NOT NULL to 5, and skips any
			// other type string. NOT NULL is also skipped when useInlineNotNullConstraint is set,
			// as the inline comment below notes.
			if (constraintTypeStr.equals("CHECK")) {							//$NON-NLS-1$
				constType = 1;
			}
			else if (constraintTypeStr.equals("UNIQUE")) {					//$NON-NLS-1$
				constType = 3;
			}
			else if (constraintTypeStr.equals("PRIMARY KEY")) {				//$NON-NLS-1$
				constType = 2;
			}
			else if (constraintTypeStr.equals("NOT NULL")) {
				if (useInlineNotNullConstraint) {
					//	use inlined not null constraint
					continue;
				}
				else {
					constType = 5;
				}
			}
			else {
				continue;
			}

			// The constraint owner comes from column 5 and the table name is remapped; enabled is
			// true only for ENABLED in column 4.
			Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(tableName), constType, 1, 3);
			constraint.setIvdOwner(false);

			if (rs.getString(4).equals("ENABLED")) {							//$NON-NLS-1$
				constraint.setEnabled(true);
			}
			else {
				constraint.setEnabled(false);
			}
			
			constraint.setCondition(rs.getString(6));
			constraint.setManualFlag(true);
			
			constList.add(constraint);
		}
		pstmt.close();

		//........................
		//	column을 설정한후 DDL을 찍는다.
		//........................
		if (constList.size() > 0) {
			// Columns are attached with constType -1, which selects the non-REFERENTIAL branch of
			// setOwnConstColumn, over a one-element schema array.
			exportFile.trace(Messages.getString("ModeUser4SP1.3"), true);	//$NON-NLS-1$
			Schema[] schemas = new Schema[1];
			schemas[0] = schema;
			setOwnConstColumn(-1, constList, schemas);
			exportInfo.makeObject(constList, schema.getName());
		}
	}

	/**
	 * constraintTyp 에 맞는 constraintList 의 컬럼정보를 읽어와 설정한다.
	 * @param constType
	 * @param constList
	 * @param schemas
	 */
	protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException {

		// Adds one placeholder per schema to the owner list, so three schemas give "in ( ?, ?,
		// ?)"; they are bound in array order below.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());

		//	use user provide schema name list
		sb.append("  where b.owner in (");

		for (int i=0; i<schemas.length; i++) {
			if ( i>0 ) {
				sb.append(",");
			}
			sb.append(" ?");
		}
		sb.append(") ");
		sb.append("    and b.owner = a.owner ");
		sb.append("    and b.constraint_name = a.constraint_name ");
		// Only constType 4 selects referential constraints; every other value, such as -1, selects
		// the rest.
		if (constType == 4) {
			sb.append("    and b.con_type = 'REFERENTIAL' ");
		}
		else {
			sb.append("    and b.con_type != 'REFERENTIAL' ");
		}

		// Constraints on non-prebuilt materialized view tables are excluded just as in
		// exportConstraints, so the column rows cover the same constraints.
		sb.append("     and b.table_name NOT IN  ( ");
		sb.append("\t\t\t\tselect m.mview_name ");
		sb.append("\t\t\t\tfrom all_mviews m ");
		sb.append("\t\t\t\twhere m.owner= b.owner ");
		sb.append("\t\t\t\tand m.build_mode != 'PREBUILT' ) ");
		
		// The order by owner and constraint name is what lets the loop below merge rows into
		// constList, which must follow the same ascending order under String.compareTo on full
		// names.
		sb.append("  order by b.owner, b.constraint_name, a.position ");

		// A scroll-insensitive cursor is required because the merge steps back one row with
		// previous().
		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		for (int i=0; i<schemas.length; i++) {
			pstmt.setString((i+1),schemas[i].getParamName());
		}
		ResultSet rs = null;
		rs = pstmt.executeQuery();

		int constCnt = constList.size();

		// Merge walk: rows whose name equals the constraint's full name are collected, smaller
		// names are skipped, and the first larger name is pushed back for the next constraint.
		// With constraints A, B and rows A, A, C, A gets two columns; for B, C compares greater,
		// the cursor steps back and B gets an empty list.
		for (int i = 0; i < constCnt; i++) {

			Constraint constraint = (Constraint)constList.get(i);
			String fullName = constraint.getFullName();

			List colList = new ArrayList();

			while (rs.next()) {
				String curName = rs.getString(1);
				String colName = rs.getString(2);
				// Compares getFullName() with column 1, so the query's first column must carry
				// names in the same form as getFullName().
				int comp = fullName.compareTo(curName);

				if (comp == 0) {
					colList.add(colName);
				}
				else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			constraint.setColList(colList);
		}
		pstmt.close();
	}


	/**
	 * BTREE Index를 생성한다.
	 */
	@Override
	protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {

		// Skipped entirely when index export is off.
		if (!exportParam.isIndex())
			return;

		//................
		//	index query 수행
		//................
		StringBuffer sb = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		sb = new StringBuffer(exportQuery.getSqlIndexes());
		// Ordered by index name so that setIndexColumn can merge its column rows against this list
		// in one pass.
		sb.append(" order by a.index_name ");	//$NON-NLS-1$
		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		rs = pstmt.executeQuery();

		//........................
		//	쿼리결과로 index 생성
		//........................
		List list = new ArrayList();

		String indexSchema = schema.getName();

		while (rs.next()) {
			//........................
			//	Index에 지정된 프로퍼티를 가져와 설정한다.
			//........................
			String indexName		= rs.getString(3);
			String tableName		= rs.getString(1);
			String tableSchema		= rs.getString(8);
			String defaultTsName	= rs.getString(6);
			if (defaultTsName.equals("\"\"")) {
				defaultTsName = rs.getString(12);
			}

			Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);

			index.setTsName(applyRemapTablespace(defaultTsName));
			index.setIvdTablespace(true);

			//	index type은 UNIQUE/NONUNIQUE/BITMAP이 있는데,
			//	NONUNIQUE 타입이면 아무것도 안해주면 된다.
			String indexUniqueString = rs.getString(2);
			String indexTypeString = rs.getString(11);
			if (indexUniqueString.equals("UNIQUE")) {								//$NON-NLS-1$
				index.setIndexType(2);
			}

			// Unlike exportContextIndexes, both prefix tests upper-case the type first.
			if (indexTypeString.toUpperCase().startsWith("R-TREE")) {
                                index.setIndexType(5);
			}
			else if (indexTypeString.toUpperCase().startsWith("XML")) {
				index.setIndexType(6);
			}
			index.setIvdIndexType(true);

			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			// INDEX_NOLOGGING set to Y forces no logging whatever column 7 says; otherwise logging
			// is set only for LOGGING.
			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) { //$NON-NLS-1$ //$NON-NLS-2$
				//	nologging인 경우
				index.setIsLogging(false);
			}
			else if (rs.getString(7).equals("LOGGING")) {							//$NON-NLS-1$
				//	logging인 경우
				index.setIsLogging(true);
			}

			index.setIvdLogging(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);

			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);

			if (rs.getString(10).equals("YES")) { //$NON-NLS-1$
				index.setPartitioned(true);
				index.setIsLocal(true);
			}
			index.setIvdLocal(true);
			index.setIvdPartitioned(true);

			list.add(index);
		}
		pstmt.close();

		Index[] indexes = (Index[])list.toArray(new Index[0]);

		//........................
		//	index column을 설정한후 DDL을 찍는다.
		//........................
		if (indexes.length > 0) {
			exportFile.trace(Messages.getString("ModeUser4SP1.4"), true);	//$NON-NLS-1$
			setIndexColumn(indexes, schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}


	/**
	 * Index의 Column들을 설정한다.
	 * @param indexes
	 * @param schema
	 * @throws SQLException
	 */
	protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Scrollable so the merge loop can step back with previous(); both placeholders take the
		// schema's parameter name.
		pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		rs = pstmt.executeQuery();

		int indexCnt = indexes.length;
		for (int i = 0; i < indexCnt; i++) {

			Index index = indexes[i];
			String indexName = index.getName();

			List list = new ArrayList();

			while (rs.next()) {
				String colName      = rs.getString(1);
				String desc         = rs.getString(2);
				String curName      = rs.getString(3);
				String expression   = rs.getString(4);

				// Same merge as in setOwnConstColumn, keyed on the index name against column 3;
				// the index array and the rows must share one ascending order.
				int comp = indexName.compareTo(curName);

				// A non-empty expression from column 4 is used as the entry. Otherwise the entry
				// is the column name and direction, so NAME with DESC gives "NAME DESC".
				if (comp == 0) {
					// expression은 null인 경우와 null string인 경우가 있다.
					if (null != expression && expression.length() > 0) {
						list.add(expression);
					}
					else {
						// colName에 맞추어 colName desc형식으로 만들어준다.
						list.add(new StringBuffer().append(colName).append(" ").append(desc).toString()); //$NON-NLS-1$
					}
				}
				else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			// An index with no matching rows still gets an empty list with its Ivd column flag
			// set.
			index.setColList(list);
			index.setIvdColList(true);
		}
		pstmt.close();
	}

	/**
	 * @param schema
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {

		PreparedStatement pstmt = null;
		// One placeholder, bound to the schema's parameter name; each row becomes a
		// MaterializedView owned by the exported schema.
		pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViews());
		pstmt.setString(1, schema.getParamName());


		//................
		//	materialized view query 수행
		//................
		ResultSet rs = null;


		//................
		//	쿼리결과로 view 생성
		//................
		rs = pstmt.executeQuery();

		String schemaName = schema.getName();

		List list = new ArrayList();
		while (rs.next()) {

			String name = rs.getString(1);
			MaterializedView mview = new MaterializedView(schemaName, name, 3);
			mview.setIvdOwner(false);

			String buildMode = rs.getString(2);
			// PREBUILT marks the view as on a prebuilt table and reads reduced precision from
			// column 8, true only for Y. Any other non-null mode turns build on and keeps the mode
			// text.
			if (buildMode != null) {
				// materialized view type
				// no_build, build_immdediate
				
				if (buildMode.equals("PREBUILT")) { //$NON-NLS-1$
					String reducedPrecision = rs.getString(8);
					
					mview.setOnPrebuiltTable(true);
					if (reducedPrecision != null) {
						mview.setReducedPrecision((reducedPrecision.equalsIgnoreCase("Y"))); //$NON-NLS-1$
					}
				}
				else {
					mview.setBuild(true);
					mview.setBuildMode(buildMode);
				}
			}

			String autoFast = rs.getString(3);
			if (autoFast != null) {

				// In column 3, N means never refresh; F, C or any other value turns refresh on
				// with FAST, COMPLETE or FORCE. The tests ignore case, so "c" gives COMPLETE.
				if (autoFast.equalsIgnoreCase("N")) { //$NON-NLS-1$
					mview.setNeverRefresh(true);
				}
				else {
					mview.setRefresh(true);

					// materialized view refresh type
					// complete, fast
					String refreshMode;
					if(autoFast.equalsIgnoreCase("F")) { //$NON-NLS-1$
						refreshMode = "FAST";
					} else if(autoFast.equalsIgnoreCase("C")) { //$NON-NLS-1$
						refreshMode = "COMPLETE";
					} else {
						refreshMode = "FORCE";
					}

					mview.setAutoFast(refreshMode);
				}
				autoFast = null;
			}

			String onCommit = rs.getString(4);
			if (onCommit != null) {

				// In column 4, NEVER also means never refresh; any other value turns refresh on,
				// and on-commit is true only for COMMIT, so DEMAND gives refresh with onCommit
				// false.
				if (onCommit.equalsIgnoreCase("NEVER")) { //$NON-NLS-1$
					mview.setNeverRefresh(true);
				}
				else {
					mview.setRefresh(true);
					mview.setOnCommit((onCommit.equalsIgnoreCase("COMMIT"))); //$NON-NLS-1$
				}
			}

			String enableQueryRewrite = rs.getString(5);
			// Query rewrite is enabled only for Y in column 5.
			mview.setEnableQueryRewrite((enableQueryRewrite.equalsIgnoreCase("Y"))); //$NON-NLS-1$
			enableQueryRewrite = null;

			String query = rs.getString(6);
			if (query != null) {
				mview.setSelectQuery(query);
				query = null;
			}

			String autoFun = rs.getString(7);
			if (autoFun != null) {
				mview.setAutoFun(autoFun);
				autoFun = null;
			}

			String comment = rs.getString(9);
			if (comment != null) {
				mview.setComment(comment);
				mview.setIvdComment(true);
				comment = null;
			}
			list.add(mview);
		}

		pstmt.close();
		MaterializedView[] mviews = (MaterializedView[])list.toArray(new MaterializedView[0]);

		//........................
		//	column을 설정한후 DDL을  찍는다.
		//........................
		if (mviews.length > 0) {
			// Columns are attached and objects emitted only when the schema has materialized
			// views.
			exportFile.trace(Messages.getString("ModeUser4SP1.5"), true);	//$NON-NLS-1$
			setMaterializedViewColumn(mviews, schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * @param mviews
	 * @param schema
	 * @throws SQLException 
	 */
	protected void setMaterializedViewColumn(MaterializedView[] mviews, Schema schema) throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Scrollable for the previous() step in the merge; rows must be sorted like mviews under
		// String.compareTo.
		pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViewColumns(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		rs = pstmt.executeQuery();

		int viewCnt = mviews.length;
		for (int i = 0; i < viewCnt; i++) {

			String mviewName = mviews[i].getName();

			List list = new ArrayList();
			while (rs.next()) {

				String curName = rs.getString(1);
				String columnName = rs.getString(2);
				String dataType = rs.getString(3);

				int comp = mviewName.compareTo(curName);

				// columnName이 M_ROW이면 withrowid의 옵션을 설정하고 value는 true로 넣어준다.
				if (comp == 0) {

					// The quoted M_ROW$$ column is not exported as a column; it only turns on WITH
					// ROWID.
					if (columnName.equals("\"M_ROW$$\"")) { //$NON-NLS-1$
						mviews[i].setIvdWithRowId(true);
						mviews[i].setWithRowid(true);
					}
					else {
						// Other columns copy default, length, precision, scale and nullability
						// from columns 4 to 8, never convert LONG to CLOB, and take the size-ratio
						// parameter.
						Column col = new Column(columnName, dataType, 3);
						col.setDefaultExp(rs.getString(4));
						col.setIvdDefault(true);

						col.setLength(rs.getInt(5));
						col.setIvdLength(true);

						col.setPrec(rs.getInt(6));
						col.setIvdPrec(true);

						col.setScale(rs.getInt(7));
						col.setIvdScale(true);

						col.setNullable(rs.getString(8));
						col.setIvdNullable(true);

						col.setLong2Clob(false);
						col.setSizeRatio(exportParam.getSizeRatio());

						list.add(col);
					}
				}
				else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			// A view without matching rows gets an empty column array.
			mviews[i].setColumns((Column[])list.toArray(new Column[0]));
		}

		pstmt.close();
	}

	/**
	 * @param schema
	 * @throws IOException 
	 */
	protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException {

		PreparedStatement pstmt= null;
		// Each row is one log keyed by its master table name in column 1, within the exported
		// schema.
		pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViewLogs());
		pstmt.setString(1, schema.getParamName());

		//................
		//	query 수행
		//................
		ResultSet rs = null;
		rs = pstmt.executeQuery();

		//................
		//	쿼리결과로 object 생성
		//................
		String schemaName = schema.getName();

		List list = new ArrayList();
		while (rs.next()) {

			String masterName = rs.getString(1);
			MaterializedViewLog mviewLog = new MaterializedViewLog(schemaName, masterName, 3);
			mviewLog.setIvdLogOwner(false);

			String tsName = rs.getString(2);
			mviewLog.setTsName(applyRemapTablespace(tsName));
			mviewLog.setIvdTsName(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setIniTrans(rs.getInt(3));
			physAttr.setIvdIniTrans(true);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);

			mviewLog.setPhysAttr(physAttr);
			mviewLog.setIvdPhysAttr(true);

			mviewLog.setProperty(rs.getInt(5));
			mviewLog.setIvdProperty(true);

			String comment = rs.getString(6);
			if (comment != null) {
				mviewLog.setComment(comment);
				mviewLog.setIvdComment(true);
				comment = null;
			}

			// Columns 7 to 10 give the WITH options, each true only for YES; the Ivd WITH flag is
			// set when at least one is true.
			mviewLog.setWithRowid(rs.getString(7).equals("YES")); //$NON-NLS-1$
			mviewLog.setWithPrimaryKey(rs.getString(8).equals("YES")); //$NON-NLS-1$
			mviewLog.setWithFilterCols(rs.getString(9).equals("YES")); //$NON-NLS-1$
			mviewLog.setWithSequence(rs.getString(10).equals("YES")); //$NON-NLS-1$

			if (mviewLog.isWithRowid() ||
				mviewLog.isWithPrimaryKey() ||
				mviewLog.isWithSequence()	||
				mviewLog.isWithFilterCols()) {
				mviewLog.setIvdWith(true);
			}

			// Column 11 controls whether new values are included, again only for YES.
			mviewLog.setIncludeNewVal(rs.getString(11).equals("YES")); //$NON-NLS-1$
			list.add(mviewLog);
		}
		pstmt.close();

		MaterializedViewLog[] mviewLogs = (MaterializedViewLog[])list.toArray(new MaterializedViewLog[0]);

		//........................
		//	column을 설정한후 DDL을 찍는다.
		//........................
		if (mviewLogs.length > 0) {
			exportFile.trace(Messages.getString("ModeUser4SP1.6"), true);	//$NON-NLS-1$
			setMaterializedViewLogColumn(mviewLogs, schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * @param mviewLogs
	 * @param schema
	 * @throws SQLException 
	 */
	protected void setMaterializedViewLogColumn(MaterializedViewLog[] mviewLogs, Schema schema) throws SQLException {

		// Merged by master name against column 1, with the same step-back rule as the other column
		// setters.
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViewLogColumns(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		int viewCnt = mviewLogs.length;
		for (int i = 0; i < viewCnt; i++) {

			String mviewLogName = mviewLogs[i].getMasterName();

			List list = new ArrayList();
			while (rs.next()) {

				String curName = rs.getString(1);
				String columnName = rs.getString(2);
				String dataType = rs.getString(3);

				// string compare the table name. - always return integer
				int comp = mviewLogName.compareTo(curName);

				// columnName이 M_ROW이면 withrowid의 옵션을 설정하고 value는 true로 넣어준다.
				if (comp == 0) {
					// The quoted M_ROW$$ column sets WITH ROWID instead of being listed, so this
					// also applies when column 7 was not YES.
					if (columnName.equals("\"M_ROW$$\"")) { //$NON-NLS-1$
						mviewLogs[i].setWithRowid(true);
					}
					else {
						// Log columns carry only a name and a type.
						Column col = new Column(columnName, dataType, 3);
						list.add(col);
					}
				}
				else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			mviewLogs[i].setColumns((Column[])list.toArray(new Column[0]));
		}
		pstmt.close();
	}



	/**
	 *	이름을 바꿀 index 정보를 읽어와 rename index object를 생성한다.
	 */
	protected void renameNormalIndexes(Schema schema) throws SQLException, IOException {

		// Gated by the constraint parameter, not the index one.
		if (!exportParam.isConstraint()) {
			return;
		}

		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE("    rename indexes"); //$NON-NLS-1$
		}
		
		//................
		//	index query 수행
		//................
		ResultSet rs = null;

		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement(exportQuery.getSqlRenameIndexes());
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());

		rs = pstmt.executeQuery();

		//......................
		//	쿼리의 결과로 index 생성
		//......................
		List indexList = new ArrayList();

		while (rs.next()) {

			String oldOwner = rs.getString(1);
			String oldIndexName = rs.getString(2);
			String newIndexName = rs.getString(3);

			// A rename needs only the old owner and name, so table owner and table name are left
			// empty; the new name comes from column 3.
			Index index = new Index(oldOwner, oldIndexName, "", "", 1);
			index.setIvdOwner(false);
			
			index.setRename(true);
			index.setNewIndexName(newIndexName);

			indexList.add(index);
		}
		pstmt.close();

		//........................
		//	DDL을 찍는다.
		//........................
		if (indexList.size() > 0) {
			Schema[] schemas = new Schema[1];
			schemas[0] = schema;
			// Rename objects are emitted under the schema name only when at least one row came
			// back.
			exportInfo.makeObject(indexList, schema.getName());
		}
	}


	/**
	 *	procedure, function, package obj를 생성한다.
	 */
	protected void exportPSMs(Schema[] schemas) throws SQLException, IOException {

		MLogger.DEBUG(schemas.toString());

		//................
		//	PSM query 수행
		//................
		StringBuffer sql = new StringBuffer(200);
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		// Builds one placeholder per schema, so two schemas give " ?, ?".
		StringBuffer schemaBindVariable = new StringBuffer();
		for (int i=0; i<schemas.length; i++) {
			if ( i>0 ) {
				schemaBindVariable.append(",");
			}
			schemaBindVariable.append(" ?");
		}

		String sqlText = exportQuery.getSqlPSM01();
		// Quote doubling keeps SQL literals intact through MessageFormat, which places the
		// placeholder list at {0} of the first part; the same list is also appended after the
		// first and second parts.
		sqlText = sqlText.replaceAll("'", "''");		//	for MessageFormat
		sqlText = MessageFormat.format(sqlText, schemaBindVariable.toString());

		sql.append(sqlText);
		sql.append(schemaBindVariable);
		sql.append(exportQuery.getSqlPSM02());
		sql.append(schemaBindVariable);
		sql.append(exportQuery.getSqlPSM03());

		MLogger.DEBUG(sql.toString());

		pstmt = conn.prepareStatement(sql.toString());

		// The three loops bind every schema name three times in array order, filling indexes 1 to
		// 3n. Schemas S and T are bound as S, T, S, T, S, T, so the assembled SQL must have 3n
		// placeholders in that order.
		int bindIdx	= 0;
		for (int s=0; s < schemas.length; s++) {
			pstmt.setString( (bindIdx+1), schemas[s].getParamName() );
			MLogger.DEBUG(schemas[s].getParamName());
			bindIdx++;
		}
		
		for (int s=0; s < schemas.length; s++) {
			pstmt.setString( (bindIdx+1), schemas[s].getParamName() );
			MLogger.DEBUG(schemas[s].getParamName());
			bindIdx++;
		}

		for (int s=0; s < schemas.length; s++) {
			pstmt.setString( (bindIdx+1), schemas[s].getParamName() );
			MLogger.DEBUG(schemas[s].getParamName());
			bindIdx++;
		}

		rs = pstmt.executeQuery();

		//	invocation job 생성을 고려하여
		//	psminfo를 저장하도록 함.
		List psmList = new ArrayList();

		//.........................................
		//	쿼리의 결과로 PSM(PL/SQL Stored Module) 생성
		//.........................................
		StringBuffer text = new StringBuffer("");
		//---------
		String bufType		= null;
		String bufName		= null;
		String bufOwner		= null;
		String tmp			= null;

		String type			= null;
		String name			= null;
		String owner		= null;

		String bufWrapped	= null;
		String wrapped		= null;

		PSM psm				= null;
		//---------

		if (rs.next()) {

			bufType		= rs.getString(1);
			bufName		= rs.getString(2);
			bufOwner	= rs.getString(3);
			bufWrapped	= rs.getString(5);
			tmp			= rs.getString(4);

			// A null first source line is skipped rather than appended.
			if (tmp != null) {
				text.append(tmp);
			}

			// Consecutive rows with the same type, name and owner, as judged by isSamePSMFunction,
			// have their column 4 text joined with newlines, and a change of key flushes the
			// buffered object. Rows must therefore arrive grouped per object; the last object is
			// flushed after the loop, and no rows means no PSM is emitted.
			while (rs.next()) {
				type		= rs.getString(1);
				name		= rs.getString(2);
				owner		= rs.getString(3);
				wrapped		= rs.getString(5);

				if (isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner)) {
					String tmp1 = rs.getString(4);
					if (tmp1 != null) {
						text.append(new StringBuffer().append("\n").append(tmp1).toString()); //$NON-NLS-1$
					}

				} else {

					// A wrapped object (column 5 YES) ignores the collected text and takes its
					// source from getUnwrappedSource, with double quotes stripped from the owner.
					if (bufWrapped != null && bufWrapped.equalsIgnoreCase("YES")) {
						psm = new PSM(bufName, bufOwner, getUnwrappedSource(conn, bufOwner.replaceAll("\"", ""), bufName), bufType, 1); //$NON-NLS-1$
						psm.setWrappingFlag(true);
					} else {
						psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
						psm.setWrappingFlag(false);
					}

					// The owner Ivd flag is off and the schema prefix is removed, as for every PSM
					// built here.
					psm.setIvdOwner(false);
					//	remove schema name
					psm.setRemoveSchema(true);

					psmList.add(psm);
					// A fresh buffer starts the text of the next object.
					text = new StringBuffer("");
					// A null first line of a new object is skipped, as for the first object.
					String tmp2 = rs.getString(4);
					if (tmp2 != null) {
						text.append(tmp2);
					}
				}

				// The current row becomes the buffered key for the next comparison.
				bufType		= type;
				bufName		= name;
				bufOwner	= owner;
				bufWrapped	= wrapped;
			}

			if (bufWrapped != null && bufWrapped.equalsIgnoreCase("YES")) {
				psm = new PSM(bufName, bufOwner, getUnwrappedSource(conn, bufOwner.replaceAll("\"", ""), bufName), bufType, 1);
				psm.setWrappingFlag(true);
			} else {
				psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
				psm.setWrappingFlag(false);
			}

			psm.setIvdOwner(false);
			psm.setRemoveSchema(true);

			psmList.add(psm);
		}
		pstmt.close();

		//........................
		//	DDL을 찍는다.
		//........................
		if (psmList.size() > 0) {
			exportFile.trace(Messages.getString("ModeUser4SP1.7"), true);	//$NON-NLS-1$
			// Passed with a null schema name because the list may span all schemas.
			exportInfo.makeObject(psmList, null);
		}
	}

	/**
	 * Looks up the object by owner and name among procedures, functions and package bodies, and
	 * returns what sys.tool_utility.GET_UNWRAPPED_SRC gives for its object_id.
	 */
	public static String getUnwrappedSource(Connection conn, String owner, String objectName) throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select sys.tool_utility.GET_UNWRAPPED_SRC(object_id) from all_objects where owner = ? and object_name = ?  and object_type in ('PROCEDURE', 'FUNCTION', 'PACKAGE BODY')"; //$NON-NLS-1$
		String result = null;

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, owner);
			pstmt.setString(2, objectName);

			rs = pstmt.executeQuery();
			// Only the first matching row is read; with no match the result stays null.
			if(rs.next())
				result = rs.getString(1);
		}
		catch(SQLException se) {
			// A query error is logged and returned as null, so the caller builds a PSM with null
			// text rather than failing; errors from the closes in finally still propagate.
			MLogger.ERROR(se);
			return null;
		}
		finally {
			if(null!=rs) rs.close();
			if(null!=pstmt) pstmt.close();
		}

		return result;
	}

	protected void setFlashbackTime() throws SQLException {
		
		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE();
		}

		// Runs only for consistent exports; otherwise the flashback clause is left as it was.
		if (!exportParam.isConsistent()) {
			return;
		}

		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(exportQuery.getSqlFlashbackTime());

			if(rs.next()) {
				String timestamp = rs.getString(1);
				// The first column of the first row becomes an AS OF clause: a value T gives " as
				// of timestamp to_timestamp('T', 'YYYY-MM-DD HH24:MI:SS')", so the query must
				// return the time in that format.
				exportParam.setFlashBackTime(new StringBuffer().append(" as of timestamp to_timestamp('").append(timestamp).append("', 'YYYY-MM-DD HH24:MI:SS')").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				if (MLogger.isInfoEnabled()) {
					MLogger.INFO(new StringBuffer().append("Set FLASHBACK Time : ").append(timestamp).toString()); //$NON-NLS-1$
				}
			}
		}
		finally {
			// Close failures are swallowed so they cannot hide an exception thrown by the query.
			if (rs != null)
				try { rs.close(); } catch (SQLException e) {}

			if (stmt != null)
				try { stmt.close(); } catch (SQLException e) {}
		}
	}
}
