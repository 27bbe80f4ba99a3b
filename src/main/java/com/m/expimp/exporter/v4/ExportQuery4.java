/*
 * Supplies the v4 dictionary SQL for table columns, partitions, LOB columns, indexes and index
 * columns, each held as a constant and returned by a getter. Most queries wrap object names as
 * '"'||name||'"', so rows carry names already in quoted-identifier form. Each ? is bound
 * positionally by whoever runs the statement, and owner is always the first bind. The two column
 * queries still contain the {0}, {1} and {2} markers, which must be replaced before the text is
 * valid SQL.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.v3.ExportQuery3;

public class ExportQuery4 extends ExportQuery3 {
	/**
	 * Returns columns for every table of one owner, ordered by table and then by column_id. The
	 * two '' columns keep later columns at fixed positions, so char_used is column 11. {0} follows
	 * char_used and can append columns; {1} and {2} sit among the where conditions and can add
	 * filters.
	 */
	private static final String sqlTableColumns = " select '\"'||c.table_name||'\"', " + //$NON-NLS-1$
			"        '\"'||c.column_name||'\"', " + //$NON-NLS-1$
			"        c.data_type, " + //$NON-NLS-1$
			"        c.data_default, " + //$NON-NLS-1$
			"        c.data_length, " + //$NON-NLS-1$
			"        c.data_precision, " + //$NON-NLS-1$
			"        c.data_scale, " + //$NON-NLS-1$
			"        c.nullable, " + //$NON-NLS-1$
			"        '', " + //$NON-NLS-1$
			"        '', " + //$NON-NLS-1$
			"        c.char_used {0} " + //$NON-NLS-1$
			"  from all_tab_columns c, " + //$NON-NLS-1$
			"        all_tables t " + //$NON-NLS-1$
			"  where t.owner = ? " + //$NON-NLS-1$
			"    and c.owner = t.owner " + //$NON-NLS-1$
			"    {1} " + //$NON-NLS-1$
			"{2} " + //$NON-NLS-1$
			"    and c.table_name = t.table_name " + //$NON-NLS-1$
			"  order by c.table_name, c.column_id "; //$NON-NLS-1$

	protected String getSqlTableColumns() {
		return sqlTableColumns;
	}

	/**
	 * Returns partitions for all RANGE, LIST or HASH partitioned tables of one owner. It has no
	 * ORDER BY, so the row order is whatever the database returns. It has one more column than the
	 * single-table query, the default tablespace.
	 */
	private static final String sqlTablePartitions = " select '\"'||b.table_name||'\"', " + //$NON-NLS-1$
			"        '\"'||b.partition_name||'\"', " + //$NON-NLS-1$
			"        b.bound, " + //$NON-NLS-1$
			"        b.partition_no, " + //$NON-NLS-1$
			"        '\"'||b.tablespace_name||'\"', " + //$NON-NLS-1$
			"        b.pct_free, " + //$NON-NLS-1$
			"        b.ini_trans, " + //$NON-NLS-1$
			"\t\t a.partitioning_type, " + //$NON-NLS-1$
			"        a.def_tablespace_name " + //$NON-NLS-1$
			"   from all_part_tables a, " + //$NON-NLS-1$
			"        all_tbl_partitions b " + //$NON-NLS-1$
			"  where a.owner = ? " + //$NON-NLS-1$
			"    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " + //$NON-NLS-1$
			"    and b.owner = a.owner " + //$NON-NLS-1$
			"    and b.table_name = a.table_name "; //$NON-NLS-1$

	public String getSqlTablePartition() {
		return sqlTablePartitions;
	}

	/**
	 * Returns the partitions of one table, binding owner and then table name, ordered by
	 * partition_no. Unlike the owner-wide query, it does not filter on partitioning type.
	 */
	private static final String sqlTablePartitionTable = " select '\"'||b.table_name||'\"', " + //$NON-NLS-1$
			"        '\"'||b.partition_name||'\"', " + //$NON-NLS-1$
			"        b.bound, " + //$NON-NLS-1$
			"        b.partition_no, " + //$NON-NLS-1$
			"        '\"'||b.tablespace_name||'\"', " + //$NON-NLS-1$
			"        b.pct_free, " + //$NON-NLS-1$
			"        b.ini_trans, " + //$NON-NLS-1$
			"\t\t a.partitioning_type " + //$NON-NLS-1$
			"   from all_part_tables a, " + //$NON-NLS-1$
			"        all_tbl_partitions b " + //$NON-NLS-1$
			"  where a.owner = ? " + //$NON-NLS-1$
			"    and a.table_name = ? " + //$NON-NLS-1$
			"    and b.owner = a.owner " + //$NON-NLS-1$
			"    and b.table_name = a.table_name " + //$NON-NLS-1$
			"  order by a.table_name, b.partition_no "; //$NON-NLS-1$

	public String getSqlTablePartitionTable() {
		return sqlTablePartitionTable;
	}

	/**
	 * Returns LOB column storage for one owner. The join to ALL_TABLES keeps only LOBs whose table
	 * also appears there.
	 */
	private static final String sqlTableLobColprop = " select '\"'||a.table_name||'\"', " + //$NON-NLS-1$
			"        '\"'||a.column_name||'\"', " + //$NON-NLS-1$
			"        '\"'||a.segment_name||'\"', " + //$NON-NLS-1$
			"        '\"'||a.tablespace_name||'\"', " + //$NON-NLS-1$
			"        a.in_row " + //$NON-NLS-1$
			"   from ALL_LOBS a, " + //$NON-NLS-1$
			"        ALL_TABLES b " + //$NON-NLS-1$
			"  where a.owner = ? " + //$NON-NLS-1$
			"    and b.owner = a.owner " + //$NON-NLS-1$
			"    and b.table_name = a.table_name "; //$NON-NLS-1$

	public String getTableLobColProp() {
		return sqlTableLobColprop;
	}

	/**
	 * Returns the columns of one table, binding owner and then table name, ordered by column_id.
	 * It has the same column layout and {0} marker as the owner-wide query.
	 */
	private static final String sqlTableColumnTable = " select '\"'||c.table_name||'\"', " + //$NON-NLS-1$
			"        '\"'||c.column_name||'\"', " + //$NON-NLS-1$
			"        c.data_type, " + //$NON-NLS-1$
			"        c.data_default, " + //$NON-NLS-1$
			"        c.data_length, " + //$NON-NLS-1$
			"        c.data_precision, " + //$NON-NLS-1$
			"        c.data_scale, " + //$NON-NLS-1$
			"        c.nullable, " + //$NON-NLS-1$
			"        '', " + //$NON-NLS-1$
			"        '', " + //$NON-NLS-1$
			"        c.char_used {0} " + //$NON-NLS-1$
			"  from all_tab_columns c " + //$NON-NLS-1$
			" where owner = ? " + //$NON-NLS-1$
			"    and table_name = ? " + //$NON-NLS-1$
			"  order by column_id "; //$NON-NLS-1$

	protected String getSqlTableColumnTable() {
		return sqlTableColumnTable;
	}

	/**
	 * Returns non-referential indexes of the listed types, with no bind parameter. The (+) outer
	 * join to all_part_indexes keeps non-partitioned indexes, which get a null
	 * def_tablespace_name. decode turns 'YES' into LOGGING and any other value into NOLOGGING.
	 */
	private static final String sqlIndexes = " select '\"'||a.table_name||'\"', " + //$NON-NLS-1$
			"        a.uniqueness, " + //$NON-NLS-1$
			"        '\"'||a.index_name||'\"', " + //$NON-NLS-1$
			"        a.pct_free, " + //$NON-NLS-1$
			"        a.ini_trans, " + //$NON-NLS-1$
			"        '\"'||a.tablespace_name||'\"', " + //$NON-NLS-1$
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " + //$NON-NLS-1$
			"        '\"'||a.table_owner||'\"', " + //$NON-NLS-1$
			"        '\"'||a.owner||'\"', " + //$NON-NLS-1$
			"        a.partitioned, index_type, " + //$NON-NLS-1$
			"        b.def_tablespace_name " + //$NON-NLS-1$
			"   from all_indexes a, all_part_indexes b " + //$NON-NLS-1$
			" where (a.index_type in ('FUNCTION-BASED', 'FUNCTION-BASED/REV', " + //$NON-NLS-1$
			"'NORMAL', 'NORMAL/REV', " + //$NON-NLS-1$
			"'R-TREE', 'R-TREE/REV', " + //$NON-NLS-1$
			"'XML', 'XML/REV')) " + //$NON-NLS-1$
			"    and a.referential = 'NO' " + //$NON-NLS-1$
			"    and a.owner = b.owner (+) " + //$NON-NLS-1$
			"    and a.index_name = b.index_name (+)"; //$NON-NLS-1$

	public String getSqlIndexes() {
		return sqlIndexes;
	}

	/**
	 * Binds four values in this order: index owner, index name, table owner and table name. The
	 * outer join to all_idx_expressions gives plain columns a null column_expression.
	 */
	private static final String sqlIndColTable = " select '\"'||a.column_name||'\"', " + //$NON-NLS-1$
			"        a.descend, " + //$NON-NLS-1$
			"        '\"'||a.index_name||'\"', " + //$NON-NLS-1$
			"\t\t b.column_expression " + //$NON-NLS-1$
			"   from all_idx_columns a,\t\t all_idx_expressions b " + //$NON-NLS-1$
			" where a.index_owner = ? " + //$NON-NLS-1$
			"   and a.index_name = ? " + //$NON-NLS-1$
			"   and a.table_owner = ? " + //$NON-NLS-1$
			"   and a.table_name = ? " + //$NON-NLS-1$
			"\tand a.column_position = b.column_position(+) " + //$NON-NLS-1$
			"\tand a.index_owner = b.index_owner(+) " + //$NON-NLS-1$
			"  and a.index_name = b.index_name(+) " + //$NON-NLS-1$
			" order by a.column_position "; //$NON-NLS-1$

	public String getSqlIndColTable() {
		return sqlIndColTable;
	}

	/**
	 * Returns index columns for every matching index of one owner, ordered by index name and then
	 * column position, so the rows of each index arrive together.
	 */
	private static final String sqlIndColUser = " select '\"'||b.column_name||'\"', " + //$NON-NLS-1$
			"        b.descend, " + //$NON-NLS-1$
			"        '\"'||b.index_name||'\"', " + //$NON-NLS-1$
			"\t\t c.column_expression " + //$NON-NLS-1$
			"   from all_indexes a, all_idx_columns b, all_idx_expressions c " + //$NON-NLS-1$
			" where a.owner = ? " + //$NON-NLS-1$
			"    and (a.index_type in ('FUNCTION-BASED', 'FUNCTION-BASED/REV', " + //$NON-NLS-1$
			"'NORMAL', 'NORMAL/REV', " + //$NON-NLS-1$
			"'R-TREE', 'R-TREE/REV', " + //$NON-NLS-1$
			"'XML', 'XML/REV')) " + //$NON-NLS-1$
			"   and a.referential = 'NO' " + //$NON-NLS-1$
			"    and b.index_owner = a.owner " + //$NON-NLS-1$
			"    and b.index_name = a.index_name " + //$NON-NLS-1$
			"\t and b.column_position = c.column_position(+)" + //$NON-NLS-1$
			"\t and b.index_owner = c.index_owner(+)" + //$NON-NLS-1$
			"\t and b.index_name = c.index_name(+)" + //$NON-NLS-1$
			"  order by a.index_name , b.column_position"; //$NON-NLS-1$

	public String getSqlIndColUser() {
		return sqlIndColUser;
	}
}
