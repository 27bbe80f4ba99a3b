/*
 * Builds export objects for table mode by reading Oracle dictionary metadata over JDBC, using the
 * inherited connection, query source, export parameters and output file. getTableFromName reads
 * one table's row into a Table, then adds external-table and partition details and, for
 * index-organized tables, physical attributes, the included column and primary key columns through
 * sorted-cursor scans. exportTableConsts and exportTableIndex turn constraint and index rows into
 * Constraint and Index objects and pass them to exportInfo.makeObject, unless the parameters
 * exclude them. exportTableStats copies each table's optimizer statistics into a temporary
 * DBMS_STATS table, exports that table through the normal table export, and then drops it.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v4sp1.ModeTable4SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class for object export in table mode.
 */
public class ModeTable5 extends ModeTable4SP1 {


	/**
	 * @param exportInfo
	 * @param exportConn
	 * @param exportQuery
	 */
	public ModeTable5(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	/**
	 * get table information of specific table name
	 *
	 * @param schemaName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 */
	protected Table getTableFromName(String schemaName, String tableName) throws SQLException, IOException, Exception {
		// The template gets one extra filter on table name, so the second bind parameter is that
		// name and the first is the schema.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlTables());
		sb.append("   and a.table_name = ? ");
		// escape quotes so MessageFormat keeps them literally
		String sql = sb.toString().replaceAll("\'", "\'\'");
		
		// The first two placeholders of the template receive the exclusion clauses, qualified with
		// the a. alias that the appended filter also uses.
		sql = MessageFormat.format(sql, 
									exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
									exportParam.getExcludeTableClause("a.table_name"));
			
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// Double quotes are removed before binding, because the dictionary stores bare names: a
		// quoted "MyTab" is looked up as MyTab. The schema without quotes is kept for the IOT
		// lookups below.
		String schemaNameWithoutDoubleQuotation  = schemaName.replaceAll("\"", "");
		pstmt.setString(1, schemaNameWithoutDoubleQuotation);
		pstmt.setString(2, tableName.replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		// Only the first matching row is used. If there is no row, the statement is closed and an
		// exception naming schema.table is thrown.
		if (!rs.next()) {
			pstmt.close();
			throw new Exception(Messages.getString("ModeTable3.0") + schemaName + "." + tableName);
		}

		// The Table keeps the names exactly as passed, quotes included. Only the bind values above
		// are stripped.
		Table table = new Table(schemaName, tableName, 1);
		table.setIvdOwner(false);

		// table tablespace name
		String tsName = rs.getString(2);
		table.setTsName(applyRemapTablespace(tsName));
		table.setIvdTsName(true);

		// table property
		table.setProperty(rs.getInt(6));
		table.setIvdProperty(true);

		// PhysAttr
		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setIniTrans(rs.getInt(3));
		physAttr.setIvdIniTrans(true);
		physAttr.setPctFree(rs.getInt(4));
		physAttr.setIvdPctFree(true);
		// Logging comes from column 5. Only the exact text YES turns it on.
		boolean isLogging = rs.getString(5).equals("YES");
		physAttr.setLogging(isLogging);
		physAttr.setIvdLogging(true);
		table.setPhysAttr(physAttr);
		table.setIvdPhysAttr(true);

		// ColList
		table.setIvdColList(true);

		// A null comment leaves the comment flag unset, so no comment is emitted for the table.
		String comment = rs.getString(7);
		if (comment != null) {
			table.setComment(comment);
			table.setIvdComment(true);
			comment = null;
		}

		// table Compression
		if ("YES".equals(rs.getString("COMPRESSION"))) {
			table.setCompression(true);
			table.setIvdCompression(true);
		}
		// DOP is copied as read. When the column is null, getInt gives 0.
		table.setDop(rs.getInt("DOP"));

		// table movement
		if ("ENABLED".equalsIgnoreCase(rs.getString("ROW_MOVEMENT"))) {
			// The row-movement test ignores case, while the compression test above needs an exact
			// YES.
			table.setRowMovement(true);
			table.setIvdRowMovement(true);
		}
		// IOT
		String iotType = rs.getString("IOT_TYPE");
		// Only IOT and IOT_OVERFLOW are recorded. Any other value leaves isIvdIotType false, so
		// the three IOT lookups below are skipped.
		if (iotType != null && (iotType.equals("IOT") || iotType.equals("IOT_OVERFLOW"))) {
			table.setIotType(iotType);
			table.setIvdIotType(true);
		}
		
		// The condition is built from the name as passed, whereas the IOT helpers bind the schema
		// without quotes.
		List tableNameList = new ArrayList();
		tableNameList.add(tableName);
		String tableNameCondition = getTableNameCondition(tableNameList);
		
		/*------------------------------------------------------------------------
		 *  get external table info
		 *------------------------------------------------------------------------*/		
		setExternalTableInfo(table);
		
		/*-------------------------------------------------------------------------
		 *  get info for Table Partition
		 *------------------------------------------------------------------------*/
		setTablePartition(table);

		/*-------------------------------------------------------------------------
		 *  export IOT info
		 *------------------------------------------------------------------------*/
		if (table.isIvdIotType()) {
			// get info for Physical Attributes
			setIOTPhysAttr(table, schemaNameWithoutDoubleQuotation, tableNameCondition);
			// get info for Included column
			setIOTIncludeColumn(table, schemaNameWithoutDoubleQuotation, tableNameCondition);
			// get info for Primary key info & pk columns
			setIOTPkConstraint(table, schemaNameWithoutDoubleQuotation, tableNameCondition);
		}
	
		// The hasXMLTypeAsObject flag comes from the inherited state and is copied onto each table
		// built here.
		if (hasXMLTypeAsObject) table.setHasXMLTypeAsObject(true);
		
		// The statement stays open during the helper calls above and is closed only once the table
		// is complete.
		pstmt.close();
		return table;
	}
	
	
	/**
	 * Extract only the rules about table.
	 * this method is open for override by subclass, except final method.
	 * 
	 * @param table
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportTableConsts(Table table) throws SQLException, IOException {
		// Emits one Constraint per supported row for the table; PRIMARY KEY rows are skipped for
		// IOTs.
		MLogger.DEBUG("table name : " + table.getName());
		// skip when constraints are excluded
		if (!exportParam.isConstraint())
			return;

		String sql = exportQuery.getSqlConstraint();

		List tableNameList = new ArrayList();
		tableNameList.add(table.getParamName());
		String tableNameCondition = getTableNameCondition(tableNameList);
		// The table filter is put into its own condition template first, and that text becomes the
		// third placeholder of the main query.
		String sqlTableCondition = MessageFormat.format(exportQuery.getSqlConstraintCondition(), tableNameCondition);

		// escape quotes so MessageFormat keeps them literally
		sql = sql.replaceAll("\'", "\'\'");
		
		sql = MessageFormat.format(sql, 
										exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
										exportParam.getExcludeTableClause("c.table_name"),
										sqlTableCondition);
	
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// The query has two schema bind parameters, and both receive the same schema.
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamSchema());

		ResultSet rs = pstmt.executeQuery();
		// Declared outside the loop, so each branch that does not continue must assign a type
		// before the Constraint is built.
		int constType = -1;

		// The trace line is written once, before the first row, whenever any row exists, even if
		// every row is later skipped.
		if (rs.next()) {
			exportFile.trace(Messages.getString("ModeUser5.3"), true);

			// Inside this do-while, continue jumps to rs.next() in the loop condition, so a
			// skipped row still moves the cursor forward.
			do {
				String schemaName = rs.getString(5);
				String constName = rs.getString(1);
				String objectName = rs.getString(2);
				String tmp = rs.getString(3);

				// Mapping from column 3: CHECK gives 1, PRIMARY KEY gives 2, UNIQUE gives 3, NOT
				// NULL gives 5. Any other text is skipped.
				if (tmp.equals("CHECK"))
					constType = 1;
				else if (tmp.equals("PRIMARY KEY")) {
					// IOT table
					if (table.isIvdIotType()) continue;
					// For an IOT the primary key is exported with the table through
					// setIOTPkConstraint, so it is not repeated here.
					constType = 2;
				} else if (tmp.equals("UNIQUE"))
					constType = 3;
				else {
					// IOT table이면, Not NULL Primary Key Contraints는 생성하지 않음(이미 명령(PK생성시 함께 생성)됨)
					// other constraint types are skipped here
					if (!tmp.equals("NOT NULL") || useInlineNotNullConstraint || table.isIvdIotType())
						continue;
					// NOT NULL becomes a separate constraint only when inline NOT NULL output is
					// off and the table is not an IOT.
					constType = 5;
				}

				// The object name is passed through table remapping, so the constraint points at
				// the renamed table if a remap applies.
				Constraint constraint = new Constraint(
					constName, schemaName, 
					applyRemapTable(objectName),
					constType, 1, 3);
				constraint.setIvdOwner(false);

				// Only the exact status ENABLED enables the constraint; any other value, such as
				// DISABLED, gives false.
				if (rs.getString(4).equals("ENABLED"))
					constraint.setEnabled(true);
				else
					constraint.setEnabled(false);

				// check condition
				constraint.setCondition(rs.getString(6));

				// generate manual flag
				constraint.setManualFlag(rs.getString(7).equals("Y"));
				
				// set column list
				setConstColumn(constraint);

				// set ref constraint
				if (constType == 4) {
					// None of the branches above sets 4, so this call is reached only if that
					// mapping changes.
					setRefConst(constraint);
				}

				// Each constraint is handed over on its own, under its own schema, which comes
				// from column 5.
				exportInfo.makeObject(constraint, constraint.getSchemaName());
			} while (rs.next());

		}
		pstmt.close();
	}


	
	/**
	 * Reads the table's indexes ordered by name and builds one Index for each row. It then fills
	 * column lists and partition details for all of them and hands over the whole list in a single
	 * makeObject call.
	 */
	protected void exportTableIndex(Table table, Schema schema) throws SQLException, IOException {
		// exclude state.
		if (!exportParam.isIndex())
			return;

		StringBuffer sb = new StringBuffer(exportQuery.getSqlIndexes());
		sb.append("   and a.table_name = ?  order by a.index_name ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		// Bind order: schema twice for the template, then the table name for the appended filter.
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamSchema());
		pstmt.setString(3, table.getParamName());

		ResultSet rs = pstmt.executeQuery();

		String tableSchema = table.getSchemaName();
		String tableName = table.getName();

		List list = new ArrayList();
		while (rs.next()) {
			String indexName = rs.getString(3);
			String indexSchema = rs.getString(9);
			// The index keeps its own schema from column 9, while the table reference uses the
			// table's schema and its remapped name.
			Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);

			index.setTsName(applyRemapTablespace(rs.getString(6)));
			index.setIvdTablespace(true);

			// index type
			String indexUniqueString = rs.getString(2);
			// Column 2 holds the uniqueness and column 11 the type text. Both are tested below.
			String indexTypeString = rs.getString(11);
			// 기본값은 Normal Index 이므로, 다른 Type에 대해서만 수정
			if (indexUniqueString.equals("UNIQUE")) {
				index.setIndexType(2);
			}
			// These type checks run after the uniqueness check and win over it: a UNIQUE index
			// whose type starts with R-TREE ends with type 5, not 2.
			if (indexTypeString.startsWith("R-TREE")) {
				index.setIndexType(5);
			} else if (indexTypeString.startsWith("XML")) {
				index.setIndexType(6);
			}
			
			index.setIvdIndexType(true);

			// A reverse-key index is detected by the type suffix, ignoring case. For example,
			// NORMAL/REV sets reverse.
			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			index.setIvdParallel(true);
			// The same parameter applies to every index. A value of -1 turns parallel off, and for
			// example 4 gives parallel 4. A value that is not a number makes parseInt throw.
			int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));
			if (-1 == indexParallelCnt) {
				index.setIsParallel(false);
			} else {
				index.setIsParallel(true);
				index.setParalValue(indexParallelCnt);
			}
			
			// INDEX_NOLOGGING=Y forces NOLOGGING. Otherwise only LOGGING in column 7 sets logging
			// true, and other values keep the Index default.
			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
				index.setIsLogging(false);
			} else if (rs.getString(7).equals("LOGGING")) {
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
			
			// partitioned index
			if (rs.getString(10).equals("YES")) {
				// Partition Index
				index.setIvdPartitioned(true);
				
				// locality
				String localityStr = rs.getString(13);
				int locality;
				// Locality must be LOCAL (1) or GLOBAL (2); any other value stops the export with
				// an exception.
				if ("LOCAL".equals(localityStr)) {
					locality = 1;
				} else if ("GLOBAL".equals(localityStr)) {
					locality = 2;
				} else {
					throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
				}
				
				// partition type
				String partitionTypeStr = rs.getString(14);
				int partitionType;
				// HASH maps to 3, RANGE to 1, LIST to 2, and any other partition type, null
				// included, maps to 4.
				if ("HASH".equals(partitionTypeStr)) {
					partitionType = 3;
				} else if ("RANGE".equals(partitionTypeStr)) {
					partitionType = 1;
				} else if ("LIST".equals(partitionTypeStr)) {
					partitionType = 2;
				} else {
					partitionType = 4;
				}
				
				// The partition copies the index's quote-removal setting so that its output quotes
				// names the same way.
				IndexPartition indexPartition = new IndexPartition(locality, partitionType);
				indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
				index.setIndexPartition(indexPartition);
			}
			
			list.add(index);
		}
		// The statement is closed before the follow-up lookups, which prepare statements of their
		// own.
		pstmt.close();

		// A table without indexes emits nothing and writes no trace line.
		if (list.size() > 0) {
			// index에 대한 col_list 조회
			Index[] indexes = (Index[]) list.toArray(new Index[0]);

			List tableNameList = new ArrayList();
			tableNameList.add(table.getParamName());
			String tableNameCondition = getTableNameCondition(tableNameList);
			// The table-name condition is wrapped in the index-partition condition template before
			// it is passed to setIndexPartition.
			tableNameCondition = MessageFormat.format(exportQuery.getSqlNormalIndexPartitionsCondition(), tableNameCondition);
			
			// Column lists are filled first, then partitions. Both work in place on the same array
			// of Index objects.
			setIndexColumn(indexes, schema);
			setIndexPartition(indexes, schema, tableNameCondition);

			// index 구문을 transaction log에 trace함
			if (!exportFile.isStatistics())
				exportFile.trace(Messages.getString("ModeTable5.0"), true);

			// In statistics mode the trace line is skipped, but the indexes are still passed to
			// makeObject.
			exportInfo.makeObject(list, table.getSchemaName());
		}
	}
	
	/**
	 * index column을 set... 
	 * 
	 * @param indexes
	 * @param schema
	 * @return void
	 * @exception
	 */
	protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Runs one query per index. A statement that throws leaves the rest of the array without
		// column lists.
		int indexCnt = indexes.length;
		for (int i = 0; i < indexCnt; i++) {
			Index index = indexes[i];
			String indexName = index.getName();
			List list = new ArrayList();
			// A new statement is prepared for each index and closed when its rows are read.
			pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Schema and index name are bound without double quotes, matching the bare names in
			// the dictionary.
			pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
			pstmt.setString(2, indexName.replaceAll("\"", ""));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String colName = rs.getString(1);
				String desc = rs.getString(2);
				String expression = rs.getString(3);
				// A non-empty expression, as in a function-based index, is used as is. Otherwise
				// the entry is the column and its order, for example EMPNO ASC.
				if (null != expression && expression.length() > 0) {
					list.add(expression);
				} else {
					list.add(colName + " " +  desc);
				}				
			}
			pstmt.close();
			index.setColList(list);
			index.setIvdColList(true);
		}
	}
	
	
	/**
	 * set IOT physical attributes.
	 * 
	 * @param table
	 * @param schemaName
	 * @param tableNameCondition
	 * @return void
	 * @exception
	 */
	protected void setIOTPhysAttr(Table table, String schemaName, String tableNameCondition) throws SQLException {
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("start. tables : " + table + " schema : " + schemaName + "tableNameCondition : " + tableNameCondition);
	
		
		String sql = exportQuery.getSqlIOTPhysAttr();

		// Single quotes are doubled so that MessageFormat keeps them literally when it fills the
		// placeholder.
		sql = sql.replaceAll("'", "''");
		
		String sqlTableNameCondition = "";
		// With an empty or null condition, the placeholder gets an empty string and the query
		// covers every IOT row of the schema.
		if (tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTPhysAttrCondition(), tableNameCondition);
		}
		
		sql = MessageFormat.format(sql, sqlTableNameCondition);

		if (MLogger.isDebugEnabled()) MLogger.DEBUG("Query : " + sql);
		
		// A scroll-insensitive cursor is needed because the loop below calls rs.previous().
		PreparedStatement pstmt = conn.prepareStatement(
			sql, 
			ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schemaName);
		
		ResultSet rs = pstmt.executeQuery();
		
		// rows are expected sorted by table_name
		String tableName = table.getName();
		// Rows are scanned in order until they pass the table's name. For EMP with rows DEPT, EMP
		// and SALES: DEPT compares greater and the scan continues, EMP matches, SALES compares
		// less and the scan stops.
		while (rs.next()) {
			String curName = rs.getString(1);
			String tablespaceName = rs.getString(2);
			int pctFree = rs.getInt(3);
			int iniTrans = rs.getInt(4);
			int pctThreshold = rs.getInt(5);
			String overflowTsname = rs.getString(6);
				
			int comp = tableName.compareTo(curName);
			if (comp == 0) {
				table.setTsName(applyRemapTablespace(tablespaceName));
				table.setIvdTsName(true);

				// The PhysAttr built in getTableFromName is changed in place, so these IOT values
				// replace the ones read there.
				PhysAttr physAttr = table.getPhysAttr();
				physAttr.setIniTrans(iniTrans);
				physAttr.setIvdIniTrans(true);
				physAttr.setPctFree(pctFree);
				physAttr.setIvdPctFree(true);
				table.setPhysAttr(physAttr);
				table.setIvdPhysAttr(true);

				table.setOverflowTsName(overflowTsname);
				table.setIvdOverflowTsname(true);
				
				// A threshold of zero or below, which includes a null column, leaves the threshold
				// flag unset.
				if (pctThreshold > 0) {
					table.setPctThreshold(pctThreshold);
					table.setIvdPctThreshold(true);
				}
			} else if (comp < 0) {
				rs.previous();
				break;
			} 
		}
		pstmt.close();
		if (MLogger.isTraceEnabled()) MLogger.TRACE("end");
	}
		
	
	/**
	 * Primary key정보를 가져옴.
	 * 
	 * @param table
	 * @param schemaName
	 * @param tableNameCondition
	 * @throws SQLException
	 */
	protected void setIOTPkConstraint(Table table, String schemaName, String tableNameCondition) throws SQLException {
		if (MLogger.isTraceEnabled()) 
			MLogger.TRACE("start. tables : " + table + " schema : " + schemaName + "tableNameCondition : " + tableNameCondition);
		
		// Tables that are not IOTs return before any query, so their primary key columns remain
		// unset.
		if (!table.isIvdIotType()) {
			return;
		}
		
		String sql = exportQuery.getSqlIOTPrimaryKey();

		sql = sql.replaceAll("'", "''");

		String sqlTableNameCondition = "";
		if (tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTPrimaryKeyCondition(), tableNameCondition);
		}
		
		sql = MessageFormat.format(sql, sqlTableNameCondition);
		
		if (MLogger.isDebugEnabled()) MLogger.DEBUG("Query : " + sql);
		PreparedStatement pstmt = conn.prepareStatement(
			sql, 
			ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		pstmt.setString(1, schemaName);
		
		ResultSet rs = pstmt.executeQuery();
		
		List list = new ArrayList();
		String tableName = table.getName();
		// rows are expected sorted by table_name, column_position
		while (rs.next()) {
			String curName = rs.getString(2);
			String columnName = rs.getString(4);
			String constraintName = rs.getString(3);
			// The same sorted scan as in setIOTPhysAttr, using column 2 for the table name.
			int comp = tableName.compareTo(curName);
			if (comp == 0) {
				// Columns are added in row order, which is column_position order, so the key
				// column order is kept.
				Column col = new Column(schemaName, tableName, columnName, null, 1,
						Utils.toToolComTarget(exportParam.getServerVer()));
				list.add(col);

				// Every matching row sets the same constraint name again, so the last matching
				// row's value is the one kept.
				table.setPkConstraint(constraintName);
				table.setIvdPkConstraint(true);
			} else if (comp < 0) {
				rs.previous();
				break;
			} 
		}
		
		// When no row matches, an empty array is stored and the flag is still set.
		table.setPkColumns((Column[])list.toArray(new Column[0]));
		table.setIvdPkColumns(true);
		pstmt.close();
		if (MLogger.isTraceEnabled()) MLogger.TRACE("end");
	}
	
	
	/**
	 * set Include列
	 * 
	 * @param table
	 * @param schemaName
	 * @param tableNameCondition
	 * @return void
	 * @exception
	 */
	protected void setIOTIncludeColumn(Table table, String schemaName, String tableNameCondition) throws SQLException {
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("start. tables : " + table + " schema : " + schemaName + "tableNameCondition : " + tableNameCondition);
		
		String sql = exportQuery.getSqlIOTIncludingColumn();

		sql = sql.replaceAll("'", "''");
		
		String sqlTableNameCondition = "";
		if (tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTIncludingColumnCondition(), tableNameCondition);
		}
		sql = MessageFormat.format(sql, sqlTableNameCondition);
		
		if (MLogger.isDebugEnabled()) MLogger.DEBUG("Query : " + sql);

		PreparedStatement pstmt = conn.prepareStatement(
			sql, 
			ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		pstmt.setString(1, schemaName);
		ResultSet rs = pstmt.executeQuery();

		// rows are expected sorted by table_name
		String tableName = table.getName();
		while (rs.next()) {
			String curName = rs.getString(1);
			String columnName = rs.getString(2);
			int comp = tableName.compareTo(curName);
			if (comp == 0) {
				// Every match replaces the earlier value, so if several rows match, the last one
				// is kept.
				table.setIncludeColumn(columnName);
				table.setIvdIncludeColumn(true);
			} else if (comp < 0) {
				rs.previous();
				break;
			} 
		}
		pstmt.close();
		if (MLogger.isTraceEnabled()) MLogger.TRACE("end");
	}
	
	/**
	 * Create statistics table, Export table with statistics info, delete statistics table temporarily
	 * 
	 * @param tables
	 * @param schema
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportTableStats(Table[] tables, Schema schema)
			throws SQLException, IOException {
		MLogger.DEBUG("Export statistics for tables : " + tables.toString());
		
		int tableCnt = tables.length;
		for (int i = 0; i < tableCnt; i++) {
			// Each table gets its own stat table with a fresh random name. The table is created,
			// filled, exported and dropped in that order, because the export reads the filled
			// table and the drop removes it afterwards. Each table is taken under its own schema.
			schema = getSchemaOfTable(tables[i].getParamSchema());
			// The schema argument is replaced for each table by the table's own schema, so tables
			// from different owners each use a stat table in their own schema.
			String statTableName = createStatTable(schema);
			exportStatInfo(tables[i], schema, statTableName);
			exportStatTable(schema, statTableName);
			dropStatTable(schema,statTableName);
		}
	}
	
	/**
	 * create statistics table and return name of Stat table
	 * 
	 * @param schema
	 * @return creatd table name
	 * @throws SQLException
	 */
	private String createStatTable(Schema schema) throws SQLException {
		CallableStatement cstmt = conn.prepareCall("BEGIN DBMS_STATS.CREATE_STAT_TABLE(?, ?); END;");
		cstmt.setString(1, schema.getName());
		// The name joins a fixed prefix, five random letters and the schema's parameter name, for
		// example STAT_INFO_QKZAB_SCOTT. The owner is passed as getName.
		String statTableName = "STAT_INFO_" + getRandomString(5) + "_" + schema.getParamName();
		cstmt.setString(2, statTableName);
		cstmt.execute();
		cstmt.close();
		return statTableName;
	}
	
	
	/**
	 * Get random string
	 * 
	 * @param size
	 * @return
	 */
	private String getRandomString(int size) {
		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		// Each of the size positions picks one entry of this array at random. A new Random is
		// created on every call.
		String[] chars = "A,B,C,D,E,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");

		for (int i = 0; i < size; i++)
			sb.append(chars[random.nextInt(chars.length)]);
		return sb.toString();
	}
	
	/**
	 * export table statistics info to stat table
	 * @param table
	 * @param schema
	 * @param statTableName
	 * @throws SQLException
	 */
	private void exportStatInfo(Table table, Schema schema, String statTableName) throws SQLException {
		// DBMS_STATS takes owner, table, partition and stat table in that order. NULL for the
		// partition exports statistics for the whole table.
		CallableStatement cstmt = conn.prepareCall("BEGIN DBMS_STATS.EXPORT_TABLE_STATS(?, ?, NULL, ?); END;");
		cstmt.setString(1, schema.getName());
		cstmt.setString(2, table.getName());
		cstmt.setString(3, statTableName);
		cstmt.executeQuery();
		cstmt.close();
	}
	
	/**
	 * export stat table(rows ony)
	 * 
	 * @param schema
	 * @param statTableName
	 * @throws SQLException
	 * @throws IOException
	 */
	private void exportStatTable (Schema schema, String statTableName) throws SQLException, IOException {
		try {
			// Changes the shared TABLE parameter and turns statistics mode on, so the inherited
			// exportTable writes only the stat table's rows. The mode is not turned off here, and
			// while it is set, exportTableIndex skips its trace line.
			exportParam.setValue("TABLE" ,schema.getParamName() + "." + statTableName);
			exportFile.setStatistics(true);
			exportTable(false);
		} catch (Exception e) {
			// The exception is logged and not rethrown, so exportTableStats still goes on to drop
			// the stat table.
			MLogger.ERROR(e);
		}
	}
	
	/**
	 * drop stat table
	 * 
	 * @param schema
	 * @param statTableName
	 * @throws SQLException
	 */
	private void dropStatTable (Schema schema, String statTableName) throws SQLException {
		// Removes the stat table from createStatTable, using the same owner and name it was
		// created with.
		CallableStatement cstmt = conn.prepareCall("BEGIN DBMS_STATS.DROP_STAT_TABLE(?, ?); END;");
		cstmt.setString(1, schema.getName());
		cstmt.setString(2, statTableName);
		cstmt.executeQuery();
		cstmt.close();
	}
}
