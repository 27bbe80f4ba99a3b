/*
 * Supplies the SQL text an exporter runs against the database catalog views to read tablespaces,
 * tables, columns, materialized views and their logs, indexes, constraints, index-organized table
 * attributes and object privileges. Each query is a constant string that a getter hands out
 * unchanged, except the materialized-view column-comment query, which its getter builds on each
 * call. A ? takes a positional bind value, usually the schema owner, while {0}, {1} and {2} are
 * text slots a caller must replace before the statement is prepared. Object names come back
 * already wrapped in double quotes, so they can be written into DDL as quoted identifiers. Several
 * queries come in pairs: one reads DATA_LENGTH, and a WithCharLength twin reads CHAR_LENGTH for
 * national character types.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.exporter.v4sp1.ExportQuery4SP1;

/**
 * Adds no instance state of its own. Each getter returns either a constant or a literal built on
 * the spot, so the result does not depend on which instance is asked.
 */
public class ExportQuery5 extends ExportQuery4SP1 {

	/**
	 * Names CHAR_LENGTH in ALL_TAB_COLUMNS and binds nothing, so it parses only where that view
	 * has the column. The WithCharLength queries below read the same column and need the same
	 * support.
	 */
	private static final String sqlCheckCharLengthColumn =
			"SELECT COUNT(CHAR_LENGTH) FROM ALL_TAB_COLUMNS";
	
	/**
	 * Lists permanent tablespaces only and takes no bind values. The (+) outer join keeps
	 * tablespaces that have no row in the encrypted-tablespace view; for those, encryptedts and
	 * encryptionalg come back null instead of the row being dropped.
	 */
	private static final String sqlTablespace =
			" select '\"'||tablespace_name||'\"', " +
			"        ts_id, " +
			"        block_size, " +
			"        next_extent, " +
			"        status, " +
			"        logging, " +
			"        force_logging, " +
			"        allocation_type, " +
			"        encryptedts, " +
			"        encryptionalg " +
			"   from dba_tablespaces t, sys.v$encrypted_tablespaces e " +
			" where contents = 'PERMANENT' " +
			"    and t.ts_id = e.ts#(+) ";
	
	/**
	 * Returns one row per table of the owner bound to the single ?. For a partitioned table the
	 * reported tablespace is the partition default from ALL_PART_TABLES; for any other table it is
	 * the table's own tablespace. The DECODE maps duration TRANSACTION to 1, SESSION to 2, and
	 * anything else, null included, to 0. Slots {0} and {1} sit between the owner predicates and
	 * the name filters, so any filled text must begin with AND. Names starting DR$ or DR# are
	 * skipped, and in LIKE the $ and # are literal characters.
	 */
	private static final String sqlTables =
			" select '\"'||a.table_name||'\"', " +
			"        CASE WHEN PARTITIONED = 'YES' THEN " + 
			"        '\"'||c.def_tablespace_name||'\"' " +
			"        ELSE " +
			"        '\"'||a.tablespace_name||'\"' " +
			"        END AS TABLESPACE, " +
			"        a.ini_trans, " +
			"        a.pct_free, " +
			"        a.logging, " +
			"        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
			"        b.comments, " +
			"       a.compression as COMPRESSION, " +
			"        a.degree as DOP, " +
			"        a.row_movement ROW_MOVEMENT, " +
			"        a.iot_type, " +
			"        a.buffer_pool " +
			"   from ALL_TAB_COMMENTS b, " +
			"        ALL_TABLES a " +
			"        LEFT OUTER JOIN " +
			"        ALL_PART_TABLES c ON " +
			"        a.owner = c.owner " +
			"        and a.table_name = c.table_name " +
			" where a.owner = ? " +
			" and b.owner = a.owner " +
			" {0} {1} " +
			" and a.table_name not like 'DR$%' " +
			" and a.table_name not like 'DR#%' " +
			" and b.table_name = a.table_name " +
			" and b.table_type = 'TABLE' ";

	/**
	 * Returns one row per column of every table of the bound owner, grouped by table and in
	 * column_id order within each table. Outer joins to ALL_ENCRYPTED_COLUMNS give null
	 * encryption_alg and salt for unencrypted columns instead of dropping them. Slot {0} follows
	 * char_used directly inside the select list, so non-empty text there must start with a comma.
	 * Slots {1} and {2} sit among the WHERE predicates and must start with AND.
	 */
	private static final String sqlTableColumns =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        c.data_length, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +	
			"   from all_tab_columns c, " +
			"        all_tables t, " +
			"        all_encrypted_columns e " +
			"  where t.owner = ? " +
			"    and c.owner = t.owner " +
			"    and c.owner = e.owner (+) " +
			"    {1} {2} " +
			"    and c.table_name = t.table_name " +
			"    and c.table_name = e.table_name (+) " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.table_name, c.column_id ";

	// NCHAR/NVARCHAR lengths are reported in characters instead of bytes
	private static final String sqlTableColumnsWithCharLength =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
			"        'NCHAR', C.CHAR_LENGTH, " +
			"        'NVARCHAR', C.CHAR_LENGTH, " +
			"        C.DATA_LENGTH) DATA_LENGTH, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +	
			"   from all_tab_columns c, " +
			"        all_tables t, " +
			"        all_encrypted_columns e " +
			"  where t.owner = ? " +
			"    and c.owner = t.owner " +
			"    and c.owner = e.owner (+) " +
			"    {1} {2} " +
			"    and c.table_name = t.table_name " +
			"    and c.table_name = e.table_name (+) " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.table_name, c.column_id ";
	
	/**
	 * Same shape, binds and slot rules as sqlTableColumns. It also drops columns of tables that
	 * serve as materialized view logs, and of container tables for materialized views whose
	 * build_mode is not PREBUILT. Columns of prebuilt containers therefore still appear like those
	 * of ordinary tables.
	 */
	private static final String sqlTableColumnsExceptMV =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        c.data_length, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +			
			"   from all_tab_columns c, " +
			"        all_tables t, " +
			"        all_encrypted_columns e " +
			"  where t.owner = ? " +
			"    and NOT EXISTS " + 
			" ( " + 
			"					select 1 " + 
			"					from all_mview_logs " + 
			"					where log_owner = t.owner" +
			"					and c.table_name = log_table " +
			") " +
			"    and NOT EXISTS ( " + 
			"					select 1 " +
			"					from all_mviews " +
			"					where owner = t.owner " +
			"					and build_mode <> 'PREBUILT' " +
			"					and c.table_name = mview_name " +
			") " +
			"    and c.owner = t.owner " +
			"    and c.owner = e.owner (+) " +
			"    {1} {2} " +
			"    and c.table_name = t.table_name " +
			"    and c.table_name = e.table_name (+) " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.table_name, c.column_id ";

	/**
	 * Combines the materialized-view exclusions of sqlTableColumnsExceptMV with the
	 * character-length DATA_LENGTH. DECODE compares the first nine characters of data_type as one
	 * whole string. For example, 'NCHAR' yields CHAR_LENGTH, while 'VARCHAR' matches neither
	 * literal and falls through to DATA_LENGTH.
	 */
	private static final String sqlTableColumnsExceptMVWithCharLength =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
			"        'NCHAR', C.CHAR_LENGTH, " +
			"        'NVARCHAR', C.CHAR_LENGTH, " +
			"        C.DATA_LENGTH) DATA_LENGTH, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +			
			"   from all_tab_columns c, " +
			"        all_tables t, " +
			"        all_encrypted_columns e " +
			"  where t.owner = ? " +
			"    and NOT EXISTS  ( " + 
			"                 select 1 " + 
			"                 from all_mview_logs " + 
			"                 where log_owner = t.owner " +
			"                and c.table_name = log_table " +
			") " +
			"    and NOT EXISTS ( " + 
			"                 select 1 " +
			"                 from all_mviews " +
			"                 where owner = t.owner " +
			"                 and build_mode <> 'PREBUILT' " +
			"                 and c.table_name = mview_name " +
			") " +
			"    and c.owner = t.owner " +
			"    and c.owner = e.owner (+) " +
			"    {1} {2} " +
			"    and c.table_name = t.table_name " +
			"    and c.table_name = e.table_name (+) " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.table_name, c.column_id ";

	/**
	 * Reads the columns of a single table. The first ? is the owner and the second is the table
	 * name, in that order. Unlike the schema-wide queries, it does not join ALL_TABLES. Slot {0}
	 * again follows char_used and needs a leading comma when filled. Rows come ordered by
	 * column_id only, since all of them belong to one table.
	 */
	private static final String sqlTableColumnTable =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        c.data_length, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +			
			"   from all_tab_columns c, " +
			"        all_encrypted_columns e " +
			"  where c.owner = ? " +
			"    and c.owner = e.owner (+) " +
			"   and c.table_name = e.table_name (+) " +
			"    and c.table_name = ? " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.column_id ";

	/**
	 * Single-table twin that returns the character-length DATA_LENGTH. It takes the same two binds
	 * in the same order (owner, then table name), and its {0} follows the same leading-comma rule.
	 */
	private static final String sqlTableColumnTableWithCharLength =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
			"        'NCHAR', C.CHAR_LENGTH, " +
			"        'NVARCHAR', C.CHAR_LENGTH, " +
			"        C.DATA_LENGTH) DATA_LENGTH, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable, " +
			"        e.encryption_alg, " +
			"        e.salt, " +
			"        c.char_used {0}" +			
			"   from all_tab_columns c, " +
			"        all_encrypted_columns e " +
			"  where c.owner = ? " +
			"    and c.owner = e.owner (+) " +
			"   and c.table_name = e.table_name (+) " +
			"    and c.table_name = ? " +
			"    and c.column_name = e.column_name (+) " +
			"  order by c.column_id ";

	/**
	 * Lists materialized views of the bound owner with their build and refresh settings, rewrite
	 * flag and defining query. Each view is inner-joined to its comment row and to the ALL_TABLES
	 * row of the same name, which supplies the container's ini_trans, pct_free, logging and
	 * degree. A view that lacks either matching row is left out. Results come sorted by view name.
	 */
	private static final String sqlMaterializedViews =
			" select '\"'||a.mview_name||'\"', " +
			"        a.build_mode, " +
			"        a.refresh_method, " +
			"        a.refresh_mode, " +
			"        a.rewrite_enabled, " +
			"        a.query, " +
			"        a.interval, " +
			"        a.reduced_precision, " +
			"        b.comments, " +
			"        c.ini_trans, " +
			"        c.pct_free, " +
			"        c.logging, " +
			"        c.degree " +
			"   from all_mviews a , " +
			"        all_mview_comments b, " +
			"        all_tables c " +
			" where a.owner = ? " +
			" and b.owner = a.owner " +
			" and c.owner = a.owner " +
			" and b.mview_name = a.mview_name " +
			" and c.table_name = a.mview_name " +
			" order by a.mview_name";

	/**
	 * Same columns as sqlMaterializedViews plus start_with, read from sys._dd_mview through the
	 * ALL_OBJECTS id of the object named like the view. Dates are compared as 'yyyy/mm/dd'
	 * strings; these sort the same way as the dates because every part is fixed width with leading
	 * zeros. When the next refresh date is later than today, that date string is returned. In
	 * every other case, including a null next date, the literal 'SYSDATE' is returned.
	 */
	private static final String sqlMaterializedViewsDBA =
			" select '\"'||a.mview_name||'\"', " +
			"        a.build_mode, " +
			"        a.refresh_method, " +
			"        a.refresh_mode, " +
			"        a.rewrite_enabled, " +
			"        a.query, " +
			"        a.interval, " +
			"        a.reduced_precision, " +
			"        b.comments, " +
			"        c.ini_trans, " +
			"        c.pct_free, " +
			"        c.logging, " +
			"        c.degree, " +
			"        case when to_char(e.rfsh_next_date, 'yyyy/mm/dd') > to_char(sysdate, 'yyyy/mm/dd') then to_char(e.rfsh_next_date, 'yyyy/mm/dd') " +
			"        when to_char(e.last_rfsh_date, 'yyyy/mm/dd') <= to_char(sysdate, 'yyyy/mm/dd') then 'SYSDATE' " +
			"        else 'SYSDATE' " +
			"        end as start_with " +
			"   from all_mviews a , " +
			"        all_mview_comments b, " +
			"        all_tables c, " +
			"        all_objects d, " +
			"        sys._dd_mview e " +
			" where a.owner = ? " +
			" and b.owner = a.owner " +
			" and c.owner = a.owner " +
			" and d.owner = a.owner " +
			" and b.mview_name = a.mview_name " +
			" and c.table_name = a.mview_name " +
			" and d.object_name = a.mview_name " +
			" and d.object_id = e.cont_tbl_id " +
			" order by a.mview_name";

	
	/**
	 * Columns of every materialized view of the bound owner, ordered by view and column_id. It
	 * returns eight columns, with no encryption or char_used fields, so a reader of these rows
	 * must not expect the eleven-column layout of the table queries.
	 */
	private static final String sqlMaterializedViewColumns =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        c.data_length, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable " +
			"   from all_tab_columns c, " +
			"        all_mviews v " +
			"  where v.owner = ? " +
			"    and c.owner = v.owner " +
			"    and c.table_name = v.mview_name " +
			"  order by c.table_name, c.column_id ";

	/**
	 * Eight-column twin of sqlMaterializedViewColumns. It reports CHAR_LENGTH in DATA_LENGTH when
	 * the first nine characters of data_type are exactly 'NCHAR' or 'NVARCHAR'.
	 */
	private static final String sqlMaterializedViewColumnsWithCharLength =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
			"        'NCHAR', C.CHAR_LENGTH, " +
			"        'NVARCHAR', C.CHAR_LENGTH, " +
			"        C.DATA_LENGTH) DATA_LENGTH, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable " +
			"   from all_tab_columns c, " +
			"        all_mviews v " +
			"  where v.owner = ? " +
			"    and c.owner = v.owner " +
			"    and c.table_name = v.mview_name " +
			"  order by c.table_name, c.column_id ";
	
	/**
	 * Returns one row per materialized view log of the bound owner, labelled with the quoted
	 * master table name rather than the log table name. It carries the log table's tablespace,
	 * ini_trans, pct_free and comment, plus the log options rowids, primary_key, filter_columns,
	 * sequence and include_new_values. The duration DECODE uses the same 1, 2, 0 mapping as
	 * sqlTables.
	 */
	private static final String sqlMaterializedViewLogs =
			" select '\"'||c.master||'\"', " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        a.ini_trans, " +
			"        a.pct_free, " +
			"        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
			"		 b.comments, " +
			"		 c.rowids, " +
			"		 c.primary_key, " +
			"		 c.filter_columns, " +
			"		 c.sequence, " +
			"		 c.include_new_values " +
			"   from ALL_TABLES a, " +
			"          ALL_TAB_COMMENTS b, " +
			"           ALL_MVIEW_LOGS c " +
			" where a.owner = ? " +
			" and b.owner = a.owner " +
			" and c.log_owner = a.owner " +
			" and b.table_name = a.table_name " +
			" and b.table_type = 'TABLE' " +
			" and b.table_name = c.log_table ";
	
	/**
	 * Lists the extra columns recorded in each log. These are the log table's columns minus the
	 * five internal names listed and minus any column in the master table's primary key. Rows
	 * carry the quoted master name, so a consumer groups them by master; the single bind is the
	 * log owner.
	 */
	private static final String sqlMaterializedViewLogColumns =
			" select '\"'||l.master||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type " +
			"   from all_tab_columns c, " +
			"        all_tables t, " +
			"        all_mview_logs l " +
			"  where l.log_owner = ? " +
			"    and c.owner = t.owner " +
			"    and l.log_owner = t.owner " +
			"    and l.master = t.table_name " +
			"    and l.log_table = c.table_name " +
			"    and c.column_name NOT IN ( " + 
			"     \t\t\t\t'M_ROW$$', 'SNAPTIME$$', 'DMLTYPE$$', " +
			"    \t\t\t\t'OLD_NEW$$', 'CHANGE_VECTOR$$' " +
			"    \t\t\t) " +
			"    and NOT EXISTS ( " + 
			"     \t\t\tselect 1 " +
			"    \t\t\t\tfrom all_cons_columns a, " +
			"    \t\t\t\t\t all_constraints b " +
			"    \t\t\t\twhere b.owner = t.owner " + 
			"    \t\t\t\t  and b.owner = a.owner " + 
			"    \t\t\t\t  and b.constraint_name = a.constraint_name " + 
			"    \t\t\t\t  and a.table_name = l.master " + 
			"    \t\t\t\t  and b.con_type = 'PRIMARY KEY' " +
			"\t\t\t\t\t  and c.column_name = a.column_name " + 
			"     \t\t\t\t) " +
			"  order by c.table_name, c.column_id ";
	
	/**
	 * Indexes on materialized views of one owner whose build_mode is not PREBUILT, limited to the
	 * listed normal, function-based, R-TREE and XML types and excluding names that begin I_SNAP$.
	 * It takes two binds, the table owner and then the materialized view owner. Partition details
	 * come through an outer join, so locality and partitioning_type are null for non-partitioned
	 * indexes.
	 */
	private static final String sqlMaterializedViewIndexes =
			" select '\"'||a.table_name||'\"', " +
			"        a.uniqueness, " +
			"        '\"'||a.index_name||'\"', " +
			"        a.pct_free, " +
			"        a.ini_trans, " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
			"        '\"'||a.table_owner||'\"', " +
			"        '\"'||a.owner||'\"', " +
			"        a.partitioned, index_type, " +
			"        '\"'||b.def_tablespace_name||'\"', " +
			"        b.locality, " +
			"        b.partitioning_type " +
			"   from all_indexes a, all_part_indexes b " +
			" where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " +
			"    and a.referential = 'NO' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"    and a.index_name not like 'I_SNAP$%' " +
			"  and a.table_owner = ? " +
			"  and a.table_name IN ( " +
			"          select mview_name " +
			"          from all_mviews " +
			"          where owner = ? " +
			"          and build_mode != 'PREBUILT' ) ";

	/**
	 * Returns the key columns of the same set of materialized-view indexes: one row per column,
	 * with its sort direction, quoted index name and, through outer joins on position, any
	 * function expression. Rows are ordered by index name and then column position, so each
	 * index's column list can be rebuilt in sequence. It takes the same two binds as
	 * sqlMaterializedViewIndexes.
	 */
	private static final String sqlMViewIndColUser =
			"SELECT '\"'||b.column_name||'\"', b.descend, '\"'||b.index_name||'\"', c.column_expression " +
			"FROM all_indexes a, all_idx_columns b, all_idx_expressions c " +
			"WHERE a.table_owner = ? " +
			"and a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV') " +
			"and a.referential = 'NO' " +
			"and b.index_owner = a.owner " +
			"and b.index_name = a.index_name " +
			"and b.column_position = c.column_position(+) " +
			"and b.index_owner = c.index_owner(+) " +
			"and b.index_name = c.index_name(+) " +
			"and a.table_name IN (SELECT mview_name FROM all_mviews WHERE owner = ? AND build_mode != 'PREBUILT') " +
			"order by a.index_name , b.column_position";

	/**
	 * Two branches joined by UNION ALL, each with its own owner ?, so the same value must be bound
	 * twice. The first branch returns ordinary tables and leaves out log tables and every
	 * materialized view container. The second adds back only containers of PREBUILT views, with
	 * comments from ALL_MVIEW_COMMENTS. Slots {0} and {1} exist only in the first branch, so
	 * filters placed there do not narrow the prebuilt rows. The column order matches sqlTables, so
	 * either result can be read the same way.
	 */
	private static final String sqlTablesExceptMV = 
			"SELECT '\"'||a.table_name||'\"' table_name, " + 
			"   CASE WHEN PARTITIONED = 'YES' THEN " +
			"   '\"'||d.def_tablespace_name||'\"' " +
			"   ELSE " +
			"   '\"'||a.tablespace_name||'\"' " +
			"   END AS TABLESPACE," +
			" a.ini_trans, a.pct_free, a.logging, " + 
			"decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " + 
			"b.comments, a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT, a.iot_type, " + 
			" a.buffer_pool" +
			" FROM " +
			" ALL_TABLES a " +
			"LEFT OUTER JOIN ALL_PART_TABLES d ON " +
			"a.owner = d.owner " +
			"and a.table_name = d.table_name, " +
			" ALL_TAB_COMMENTS b " + 
			"WHERE a.owner = ? AND " + 
			" a.table_name not like 'DR$%' AND " + 
			" a.table_name not like 'DR#%' AND " +
			"b.owner = a.owner " + 
			"{0} {1} " +
			"AND b.table_name = a.table_name " +
			"AND b.table_type = 'TABLE' " + 
			"AND NOT EXISTS(SELECT 1 FROM ALL_MVIEW_LOGS c WHERE c.log_owner = a.owner AND a.table_name = c.log_table) " + 
			"AND NOT EXISTS(SELECT 1 FROM ALL_MVIEWS c WHERE c.owner = a.owner AND a.table_name = c.mview_name) " + 
			"UNION ALL " +
			"SELECT '\"'||a.table_name||'\"' table_name, " +
			"   CASE WHEN PARTITIONED = 'YES' THEN " +
			"   '\"'||d.def_tablespace_name||'\"' " +
			"   ELSE " +
			"   '\"'||a.tablespace_name||'\"' " +
			"   END AS TABLESPACE," +
			" a.ini_trans, a.pct_free, a.logging, " + 
			"decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " + 
			"b.comments, a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT, a.iot_type, " + 
			" a.buffer_pool " +
			" FROM " +
			"ALL_TABLES a " +
			"LEFT OUTER JOIN ALL_PART_TABLES d ON " +
			"a.owner = d.owner " +
			"and a.table_name = d.table_name, " +
			" ALL_MVIEW_COMMENTS b, ALL_MVIEWS c  " +
			"WHERE a.owner = ? AND " +
			"b.owner = a.owner AND " +
			"a.table_name not like 'DR$%' AND " +
			"a.table_name not like 'DR#%' AND " +
			"c.owner = a.owner AND " + 
			"b.mview_name = c.mview_name AND " + 
			"c.mview_name = a.table_name AND " + 
			"c.build_mode = 'PREBUILT'";
	
	/**
	 * Same two-branch structure, column order, double owner bind and slot placement as
	 * sqlTablesExceptMV. It reads the DBA_ views in place of the ALL_ ones.
	 */
	private static final String sqlTablesExceptMVDBA = 
			"SELECT  '\"'||a.table_name||'\"' table_name, " +
			"     CASE WHEN PARTITIONED = 'YES' THEN " +
			"     '\"'||d.def_tablespace_name||'\"' " +
			"     ELSE " +
			"     '\"'||a.tablespace_name||'\"' " +
			"     END AS TABLESPACE, " +
			" a.ini_trans, " +
			" a.pct_free, " +
			" a.logging, " +
			" decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
			" b.comments, " +
			" a.compression as COMPRESSION, a.degree as DOP, " +
			" a.row_movement ROW_MOVEMENT, " +
			" a.iot_type, " +
			" a.buffer_pool " +
			" FROM " +
			" DBA_TABLES a " +
			" LEFT OUTER JOIN DBA_PART_TABLES d ON " +
			" a.owner = d.owner " +
			" and a.table_name = d.table_name, " + 
			" DBA_TAB_COMMENTS b " +
			" WHERE " +
			" a.owner = ? AND " +
			" a.table_name not like 'DR$%' AND " +
			" a.table_name not like 'DR#%' AND " +
			" b.owner = a.owner " +
			" {0} {1} " +
			" AND b.table_name = a.table_name AND " +
			" b.table_type = 'TABLE' AND " +  
			" NOT EXISTS( " + 
			" SELECT 1 " +  
			" FROM DBA_MVIEW_LOGS c " +
			" WHERE c.log_owner = a.owner AND a.table_name = c.log_table " +  
			" ) AND " +
			" NOT EXISTS( " +  
			" SELECT 1 " +
			" FROM DBA_MVIEWS c " +
			" WHERE c.owner = a.owner AND a.table_name = c.mview_name ) " + 
			" UNION ALL " +
			" SELECT  '\"'||a.table_name||'\"' table_name , " +
			"     CASE WHEN PARTITIONED = 'YES' THEN " +
			"     '\"'||d.def_tablespace_name||'\"' " +
			"     ELSE " +
			"     '\"'||a.tablespace_name||'\"' " +
			"     END AS TABLESPACE, " +
			" a.ini_trans, " +
			" a.pct_free, " +
			" a.logging, " +
			" decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
			" b.comments, " +
			" a.compression as COMPRESSION, a.degree as DOP, " +
			" a.row_movement ROW_MOVEMENT, " +
			" a.iot_type, " +
			" a.buffer_pool" +  
			" FROM " +  
			" DBA_TABLES a " +
			" LEFT OUTER JOIN DBA_PART_TABLES d ON " +
			" a.owner = d.owner " +
			" and a.table_name = d.table_name, " +  
			" DBA_MVIEW_COMMENTS b, DBA_MVIEWS c " +
			" WHERE " +
			" a.owner = ? AND " +
			" b.owner = a.owner AND " +
			" a.table_name not like 'DR$%' AND " +
			" a.table_name not like 'DR#%' AND " +
			" c.owner = a.owner AND " +
			" b.mview_name = c.mview_name AND " +
			" c.mview_name = a.table_name AND " +
			" c.build_mode = 'PREBUILT' ";
	
	/**
	 * Returns non-referential constraints of the bound owner with table, type, status, search
	 * condition, delete rule and the table's iot_type. manualFlag is Y only when generated equals
	 * 'USER NAME'. On index-organized tables a constraint survives only if it is neither NOT NULL
	 * nor constraint_type 'P'; for example, a CHECK on an IOT is kept but its primary key is
	 * dropped. Tables that are containers of non-prebuilt views are skipped, which needs the owner
	 * bound again to the second ?. Slots {0} {1} {2} precede the join and must begin with AND.
	 */
	private static final String sqlConstraints =
			" select '\"'||constraint_name||'\"', \n" +
			"        '\"'||c.table_name||'\"', \n" +
			"        con_type, \n" +
			"        status, \n" +
			"        '\"'||c.owner||'\"', \n" +
			"        search_condition, \n" +
			"        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, \n" +
			"        delete_rule, \n" +
			"        t.iot_type \n" +
			"   from all_constraints c, all_tables t \n" +
			"    where c.owner = ? \n" + 
			" {0} {1} {2} " +
			"     and c.owner = t.owner and c.table_name = t.table_name \n" +
			"      and ( t.iot_type is null or \n" +
			"              (t.iot_type like 'IOT%' and c.con_type != 'NOT NULL' and \n" +
			"               c.constraint_type != 'P') \n" +
			"          ) \n" +
			"      and  c.table_name NOT IN ( \n" +
			"           select m.mview_name from all_mviews m \n" +
			"           where m.owner = ? and m.build_mode != 'PREBUILT') \n" +
			"      and con_type != 'REFERENTIAL' \n" +
			"    order by constraint_name ";

	/**
	 * A predicate fragment on alias c, the same alias sqlConstraints gives ALL_CONSTRAINTS. Its
	 * own {0} must receive the rest of a comparison, such as = ? or an IN list, before the
	 * fragment is usable.
	 */
	private static final String sqlConstraintCondition =
			"   and c.table_name {0} \n ";

	/**
	 * Has no WHERE clause, so all filtering must be appended by the caller. Its eight columns line
	 * up with the first eight of sqlConstraints; iot_type is absent.
	 */
	private static final String sqlRefConstraints =
			" select '\"'||constraint_name||'\"' constraint_name, " +
			"        '\"'||table_name||'\"', " +
			"        con_type, " +
			"        status, " +
			"        '\"'||owner||'\"', " +
			"        search_condition, " +
			"        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
			"        delete_rule " +
			"   from all_constraints"; 
	
	/**
	 * Names three views with neither a join nor a filter, so callers must append a WHERE clause
	 * that links them. Without one, every row combination comes back. The first column joins owner
	 * and constraint name into one quoted pair, for example "OWN"."PK1".
	 */
	private static final String sqlOwnConstColumns =
			" select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " +
			"        '\"'||a.column_name||'\"' " +
			"   from all_cons_columns a, all_constraints b, all_tables t";
	
	/**
	 * Same index-type filter and two-bind layout as sqlMaterializedViewIndexes, but it selects the
	 * complement: indexes whose table is not a non-prebuilt materialized view container. Here
	 * def_tablespace_name is returned without quotes.
	 */
	private static final String sqlIndexes =
			" select '\"'||a.table_name||'\"', " +
			"        a.uniqueness, " +
			"        '\"'||a.index_name||'\"', " +
			"        a.pct_free, " +
			"        a.ini_trans, " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
			"        '\"'||a.table_owner||'\"', " +
			"        '\"'||a.owner||'\"', " +
			"        a.partitioned, index_type, " +
			"        b.def_tablespace_name, " +
			"        b.locality, " +
			"        b.partitioning_type " +
			"   from all_indexes a, all_part_indexes b " +
			" where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " +
			"    and a.referential = 'NO' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"	 and a.table_owner = ? " +
			"	 and a.table_name NOT IN ( " +
			"	         select mview_name " +
			"	         from all_mviews " +
			"	         where owner = ? " +
			"	         and build_mode != 'PREBUILT' ) ";
	
	/**
	 * Physical attributes of index-organized tables of the bound owner. It returns the IOT index's
	 * tablespace, pct_free, ini_trans and pct_threshold, plus the tablespace of the table segment
	 * of the same name. Slot {0} follows the owner join and suits sqlIOTPhysAttrCondition, which
	 * uses the same alias i. In LIKE, 'IOT%%' matches exactly what 'IOT%' matches.
	 */
	private static final String sqlIOTPhysAttr =
			" select \n" +
			"       '\"' || i.table_name || '\"', \n" +
			"       '\"' || i.tablespace_name || '\"', \n" +
			"       i.pct_free, \n" +
			"       i.ini_trans, \n" +
			"       i.pct_threshold, \n" +
			"       '\"' || a.tablespace_name || '\"' \n" +
			"   from all_indexes i, all_segments a \n" +
			"  where i.owner = ? \n" +
			"       and i.owner = a.owner {0} \n" +
			"      and i.index_type like 'IOT%%' \n" +
			"      and i.table_name = a.segment_name \n" +
			"      and a.segment_type = 'TABLE' \n" +
			"  order by i.table_name";

	/**
	 * Predicate on alias i for the {0} slot of sqlIOTPhysAttr. Its own {0} must first receive the
	 * remaining comparison text.
	 */
	private static final String sqlIOTPhysAttrCondition =
			"   and i.table_name {0} \n ";
	
	/**
	 * For each IOT of the bound owner, returns the column whose column_id equals the index's
	 * include_column. The column name comes back unquoted, unlike the table name. Slot {0} starts
	 * a line right before the index_type test, so filled text needs its own leading AND and must
	 * not end the line without a space.
	 */
	private static final String sqlIOTIncludingColumn =
			" select \n" +
			"       '\"' || c.table_name || '\"', \n" +
			"       c.column_name \n" +
			"   from all_indexes i, all_tab_columns c \n" +
			"  where c.owner = ? \n" +
			"       and i.owner = c.owner \n" +
			"       and i.table_name = c.table_name \n" +
			"{0}      and index_type like 'IOT%%' \n" +
			"       and i.include_column = c.column_id   order by i.table_name, c.column_name ";

	/**
	 * Predicate on alias c for the {0} slot of sqlIOTIncludingColumn. Its own {0} takes the
	 * comparison text.
	 */
	private static final String sqlIOTIncludingColumnCondition =
			"   and c.table_name {0} \n ";
	
	/**
	 * Primary-key columns for tables of the bound owner. Owner, table, constraint and column names
	 * are all quoted. Rows are ordered by table and then key position, so each key's columns
	 * arrive in definition order. Slot {0} precedes the constraint-name join and must begin with
	 * AND.
	 */
	private static final String sqlIOTPrimaryKey =
			"select '\"'||b.owner||'\"', \n" +
			"      '\"' || b.table_name || '\"', \n" +
			"      '\"' || b.constraint_name || '\"', \n" +
			"      '\"' || a.column_name || '\"' \n" +
			" from all_cons_columns a, all_constraints b \n" +
			" where b.owner = a.owner \n" +
			"  and b.owner = ? \n" +
			"{0} and b.constraint_name = a.constraint_name \n" +
			"  and b.constraint_type in ('P') \n" +
			" order by b.table_name, a.position";

	/**
	 * Predicate on alias b for the {0} slot of sqlIOTPrimaryKey. Its own {0} takes the comparison
	 * text.
	 */
	private static final String sqlIOTPrimaryKeyCondition =
			"   and b.table_name {0} \n";
	
	/**
	 * Key columns of one index; bind the index owner and then the index name. ALL_IDX_EXPRESSIONS
	 * is matched on owner, index, table and position, so a plain column gets a null
	 * column_expression and a function-based column gets its expression.
	 */
	private static final String sqlIndColUser =
			"select '\"'||b.column_name||'\"', b.descend, c.column_expression " +
		 	" from all_idx_columns b full outer join all_idx_expressions c " +
			" on b.index_owner = c.index_owner " +
			" and b.index_name = c.index_name " +
			" and b.table_name = c.table_name " +
			" and b.column_position = c.column_position " +
			" where b.index_owner = ? " +
			" and b.index_name = ? " +
			" order by b.index_name, b.column_position";
	
	/**
	 * First of three fragments. The caller must append the grantee list, then sqlObjPrivs02, the
	 * same list again, then sqlObjPrivs03; in any other order the parentheses do not balance.
	 * Grantable becomes 1 for YES and 0 otherwise.
	 */
	private static final String sqlObjPrivs01 =
			" select privilege, " +
			"        '\"'||owner||'\"' as ownername, " +
			"        '\"'||table_name||'\"' as tablename, " +
			"        decode(grantable, 'YES', 1, 0), " +
			"        '\"'||grantee||'\"' " +			
			"   from all_tbl_privs " +
			"  where grantee in ( ";

	/**
	 * Closes the first IN list and adds column-level grants. The column name is not selected, so
	 * DISTINCT collapses a grant on several columns of one table into one row per privilege,
	 * object and grantee.
	 */
	private static final String sqlObjPrivs02 =
			"        ) " +
			"  union all " +
			" select distinct privilege, " +
			"       '\"'||owner||'\"', " +
			"       '\"'||table_name||'\"', " +
			"       decode(grantable, 'YES', 1, 0), " +
			"       '\"'||grantee||'\"' " +
			"  from all_col_privs " +
			" where grantee in ( ";

	/**
	 * Closes the second IN list. The ORDER BY uses the aliases from the first branch, and position
	 * 5, which is the quoted grantee.
	 */
	private static final String sqlObjPrivs03 =
			"       ) " +
			" order by privilege, " +
			"          ownername, " +
			"          tablename, " +
			"          5 ";

	/**
	 * DBA_ counterpart of sqlObjPrivs01, concatenated in the same three-part order with
	 * sqlObjPrivs02_DBA and sqlObjPrivs03_DBA.
	 */
	private static final String sqlObjPrivs01_DBA =
			" select privilege, " +
			"        '\"'||owner||'\"' as ownername, " +
			"        '\"'||table_name||'\"' as tablename, " +
			"        decode(grantable, 'YES', 1, 0), " +
			"        '\"'||grantee||'\"' " +			
			"   from dba_tbl_privs " +
			"  where grantee in ( ";

	/**
	 * DBA_ counterpart of sqlObjPrivs02. It likewise closes the first list, and DISTINCT collapses
	 * column grants per table.
	 */
	private static final String sqlObjPrivs02_DBA =
			"        ) " +
			"  union all " +
			" select distinct privilege, " +
			"       '\"'||owner||'\"', " +
			"       '\"'||table_name||'\"', " +
			"       decode(grantable, 'YES', 1, 0), " +
			"       '\"'||grantee||'\"' " +
			"  from dba_col_privs " +
			" where grantee in ( ";

	/**
	 * Closing fragment of the DBA_ sequence, with the same ordering as sqlObjPrivs03.
	 */
	private static final String sqlObjPrivs03_DBA =
			"       ) " +
			" order by privilege, " +
			"          ownername, " +
			"          tablename, " +
			"          5 ";

	
	/**
	 * Constraints of the bound owner whose index name differs from the constraint name, with
	 * owner, constraint and index names quoted. Referential constraints and those on non-prebuilt
	 * view containers are skipped, so the owner is bound twice. A constraint with no index has a
	 * null index_name, the != test is not true for null, and so that constraint is left out.
	 */
	private static final String sqlRenameIndexes =
			" select '\"'||owner||'\"', " +
			"        '\"'||constraint_name||'\"', " +
			"        '\"'||index_name||'\"' " +
			"   from all_constraints " +
			"	where owner = ? " +
			"	and table_name NOT IN ( " +
			"		select m.mview_name " +
			"		from all_mviews m " +
			"		where m.owner = ? " +
			"		and m.build_mode != 'PREBUILT' ) " +
			"	and con_type != 'REFERENTIAL' " +
			"	and constraint_name != index_name " +
			"	order by owner, constraint_name ";
	
	/**
	 * DOMAIN indexes only. Unlike sqlIndexes, the first bind filters on the index owner rather
	 * than the table owner. The second bind is the materialized view owner used to skip
	 * non-prebuilt containers.
	 */
	private static final String sqlContextIndexes =
			" select '\"'||a.table_name||'\"', " +
			"        a.uniqueness, " +
			"        '\"'||a.index_name||'\"', " +
			"        a.pct_free, " +
			"        a.ini_trans, " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
			"        '\"'||a.table_owner||'\"', " +
			"        '\"'||a.owner||'\"', " +
			"        a.partitioned, index_type, " +
			"        b.def_tablespace_name " +
			"   from all_indexes a, all_part_indexes b " +
			" where a.index_type = 'DOMAIN' " +
			"    and a.referential = 'NO' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"\t and a.owner = ? " +
			"\t and a.table_name NOT IN ( " +
			"	         select mview_name " +
			"	         from all_mviews " +
			"	         where owner = ? " +
			"	         and build_mode != 'PREBUILT' ) ";
	
	/**
	 * Public, unlike the other constants. It lists the columns of the bound owner's views in eight
	 * columns, with the character-length DATA_LENGTH.
	 */
	public static final String sqlViewColumnsWithCharLength =
			" select '\"'||c.table_name||'\"', " +
			"        '\"'||c.column_name||'\"', " +
			"        c.data_type, " +
			"        c.data_default, " +
			"        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
			"        'NCHAR', C.CHAR_LENGTH, " +
			"        'NVARCHAR', C.CHAR_LENGTH, " +
			"        C.DATA_LENGTH) DATA_LENGTH, " +
			"        c.data_precision, " +
			"        c.data_scale, " +
			"        c.nullable " +
			"   from all_tab_columns c, " +
			"        all_views v " +
			"  where v.owner = ? " +
			"    and c.owner = v.owner " +
			"    and c.table_name = v.view_name " +
			"  order by c.table_name, c.column_id ";

	/**
	 * Each slot in the returned text must be replaced before the text goes to the driver, because
	 * unfilled braces are not valid SQL.
	 */
	public String getSqlTables() {
		return sqlTables;
	}

	/**
	 * Callers must bind the owner to both ? markers, one per UNION ALL branch.
	 */
	public String getSqlTablesExceptMV() {
		return sqlTablesExceptMV;
	}

	protected String getSqlTableColumns() {
		return sqlTableColumns;
	}

	/**
	 * Binds are positional: owner first, table name second.
	 */
	protected String getSqlTableColumnTable() {
		return sqlTableColumnTable;
	}

	public String getSqlTablespace() {
		return sqlTablespace;
	}

	public String getSqlMaterializedViews() {
		return sqlMaterializedViews;
	}

	/**
	 * Reads sys._dd_mview, so the session needs access to that view as well as the ALL_ views.
	 */
	public String getSqlMaterializedViewsDBA() {
		return sqlMaterializedViewsDBA;
	}

	public String getSqlMaterializedViewColumns() {
		return sqlMaterializedViewColumns;
	}

	protected String getSqlTableColumnsExceptMV() {
		return sqlTableColumnsExceptMV;
	}

	/**
	 * Builds the text on each call instead of holding it in a constant. It returns non-null column
	 * comments for columns of every materialized view of the bound owner, prebuilt ones included,
	 * sorted by the quoted table name.
	 */
	public String getSqlMViewColumnComments() {
		return "SELECT '\"'||table_name||'\"' table_name, \n" +
				"'\"'||column_name||'\"' column_name, \n" +
				" comments \n" +
				" FROM all_col_comments a \n" +
				" WHERE owner = ? \n" +
				" AND comments IS NOT NULL \n" +
				" AND EXISTS(SELECT 1 FROM all_mviews c   WHERE c.owner = a.owner AND a.table_name = c.mview_name) ORDER BY 1";
	}

	public String getSqlMaterializedViewLogs() {
		return sqlMaterializedViewLogs;
	}

	public String getSqlMaterializedViewLogColumns() {
		return sqlMaterializedViewLogColumns;
	}

	public String getSqlMaterializedViewIndexes() {
		return sqlMaterializedViewIndexes;
	}

	public String getSqlMViewIndColUser() {
		return sqlMViewIndColUser;
	}

	/**
	 * The returned text needs the owner bound twice and its three slots filled or replaced with
	 * empty text.
	 */
	public String getSqlConstraint() {
		return sqlConstraints;
	}

	public String getSqlConstraintCondition() {
		return sqlConstraintCondition;
	}

	public String getSqlRefConstraint() {
		return sqlRefConstraints;
	}

	/**
	 * The returned text has no WHERE clause; run unchanged, it pairs every row of all three views.
	 */
	public String getSqlOwnConstCol() {
		return sqlOwnConstColumns;
	}

	public String getSqlIndexes() {
		return sqlIndexes;
	}

	public String getSqlIOTPhysAttr() {
		return sqlIOTPhysAttr;
	}

	public String getSqlIOTPhysAttrCondition() {
		return sqlIOTPhysAttrCondition;
	}

	public String getSqlIOTIncludingColumn() {
		return sqlIOTIncludingColumn;
	}

	public String getSqlIOTIncludingColumnCondition() {
		return sqlIOTIncludingColumnCondition;
	}

	public String getSqlIOTPrimaryKey() {
		return sqlIOTPrimaryKey;
	}

	public String getSqlIOTPrimaryKeyCondition() {
		return sqlIOTPrimaryKeyCondition;
	}

	public String getSqlIndColUser() {
		return sqlIndColUser;
	}

	/**
	 * Protected, like the other privilege fragments, so only subclasses and this package can reach
	 * them. The three parts are concatenated in order 01, 02, 03 around two copies of the grantee
	 * list.
	 */
	protected String getSqlUserObjPrivs01() {
		return sqlObjPrivs01;
	}

	protected String getSqlUserObjPrivs02() {
		return sqlObjPrivs02;
	}

	protected String getSqlUserObjPrivs03() {
		return sqlObjPrivs03;
	}

	protected String getSqlUserObjPrivs01DBA() {
		return sqlObjPrivs01_DBA;
	}

	protected String getSqlUserObjPrivs02DBA() {
		return sqlObjPrivs02_DBA;
	}

	protected String getSqlUserObjPrivs03DBA() {
		return sqlObjPrivs03_DBA;
	}

	public String getSqlRenameIndexes() {
		return sqlRenameIndexes;
	}

	public String getSqlContextIndexes() {
		return sqlContextIndexes;
	}

	public String getSqlTablesExceptMVDBA() {
		return sqlTablesExceptMVDBA;
	}

	/**
	 * Pairs with the WithCharLength getters that follow, which read the same CHAR_LENGTH column.
	 */
	public String getSqlCheckCharLengthColumn() {
		return sqlCheckCharLengthColumn;
	}

	public String getSqlTableColumnsWithCharLength() {
		return sqlTableColumnsWithCharLength;
	}

	public String getSqlTableColumnsExceptMVWithCharLength() {
		return sqlTableColumnsExceptMVWithCharLength;
	}

	public String getSqlTableColumnTableWithCharLength() {
		return sqlTableColumnTableWithCharLength;
	}

	public String getSqlMaterializedViewColumnsWithCharLength() {
		return sqlMaterializedViewColumnsWithCharLength;
	}

	/**
	 * Returns the public constant, so callers may also read the field directly.
	 */
	public String getSqlViewColumnsWithCharLength() {
		return sqlViewColumnsWithCharLength;
	}
}
