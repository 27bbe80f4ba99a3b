/*
 * Reads one table's definition and its constraints from catalog queries supplied by exportQuery,
 * and turns them into Table and Constraint objects for the export. getTableFromName loads the
 * table row, its physical attributes and comment, then calls setTablePartition to attach
 * partitions. exportTableConsts and exportTableRefConsts pass constraints to
 * exportInfo.makeObject. Both fill column lists through setConstColumn, and referential ones also
 * resolve their target key through setRefConst, which calls setConstColumn again. Each method
 * prepares its own statement on the inherited conn and closes it at its normal end.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ModeTable3 extends AbstractModeTable {

	public ModeTable3(final AbstractExportInfo exportInfo, final ConnManager exportConn,
			final AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	protected Table getTableFromName(final String schemaName, final String tableName) throws SQLException, IOException,
																	Exception {
		// The base table query holds two MessageFormat placeholders, filled below with an
		// owner/table exclusion clause and a table-name exclusion clause. Only one placeholder is
		// appended here, yet two values are bound, so the schema placeholder comes from the base
		// query.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlTables());
		sb.append("   and a.table_name = ? ");

		// single quotes are doubled so MessageFormat keeps them as literals
		String sql = sb.toString().replaceAll("'", "''");
		sql = MessageFormat.format(sql, new Object[] {
				exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
				exportParam.getExcludeTableClause("a.table_name")});
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// Double quotes are removed from both names before binding, so a quoted name such as "Emp"
		// is matched as Emp.
		pstmt.setString(1, schemaName.replaceAll("\"", ""));
		pstmt.setString(2, tableName.replaceAll("\"", ""));
		ResultSet rs = pstmt.executeQuery();
		// When no row comes back, because the table is missing or excluded, the lookup ends with
		// an exception naming schema.table; the statement is closed first.
		if (!rs.next()) {
			pstmt.close();
			throw new Exception(Messages.getString("ModeTable3.0") + schemaName + "." + tableName);
		}

		Table table = new Table(schemaName, tableName, 1);
		table.setIvdOwner(false);

		// Columns are read by position: 2 tablespace, 3 initial transactions, 4 percent free, 5
		// logging, 6 property, 7 comment. Changing the query's select list means changing these
		// indexes.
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
		// Only the exact string YES counts as logging; any other value sets false.
		boolean isLogging = rs.getString(5).equals("YES");
		physAttr.setLogging(isLogging);
		physAttr.setIvdLogging(true);
		table.setPhysAttr(physAttr);
		table.setIvdPhysAttr(true);

		table.setIvdColList(true);



		String comment = rs.getString(7);
		// The comment and its flag are set only when the column is non-null, so a table without a
		// comment carries none.
		if (comment != null) {
			table.setComment(comment);
			table.setIvdComment(true);
			comment = null;
		}

		setExternalTableInfo(table);


		// Partitions are loaded with a separate statement while rs is still open.
		this.setTablePartition(table);

		pstmt.close();

		return table;
	}



	protected void exportTableConsts(final Table table) throws SQLException, IOException {
		if (!exportParam.isConstraint()) {
			return ;
		}

		// The {0} placeholder in the constraint query receives the table_name condition, and the
		// schema bound at index 1 belongs to the base query.
		String sql = exportQuery.getSqlConstraint();
		String sqlCondition = "   and table_name = ? ";
		sql = sql.replaceAll("'", "''");
		sql = MessageFormat.format(sql, new Object[] {sqlCondition});

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();
		int constType = -1;
		if (rs.next()) {
			exportFile.trace(Messages.getString("ModeTable3.1"), true);
			do {
				String schemaName = rs.getString(5);
				String constName = rs.getString(1);
				String objectName = rs.getString(2);
				String tmp = rs.getString(3);
				// Catalog types map to codes as CHECK 1, PRIMARY KEY 2, UNIQUE 3 and NOT NULL 5.
				if (tmp.equals("CHECK")) {
					constType = 1;
				} else if (tmp.equals("PRIMARY KEY")) {
					constType = 2;
				} else if (tmp.equals("UNIQUE")) {
					constType = 3;
				} else if (tmp.equals("NOT NULL")) {
					constType = 5;
				} else {
					// Inside a do-while, continue jumps to the while (rs.next()) test, so an
					// unrecognised constraint type skips that row instead of ending the loop.
					continue;
				}

				Constraint constraint = new Constraint(
						constName, schemaName, applyRemapTable(objectName), constType, 1, 2);
				constraint.setIvdOwner(false);
				// Any status other than ENABLED exports the constraint as disabled.
				if (rs.getString(4).equals("ENABLED")) {
					constraint.setEnabled(true);
				} else {
					constraint.setEnabled(false);
				}
				constraint.setCondition(rs.getString(6));
				// The manual flag is true only when column 7 is exactly Y.
				constraint.setManualFlag(rs.getString(7).equals("Y"));

				setConstColumn(constraint);
				if (constType == 4) {
					setRefConst(constraint);
				}

				exportInfo.makeObject(constraint, 
						constraint.getSchemaName());
			} while (rs.next());
		}
		pstmt.close();
	}

	protected void exportTableRefConsts(final Entity[] tables) throws SQLException, IOException {
		if (!exportParam.isConstraint()) {
			return ;
		}

		// The IN list gets one placeholder per table; three tables give "in ( ?, ?, ?)", bound 1
		// to 3 in array order.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
		sb.append(" where con_type = 'REFERENTIAL' ");
		sb.append("   and owner||'.'||table_name in (");
		for (int i = 0; i < tables.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(" ?");
		}
		sb.append(")");
		sb.append(" order by constraint_name ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		for (int i = 0; i < tables.length; i++) {
			// Each value is schema.table, matching the owner||'.'||table_name concatenation in the
			// SQL.
			pstmt.setString((i+1),
					new StringBuffer().append(tables[i].getParamSchemaName()).append(".")
						.append(tables[i].getParamTableName()).toString());
		}

		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			exportFile.trace(Messages.getString("ModeTable3.2"), true);
			do {
				String schemaName = rs.getString(5);

				String constName = rs.getString(1);
				String objectName = rs.getString(2);
				Constraint constraint = new Constraint(
						constName, schemaName, applyRemapTable(objectName), 4, 1, 2);
				constraint.setIvdOwner(false);
				if (rs.getString(4).equals("ENABLED")) {
					constraint.setEnabled(true);
				} else {
					constraint.setEnabled(false);
				}
				constraint.setCondition(rs.getString(6));
				constraint.setManualFlag(rs.getString(7).equals("Y"));
				// Only CASCADE and SET NULL are recorded; any other delete rule leaves the rule
				// and its flag unset.
				String deleteRule = rs.getString(8);
				if (deleteRule.equals("CASCADE")
						|| deleteRule.equals("SET NULL")) {
					constraint.setDeleteRule(deleteRule);
					constraint.setIvdDeleteRule(true);
				}

				setConstColumn(constraint);
				// Each referential constraint resolves its referenced key with its own queries.
				setRefConst(constraint);

				exportInfo.makeObject(constraint, 
						constraint.getSchemaName());
			} while (rs.next());
		}
		pstmt.close();
	}

	protected void setConstColumn(Constraint constraint) throws SQLException {
		// Column names come from column 2 ordered by position, so a composite key keeps its
		// declared order. With no rows, an empty list is set on the constraint.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstCols());
		sb.append("   and b.owner = ?");
		sb.append("    and b.constraint_name = ? ");
 		sb.append(" order by a.position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, constraint.getParamSchema());
		pstmt.setString(2, constraint.getParamName());
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			String colName = rs.getString(2);
			list.add(colName);
		}
		constraint.setColList(list);
		pstmt.close();
	}

	protected void setRefConst(Constraint constraint) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
		sb.append("   and a.owner = ?");
		sb.append("    and a.constraint_name = ? ");
		sb.append("    and a.table_name = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, constraint.getParamSchema());
		pstmt.setString(2, constraint.getParamName());
		pstmt.setString(3, constraint.getParamObjName());
		ResultSet rs = pstmt.executeQuery();
		// constType is declared outside the loop, so a referenced type other than PRIMARY KEY or
		// UNIQUE keeps the previous row's value, or -1 on the first row.
		int constType = -1;
		while (rs.next()) {
			String schemaName = rs.getString(6);


			String constName = rs.getString(1);
			String objectName = rs.getString(2);
			String tmp = rs.getString(3);
			if (tmp.equals("PRIMARY KEY")) {
				constType = 2;
			} else if (tmp.equals("UNIQUE")) {
				constType = 3;
			}
			Constraint refConst = new Constraint(
					constName, schemaName, objectName, constType, 1, 2);
			if (rs.getString(4).equals("ENABLED")) {
				refConst.setEnabled(true);
			} else {
				refConst.setEnabled(false);
			}
			refConst.setCondition(rs.getString(5));

			// The referenced key's columns are loaded with the same column query used for the
			// referencing constraint.
			setConstColumn(refConst);

			// When several rows come back, each replaces the previous one, so the last row's
			// referenced constraint remains.
			constraint.setRefConst(refConst);
			// The reference-owner flag is cleared only when the referenced key lives in the same
			// schema as the constraint.
			if (constraint.getSchemaName().equals(schemaName)) {
				constraint.setIvdRefOwner(false);
			}
		}
		pstmt.close();
	}

	protected void setTablePartition(Table table) throws SQLException {
		PreparedStatement pstmt =
				conn.prepareStatement(exportQuery.getSqlTablePartitionTable());
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamName());
		ResultSet rs = pstmt.executeQuery();
		List partitions = new ArrayList();
		while (rs.next()) {
			String tableName = rs.getString(1);
			String partName = rs.getString(2);
			String highValue = rs.getString(3);
			String tsName = rs.getString(5);
			int pctFree = rs.getInt(6);
			int iniTrans = rs.getInt(7);
			String partitioningType = rs.getString(8);

			// rows are ordered by table name; step back once past this table
			int comp = tableName.compareTo(table.getName());
			if (comp == 0) {
				// The partition columns are fetched again for every matching row, so each
				// partition of the table gets the same column list.
				List colList = getTablePartColumn(table);
				Partition partition = new Partition((String[])colList.toArray(new String[0]),
						partitioningType, partName, highValue,
						iniTrans + "", pctFree + "", applyRemapTablespace(tsName));
				partitions.add(partition);
			} else if (comp < 0) {
				rs.previous();
				break;
			}
		}

		// The partition array and its flag are set only when at least one row matched.
		if (partitions.size() > 0) {
			table.setPartition((Partition[])partitions.toArray(new Partition[0]));
			table.setIvdPartition(true);
		}

		pstmt.close();
	}


	/**
	 * No subpartitions are read here; the result is always null.
	 */
	protected SubPartition[] setTableSubPartition(String schema, String tableName, String partName) {
		return null;
	}

	/**
	 * This mode collects no LOB column properties, flashback time or table statistics; these
	 * bodies are empty.
	 */
	protected void setTableLobColProp(Table table, String schemaName) throws SQLException {
	}

	protected void setFlashbackTime() throws SQLException {
	}

	protected void exportTableStats(Table[] tables, Schema schema) throws SQLException,
			IOException {
	}

}
