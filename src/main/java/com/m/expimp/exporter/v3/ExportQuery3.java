/*
 * Holds the SQL text an exporter runs against data dictionary views to read tablespaces, data
 * files, tables, columns, partitions, views, comments, synonyms, sequences, privileges, indexes,
 * constraints, stored code, external tables and database links. Each query is a constant string
 * that its getter returns unchanged, so the class keeps no mutable state. Most queries take
 * positional ? binds, usually the owner and often a table name. Some also carry {n} placeholders,
 * and the object privilege and PSM queries come as three fragments, all of which must be filled or
 * joined before execution. Several getters return null instead of SQL.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.exporter.AbstractExportQuery;

/**
 * <p> Title: ExportQuery class </p>
 * <p> Description: Class to store all the queries used for export </p>
 * <p> Module: EXPIMP </p>
 * 
 */



public class ExportQuery3 extends AbstractExportQuery 
{

	/**
	 * Only PERMANENT tablespaces are read. The name is wrapped in double quotes, so USERS comes
	 * back as "USERS". The two trailing empty-string columns pad the row to ten columns.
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
				"        '', " +
				"        ''" +
			"    from dba_tablespaces" +
			"   where contents = 'PERMANENT' ";

	public String getSqlTablespace() {
		return sqlTablespace;
	}

	
	/**
	 * Takes one bind, the quoted-free tablespace name. Each file name is wrapped in single quotes
	 * with the '''' literal, so a.dbf comes back as 'a.dbf'. The next column is INCREMENT_BY times
	 * 8192, so an INCREMENT_BY of 16 gives 131072. Rows follow relative_fno order.
	 */
	private static final String sqlDataFile =
			" select ''''||file_name||'''', " +
	    "        bytes,  " +
	    "\t\t AUTOEXTENSIBLE, " +
	    "\t\t\t INCREMENT_BY*8192 next, " +
	    "\t\t MAXBYTES" +
	    "    from dba_data_files" + 
	    "   where tablespace_name = ? " +
	    "  order by relative_fno ";
	protected String getSqlDataFile() {
		return sqlDataFile;
	} 
	
	
	/**
	 * The inner join with ALL_TAB_COMMENTS, limited to table_type 'TABLE', drops any table that
	 * has no matching comment row. {0} and {1} sit between two AND conditions, so each must be
	 * replaced by empty text or by text that begins with AND before execution. DURATION is mapped
	 * to 1 for TRANSACTION, 2 for SESSION and 0 for anything else, including null.
	 */
	private static final String sqlTables =
		" select '\"'||a.table_name||'\"', " +
				"        '\"'||a.tablespace_name||'\"', " +
				"        a.ini_trans, " +
				"        a.pct_free, " +
				"        a.logging, " +
				"        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
				"\t\t b.comments" +
			"    from ALL_TABLES a, " +
			"          ALL_TAB_COMMENTS b" + 
			"  where a.owner = ?" +
			"  and b.owner = a.owner" +
			"  {0} {1}" +
			"  and b.table_name = a.table_name" +
			"  and b.table_type = 'TABLE'";
	
	public String getSqlTables() {
		return sqlTables;
	}
	
	
  /**
   * Uses one bind, the owner. A view appears only if all_tab_comments has a row for it, because
   * the join is an inner join. The third column is always null, which keeps the row shape at four
   * columns.
   */
  private static final String sqlViews = 
	  	" select '\"'||view_name||'\"', \n" +
        "        text, \n" +
        "        null, \n" +
        "        comments \n" +
        "   from all_views v, all_tab_comments c \n" + 
        "  where v.owner = ? " +
        "    and v.owner = c.owner \n" +
        "    and v.view_name = c.table_name \n" +
        "  order by v.view_name ";

  public String getSqlViews() {
  	return sqlViews;
  }

  
  /**
   * {0} follows the last selected column with no comma, so its replacement must be empty or start
   * with a comma. {1} and {2} come after the owner bind and before the table-name join, so they
   * must be empty or begin with AND. Any ? they add shifts the bind positions that follow. Rows
   * come grouped by table in column_id order.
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
			  "        '', " +
			  "        '', " +
			  "        ''" +
			  " {0}" + 
			"   from all_tab_columns c, " + 
			"        all_tables t" + 
			"   where t.owner = ? " + 
			"    and c.owner = t.owner " + 
		  "    {1}" +
		  " {2} " +  
			"    and c.table_name = t.table_name" + 
			"   order by c.table_name, c.column_id ";
	
	protected String getSqlTableColumns() {
		return sqlTableColumns;
	}
	
	
	/**
	 * Covers every partitioned table of the bound owner, but only RANGE, LIST and HASH
	 * partitioning types. No ORDER BY is given, so the row order is not fixed.
	 */
	private static final String sqlTablePartitions =
	  " select '\"'||b.tbl_name||'\"', " +
				"        '\"'||b.partition_name||'\"', " +
				"        b.bound, " +
				"        b.partition_no, " + 
				"        '\"'||b.ts_name||'\"', " +
				"        b.pct_free, " +
				"        b.ini_trans, \t\t " +
				"a.partitioning_type" + 
			"    from all_part_tables a, " +
			"        all_tbl_partitions b" + 
			"   where a.owner = ? " +
			"    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
			"    and b.owner = a.owner " +
			"    and b.tbl_name = a.table_name ";

	public String getSqlTablePartition() {
		return sqlTablePartitions;
	}
	
	
	/**
	 * Binds the owner and then the table name. Unlike sqlTablePartitions, it has no filter on
	 * partitioning type, and its rows are sorted by partition_no.
	 */
	private static final String sqlTablePartitionTable = 
	  " select '\"'||b.tbl_name||'\"', " +
				"        '\"'||b.partition_name||'\"', " +
				"        b.bound, " +
				"        b.partition_no, " + 
				"        '\"'||b.ts_name||'\"', " +
				"        b.pct_free, " +
				"        b.ini_trans, \t\t " +
				"a.partitioning_type" + 
			"    from all_part_tables a, " +
			"        all_tbl_partitions b" +  
			"   where a.owner = ? " + 
			"    and a.table_name = ? " + 
			"    and b.owner = a.owner " +
			"    and b.tbl_name = a.table_name" +
			"   order by b.partition_no ";

	public String getSqlTablePartitionTable() {
		return sqlTablePartitionTable;
	}
	
	
	/**
	 * Takes three binds in this order: owner, table name, partition name. The subpartitioning type
	 * from all_part_tables is repeated on every subpartition row, and the rows follow
	 * subpartition_no order.
	 */
	public static final String sqlTableSubPartitions =
		" select a.subpartitioning_type, " +
		        "        '\"'||b.subpartition_name||'\"', " +
		        "        b.bound, " +
		         "         b.ini_trans, " +
		         "         b.pct_free, " +
		         "         b.tablespace_name " +
		  "   from all_part_tables a, " + 
		                                     "          all_tab_subpartitions b " +
		"\twhere a.owner = ? " +
		"    and b.owner = a.owner " +
		"\t  and b.table_name = ? " +
		"\t  and a.table_name = b.table_name " +
		"\t  and b.partition_name = ? " +
		"\torder by b.subpartition_no";

	public String getSqlTableSubPartitions() {
		return sqlTableSubPartitions;
	}

	
	/**
	 * Binds the owner and then the object name, and returns the quoted key columns in
	 * column_position order.
	 */
	public static final String sqlTableSubPartitionColumns =
		"select '\"'||column_name||'\"' " +
		 "     from all_subpart_key_columns " +
		 "     where owner = ? " + 
		 "     and name = ? " +
		 "     order by column_position ";

	public String getSqlTableSubPartitionColumns() {
		return sqlTableSubPartitionColumns;
	}
	
	/**
	 * DISTINCT collapses repeated (column, position) pairs. position is also selected because of
	 * this, so the ORDER BY can use it.
	 */
	private static final String sqlTablePartColumns = 
			" select distinct '\"'||column_name||'\"', \t\t\t" +
			"column_position " + 
		" from all_part_key_columns " + 
		"  where owner = ? " + 
		"    and name = ? " + 
		"  order by column_position ";

	protected String getSqlTablePartColumn() {
		return sqlTablePartColumns;
	}
	
	
	
	/**
	 * Selects the same first eight columns as sqlTableColumns, but keeps only columns whose
	 * table_name matches one of the owner's views. Rows are grouped per view in column_id order.
	 */
	private static final String sqlViewColumns = 
			" select '\"'||c.table_name||'\"', " +
				"        '\"'||c.column_name||'\"', " + 
				"        c.data_type, " + 
				"        c.data_default, " + 
				"        c.data_length, " + 
				"        c.data_precision, " + 
				"        c.data_scale, " + 
				"        c.nullable" + 
			"    from all_tab_columns c, " + 
			"        all_views v" + 
			"   where v.owner = ? " + 
			"    and c.owner = v.owner " + 
			"    and c.table_name = v.view_name" + 
			"   order by c.table_name, c.column_id ";

	protected String getSqlViewColumns() {
		return sqlViewColumns;
	}
	
	
	/**
	 * Binds the owner and then the table name. {0} follows the literal 'B' with no comma, so it
	 * must be empty or start with a comma. The eleventh column is 'B' here, whereas
	 * sqlTableColumns returns an empty string in that position.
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
			  "        '', " +
			  "        '', " +
			  "        'B'" +
			  " {0}" + 
			"   from all_tab_columns c" + 
			"  where owner = ? " + 
			"    and table_name = ? " + 
			"  order by column_id ";

	protected String getSqlTableColumnTable() {
		return sqlTableColumnTable;
	}

	
	/**
	 * Takes three binds, owner, table and column, and returns nothing when the column has a null
	 * comment.
	 */
	public static final String sqlColumnComments =
		" select COMMENTS " +
		" from ALL_COL_COMMENTS " +
		" where OWNER = ? " +
		" and TABLE_NAME = ? " +
		" and COLUMN_NAME = ? " +
		" and COMMENTS is not null ";
	protected String getSqlColumnComments() {
		return sqlColumnComments;
	}

	
	/**
	 * Binds the owner and then the table name. It returns one row per column that has a non-null
	 * comment, with the column name quoted.
	 */
	protected String getSqlTableColumnsComment() {
		return "SELECT '\"'||COLUMN_NAME||'\"', COMMENTS FROM ALL_COL_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ? AND COMMENTS IS NOT NULL";
	}
	
	protected String getSqlTableColumnComments() {
		// Keeps only columns of real tables that have comments. The first NOT EXISTS drops tables
		// that serve as materialized view log tables. The second drops materialized view
		// containers, except those whose build_mode is PREBUILT. ORDER BY 1 sorts by the quoted
		// table name.
		return "SELECT '\"'||c.table_name||'\"' table_name, \n" +
			"'\"'||c.column_name||'\"' column_name, \n" +
			" comments \n" +
			" FROM all_col_comments c, all_tables t \n" +
			" WHERE c.owner = ? \n" +
			" AND c.owner = t.owner \n" +
			" AND comments IS NOT NULL \n" +
			" AND c.table_name = t.table_name \n" +
			" AND NOT EXISTS  ( \n" +
			"      SELECT 1 \n" +
			"       FROM all_mview_logs \n" +
			"       WHERE log_owner = c.owner \n" +
			"         AND c.table_name = log_table ) \n" +
			" AND NOT EXISTS ( \n" +
			"      SELECT 1 \n" +
			"      FROM all_mviews \n" +
			"      WHERE owner = c.owner \n" +
			"        AND build_mode <> 'PREBUILT' \n" +
			"        AND c.table_name = mview_name ) \n" + 
			" ORDER BY 1"; 
	}
	
	public String getSqlMViewColumnComments() {
		// The condition 1=0 makes this a valid query that always returns an empty result, unlike
		// the getters that return null.
		return "select 1 from dual where 1=0";
	}
	
	/**
	 * The join to all_objects matches the owner and the object name.
	 */
	protected String getSqlViewColumnComments() {
		// Only rows whose table_name matches an object of type VIEW with the same owner are kept.
		// ORDER BY 1 sorts by the quoted view name.
		return "SELECT '\"'||table_name||'\"' table_name, '\"'||column_name||'\"' column_name, " + 
			" comments " +
			" FROM all_col_comments a, all_objects o " +
			" WHERE a.owner = ? AND comments IS NOT NULL " + 
			" AND a.owner = o.owner AND a.table_name = o.object_name " + 
			" AND o.object_type = 'VIEW' " + 
			" order by 1";
	}
	
	
	/**
	 * Column order is target owner, target object, synonym name, then synonym owner, and all four
	 * are double-quoted.
	 */
	private static final String sqlSynonyms = 
			" select '\"'||org_object_owner||'\"', " +
				"        '\"'||org_object_name||'\"', " + 
				"        '\"'||synonym_name||'\"', " +
			  "        '\"'||owner||'\"'" +
			"    from all_synonyms" +
			"   where owner = ? ";

	protected String getSqlSynonyms() {
		return sqlSynonyms;
	}	
	
	/**
	 * Binds the owner. Only the library name is quoted; file_spec is returned as stored.
	 */
	private static final String sqlLibraries =
			"select '\"'||library_name||'\"',  file_spec" +
					" from all_libraries " +
					" where owner = ?";

	protected String getSqlLibraries() {
		return sqlLibraries;
	}	
	
	/**
	 * Binds the sequence owner. last_number is read together with the increment, bounds, cycle,
	 * cache and order flags.
	 */
	private static final String sqlSequence = 
			" select '\"'||sequence_name||'\"', " +
				"        increment_by, " +
				"        min_value, " +
				"        max_value, " + 
				"        cycle_flag, " +
				"        last_number, " + 
			  "        cache_size, " +
			  "        order_flag" +
		  "    from all_sequences" +
		  "   where sequence_owner = ? ";
	
	protected String getSqlSequence() {
		return sqlSequence;
	}
	
	
	/**
	 * UNION ALL joins system privilege grants and role grants into one list. The alias priv comes
	 * from the first branch, so the ORDER BY also sorts granted_role values under it. ADMIN_OPTION
	 * YES becomes 4 and anything else becomes 0. The three names in the NOT IN list are excluded
	 * from both branches.
	 */
	private static final String sqlRoleSysPrivs = 
			" select privilege priv, " +
				"        grantee, " + 
				"        decode(admin_option, 'YES', 4, 0)" + 
			"    from dba_sys_privs" + 
			"   where grantee not in ('SYS', 'SYSCAT', 'SYSGIS')" +
			"   union all " + 
			" select granted_role, " + 
			"        grantee, " + 
			"        decode(admin_option, 'YES', 4, 0)" +
			"    from dba_role_privs" +
			"   where grantee not in ('SYS', 'SYSCAT', 'SYSGIS')" + 
			"   order by grantee, priv ";
	
	protected String getSqlRoleSysPrivs() {
		return sqlRoleSysPrivs;
	}
	
	
	/**
	 * Both branches take the same user, so that user must be bound twice, at positions 1 and 2.
	 * Unlike sqlRoleSysPrivs, the grantee is returned double-quoted here.
	 */
	private static final String sqlUserRoleSysPrivs = 
			" select privilege priv, " +
				"        '\"'||username||'\"', " + 
				"        decode(admin_option, 'YES', 4, 0)" +
				"    from user_sys_privs" + 
				"   where username = ? " + 
				" union all " + 
				" select granted_role, " + 
				"        '\"'||grantee||'\"', " + 
			"        decode(admin_option, 'YES', 4, 0)" +
			"    from user_role_privs" +
			"   where grantee = ? " + 
			"  order by priv ";

	protected String getSqlUserRoleSysPrivs() {
		return sqlUserRoleSysPrivs;
	}
	
	
	// The three object privilege fragments are joined around the list of grantees.
	private static final String sqlObjPrivs01 = 
			" select privilege, " +
				"        '\"'||owner||'\"' as ownername, " +
				"        '\"'||table_name||'\"' as tablename, " +
				"        decode(grantable, 'YES', 1, 0), " + 
			  "        '\"'||grantee||'\"'" +
		  "    from all_tbl_privs" + 
		  "   where grantee in ( ";
	
	/**
	 * This is the first of three fragments. The text is 01, then a grantee list, then 02, then the
	 * same list again, then 03. The list must hold at least one item, because an empty IN ( ) is
	 * not valid SQL.
	 */
	protected String getSqlUserObjPrivs01() {
		return sqlObjPrivs01;
	}
	
	
	/**
	 * Starts by closing the first IN list. DISTINCT collapses the one-row-per-column grants of
	 * all_col_privs into a single row per privilege, table and grantee, because column_name is not
	 * selected.
	 */
	private static final String sqlObjPrivs02 =  "        ) " +
			"  union all " + 
			" select distinct privilege," +
			"        '\"'||owner||'\"'," + 
			"        '\"'||table_name||'\"'," +
			"        decode(grantable, 'YES', 1, 0)," + 
			"        '\"'||grantee||'\"'" +
		  "   from all_col_privs" + 
		  "  where grantee in ( "; 
	
	protected String getSqlUserObjPrivs02() {
		return sqlObjPrivs02;
	}

	
	/**
	 * This closes the second IN list. ownername and tablename are aliases that exist only in the
	 * first branch, and the UNION takes its column names from that branch. The grantee comes last,
	 * in the order the column privilege rows are read in.
	 */
	private static final String sqlObjPrivs03 =  "       ) " +
		" order by privilege," +
        "           ownername," +
        "           tablename," +
        "           5 ";
	
	/**
	 * The final 5 in the ORDER BY is a column position, so changing the select list order in
	 * sqlObjPrivs01 changes which column is sorted on.
	 */
	protected String getSqlUserObjPrivs03() {
		return sqlObjPrivs03;
	}
	
	
	/**
	 * Takes four binds: owner, table, owner, table, one pair for each branch. GRANTABLE YES
	 * becomes 1, otherwise 0. DISTINCT applies only to the column-privilege branch.
	 */
	private static final String sqlTableObjPrivs = 
			" select privilege, " +
				"        '\"'||owner||'\"', " + 
				"        '\"'||table_name||'\"', " +
				"        decode(grantable, 'YES', 1, 0), " + 
			  "        '\"'||grantee||'\"'" +
		  "    from all_tbl_privs" + 
		  "   where owner = ? " +
		  "    and table_name = ? " +
		  "  union all " + 
		  " select distinct privilege, " +
		  "        '\"'||owner||'\"', " + 
		  "        '\"'||table_name||'\"', " +
		  "        decode(grantable, 'YES', 1, 0), " + 
		  "        '\"'||grantee||'\"'" +
	    "    from all_col_privs" + 
	    "   where owner = ? " +
	    "    and table_name = ? " + 
	    "  order by privilege ";
	
	protected String getSqlTableObjPrivs() {
		return sqlTableObjPrivs;
	}
	
	
	/**
	 * Same shape and bind order as sqlTableObjPrivs, but reads the dba_ views, so grants the
	 * current user cannot see through the all_ views are included.
	 */
	private static final String sqlTableObjPrivs_DBA = 
			" select privilege, " +
				"        '\"'||owner||'\"', " + 
				"        '\"'||table_name||'\"', " +
				"        decode(grantable, 'YES', 1, 0), " + 
			  "        '\"'||grantee||'\"'" +
		  "    from dba_tbl_privs" + 
		  "   where owner = ? " +
		  "    and table_name = ? " +
		  "  union all " + 
		  " select distinct privilege, " +
		  "        '\"'||owner||'\"', " + 
		  "        '\"'||table_name||'\"', " +
		  "        decode(grantable, 'YES', 1, 0), " + 
		  "        '\"'||grantee||'\"'" +
	    "    from dba_col_privs" + 
	    "   where owner = ? " +
	    "    and table_name = ? " + 
	    "  order by privilege ";
	
	protected String getSqlTableObjPrivsDBA() {
		return sqlTableObjPrivs_DBA;
	}
	
	/**
	 * Has no WHERE clause, so it returns every visible column grant unless the caller appends
	 * conditions.
	 */
	private static final String sqlObjPrivCol = 
			" select '\"'||column_name||'\"', " +
				"        '\"'||table_name||'\"', " + 
				"        '\"'||owner||'\"', " +
				"        privilege, " +
				"        '\"'||grantee||'\"'" +
		"    from all_col_privs ";
	
	protected String getSqlObjPrivCols() {
		return sqlObjPrivCol;
	}
	
	
	/**
	 * The dba_col_privs counterpart of sqlObjPrivCol, with the same five columns and no WHERE
	 * clause.
	 */
	private static final String sqlObjPrivCol_DBA = 
			" select '\"'||column_name||'\"', " +
				"        '\"'||table_name||'\"', " + 
				"        '\"'||owner||'\"', " +
				"        privilege, " +
				"        '\"'||grantee||'\"'" +
		"    from dba_col_privs ";
	
	protected String getSqlObjPrivColsDBA() {
		return sqlObjPrivCol_DBA;
	}
	
	
	/**
	 * Has no owner bind and no placeholder, so the text after the last condition is the only place
	 * to narrow it. The (+) outer join keeps non-partitioned indexes, and their
	 * def_tablespace_name is null. Only the listed index types with referential 'NO' are returned.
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
			  "        b.def_tablespace_name " +
		  "   from all_indexes a, all_part_indexes b " + 
		  " where (a.index_type in ('NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " +
		  "    and a.referential = 'NO' " + 
		  "    and a.owner = b.owner (+) " +
		  "    and a.index_name = b.index_name (+)";
	
	public String getSqlIndexes() {
		return sqlIndexes;
	}
	
	
	/**
	 * Binds the owner. {0} comes before the join conditions, so it must be empty or begin with
	 * AND. Rows are ordered by index and then by partition_no, so each index's partitions arrive
	 * together.
	 */
	private static final String sqlNormalIndexPartitions =
	"select '\"'||b.index_name||'\"' index_name, \n" + 
  "      '\"'||a.table_name||'\"' table_name, \n" +	
		"        a.locality, \n" +
		"        a.partitioning_type, \n" + 
		"        a.partition_count, \n" + 
		"        a.def_tablespace_name, \n" + 
		"        b.partition_name, \n" +
		"        b.tablespace_name, \n" +
		"        b.bound \n" + 
		"        from all_part_indexes a, \n" + 
    "              all_idx_partitions b \n" +   
    "         where a.owner = ? \n" +
    "         {0}" + 
		"         and b.owner = a.owner \n" +
		"         and b.index_name = a.index_name \n" + 
		"         order by a.index_name, b.partition_no";
	
	public String getSqlNormalIndexPartitions() {
		return sqlNormalIndexPartitions;
	}
	
	/**
	 * Begins with AND, which fits the {0} slot of sqlNormalIndexPartitions. Its own {0} must
	 * become a complete comparison on a.table_name, for example = ?, before use.
	 */
	private static final String sqlNormalIndexPartitionsCondition =
	" and a.table_name {0} ";
	
	public String getSqlNormalIndexPartitionsCondition() {
		return sqlNormalIndexPartitionsCondition;
	}
	
	/**
	 * Binds the owner and then the index name, and returns the partition key columns in
	 * column_position order.
	 */
	private static final String sqlNormalIndexPartitionColumns =
	"select \n" + 
		"      '\"'||column_name||'\"' \n" + 
		"      from all_part_key_columns \n" +
		"      where owner = ? and name = ? \n" +
		"      order by column_position";
	
	public String getSqlNormalIndexPartitionColumns() {
		return sqlNormalIndexPartitionColumns;
	}
	
	/**
	 * Applies the same index-type and referential filters as sqlIndexes, but for one bound owner.
	 * Columns come grouped by index in column_position order, with the DESCEND flag for each.
	 */
	private static final String sqlIndColUser =
			" select '\"'||b.column_name||'\"', " +
				"        b.descend, " + 
				"        '\"'||b.index_name||'\"'" + 
				"    from all_indexes a, all_idx_columns b" +
				"  where a.owner = ? " + 
				"    and (a.index_type in ('NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV' ))" +
				"    and a.referential = 'NO' " + 
				"    and b.index_owner = a.owner " + 
				"    and b.index_name = a.index_name "  +
        " order by a.index_name , b.column_position";
	
	public String getSqlIndColUser() {
		return sqlIndColUser;
	}
	
	
	/**
	 * Binds the index owner. It has no filter on index type and no ORDER BY.
	 */
	private static final String sqlIndColTable = 
			" select '\"'||column_name||'\"', " +
				"        descend, " + 
				"        '\"'||index_name||'\"'" + 
		  "    from all_idx_columns" +
		  "   where index_owner = ? ";
	
	public String getSqlIndColTable() {
		return sqlIndColTable;
	}
	
	
	/**
	 * Binds the owner. {0} sits before the con_type filter, so it must be empty or begin with AND.
	 * Referential constraints are left out here and read through sqlRefConstraints. A GENERATED
	 * value of 'USER NAME' becomes manualFlag Y, and any other value becomes N.
	 */
	private static final String sqlConstraints = 
	  	" select '\"'||constraint_name||'\"', " +
				"        '\"'||table_name||'\"', " + 
				"        con_type, " + 
				"        status, " +
			  "        '\"'||owner||'\"', " +
			  "        search_condition, " +
			  "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
			  "        delete_rule" +
		"    from all_constraints " +  
		  "    where owner = ? " +
		  "{0} " + 
		  "     and con_type != 'REFERENTIAL' " +
		  "     order by constraint_name ";
	
	public String getSqlConstraint() {
		return sqlConstraints;
	}

	
	/**
	 * Has the same columns as sqlConstraints but no WHERE clause at all. The constraint_name alias
	 * lets appended conditions or ORDER BY text refer to the quoted name.
	 */
	private static final String sqlRefConstraints = 
	  	" select '\"'||constraint_name||'\"' constraint_name, " +
				"        '\"'||table_name||'\"', " + 
				"        con_type, " + 
				"        status, " +
			  "        '\"'||owner||'\"', " +
			  "        search_condition, " +
			  "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
			  "        delete_rule" +
		"    from all_constraints";
	
	public String getSqlRefConstraint() {
		return sqlRefConstraints;
	}
	
	
	/**
	 * The key joins owner and name, so HR and PK_EMP give "HR"."PK_EMP". The text ends with a
	 * condition and has no owner bind, so further AND clauses can be appended.
	 */
	private static final String sqlConstCols = 
			" select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " +
				"        '\"'||a.column_name||'\"'" + 
		"    from all_cons_columns a, all_constraints b" + 
		"   where b.owner = a.owner " + 
		"    and b.constraint_name = a.constraint_name " +
		"    and b.con_type in ('NOT NULL','CHECK','UNIQUE','PRIMARY KEY','REFERENTIAL') ";

	public String getSqlConstCols() {
		return sqlConstCols;
	}
	
	
	/**
	 * b is the constraint that a referential constraint a points to. The seq column names a, which
	 * ties each referenced constraint back to the foreign key that uses it.
	 */
	private static final String sqlRefConst = 
			" select '\"'||b.constraint_name||'\"'," +
			"        '\"'||b.table_name||'\"'," +
			"        b.con_type," +
			"        b.status," +
			"        b.search_condition," +
			"        '\"'||b.owner||'\"'," +
			"        '\"'||a.owner||'\".\"'||a.constraint_name||'\"' seq" +
			"   from all_constraints a," +
			"        all_constraints b" +
			"  where a.con_type = 'REFERENTIAL'" +   
			"    and b.owner    = a.r_owner" +   
			"    and b.constraint_name = a.r_constraint_name ";

	public String getSqlRefConst() {
		return sqlRefConst;
	}
	
	
	/**
	 * The key joins four quoted parts: referencing owner, referencing constraint, referenced
	 * owner, referenced constraint. For example, HR, FK_D, HR and PK_D give
	 * "HR"."FK_D"."HR"."PK_D". The columns come from the referenced constraint b.
	 */
	private static final String sqlRefConstCols = 
			" select '\"'||a.owner||'\".\"'||a.constraint_name||'\".\"'||b.owner||'\".\"'||b.constraint_name||'\"' seq, " +
				"        '\"'||c.column_name||'\"'" + 
		  "    from all_constraints a, " + 
		  "        all_constraints b, " + 
		  "        all_cons_columns c" + 
		  "   where a.con_type = 'REFERENTIAL' " + 
		  "    and b.owner    = a.r_owner " +  
		  "    and b.constraint_name = a.r_constraint_name " +  
		  "    and c.owner = b.owner " +
		  "    and c.constraint_name = b.constraint_name ";
	
	public String getSqlRefConstCol() {
		return sqlRefConstCols;
	}

	
	// The three PSM fragments are joined around the owner lists.
	private static final String sqlPSM01 = 
			" select b.type, b.name, '\"'||b.owner||'\"', b.text" +
				"    from (select owner, name, type, max(lev) lev" + 
				"            from (select owner, name, type, level lev" + 
				"                    from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner" + 
				"                            from all_dependencies" + 
				"                           where owner in ( ";
	
	/**
	 * As with the object privilege fragments, the owner list goes in twice: after 01 and again
	 * after 02, before 03. With no START WITH, every dependency row begins its own CONNECT BY
	 * walk, so max(lev) keeps the longest chain that reaches each object.
	 */
	public String getSqlPSM01() {
		return sqlPSM01;
	}
	
	/**
	 * Closes the first owner list and keeps dependency rows of the five code types. CONNECT BY
	 * then follows rows whose parent_obj columns match the previous row's owner, name and type.
	 */
	private static final String sqlPSM02 =
	      "                                ) " + 
				"                            and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER')) " +
	      "             connect by prior name = parent_obj_name " + 
	      "                    and prior type = parent_obj_type " + 
	      "                    and prior owner = parent_obj_owner) " + 
	      "         group by owner, name, type) a, " + 
	      "        (select * " + 
	      "           from all_source " + 
	      "          where owner in ( ";
	
	public String getSqlPSM02() {
		return sqlPSM02;
	}

	/**
	 * The outer join keeps source rows that have no dependency rows, and these are counted as
	 * level 1. Within the same level, packages come before bodies, then functions, procedures, and
	 * triggers; each object's source lines come in line order.
	 */
	private static final String sqlPSM03 =
	  "  )) b " + 
		"  where b.owner = a.owner(+) " + 
		"    and b.name  = a.name(+) " + 
		"    and b.type  = a.type(+) " + 
		"  order by nvl(lev, 1), " + 
		"           decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6), " + 
		"           b.owner, name, b.line ";
	
	/**
	 * In the sort, types outside the five listed ones get 6 from the decode and so come last
	 * within a level.
	 */
	public String getSqlPSM03() {
		return sqlPSM03;
	}
	
	/**
	 * Ends at its FROM clause with no join condition, so the two views are related only by the
	 * WHERE text appended to it.
	 */
	private static final String sqlOwnConstColumns = 
			" select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " +
				"        '\"'||a.column_name||'\"'" + 
		  "    from all_cons_columns a, all_constraints b "; 
	
	public String getSqlOwnConstCol() {
		return sqlOwnConstColumns;
	}
	
	/**
	 * Same as sqlObjPrivs01 but reads dba_tbl_privs. It must be joined with the two other _DBA
	 * fragments so that the aliases used in their ORDER BY exist.
	 */
	private final static String sqlObjPrivs01_DBA = 
			" select privilege, " +
				"        '\"'||owner||'\"' as ownername, " +
				"        '\"'||table_name||'\"' as tablename, " +
				"        decode(grantable, 'YES', 1, 0), " + 
			  "        '\"'||grantee||'\"'" +
		  "    from dba_tbl_privs" + 
		  "   where grantee in ( ";
	
	protected String getSqlUserObjPrivs01DBA() {
		return sqlObjPrivs01_DBA; 
	}
	
	/**
	 * Closes the first grantee list and opens the second, over dba_col_privs, with DISTINCT
	 * collapsing the per-column rows.
	 */
	private final static String sqlObjPrivs02_DBA =  "        ) " +
			"  union all " + 
			" select distinct privilege," +
			"        '\"'||owner||'\"'," + 
			"        '\"'||table_name||'\"'," +
			"        decode(grantable, 'YES', 1, 0)," + 
			"        '\"'||grantee||'\"'" +
		  "   from dba_col_privs" + 
		  "  where grantee in ( "; 
	
	protected String getSqlUserObjPrivs02DBA() {
		return sqlObjPrivs02_DBA; 
	}
	
	/**
	 * Same ordering as sqlObjPrivs03, including the positional 5 for the grantee.
	 */
	private final static String sqlObjPrivs03_DBA =  "       ) " +
			" order by privilege," +
	        "           ownername," +
	        "           tablename," +
	        "           5 ";
		
	protected String getSqlUserObjPrivs03DBA() {
		return sqlObjPrivs03_DBA; 
	}
	
	/**
	 * Returns one row per external table of the bound owner, paired with its default directory's
	 * name and path. A directory shared by several tables therefore appears once per table.
	 */
	private static final String sqlDirectories = 
			" select b.table_name, " +
				"\t\t\t a.name, " + 
				"\t\t\t a.path " + 
				"\tfrom all_directories a, " + 
				"\t\t\t all_external_tables b"+
				" where b.owner = ? "+ 
				"\t and a.name = b.default_directory_name "+
		"  order by a.name ";
	
	public String getSqlDirectory() {
		return sqlDirectories;
	}
	
	/**
	 * Binds the owner. A table with several locations in its default directory yields one row per
	 * location. Locations stored under other directories are dropped by the last condition.
	 */
	private static final String sqlExternalTableInfo =
			" select a.table_name," +
				"\t\t\t a.default_directory_name, " + 
				"\t\t\t a.access_parameters, " + 
				"\t\t\t b.location " + 
				"\tfrom all_external_tables a," + 
				"           all_external_locations b" +
				"  where a.owner = ? and a.owner = b.owner " +
				"         and a.table_name = b.table_name " + 
				"\t and a.default_directory_name = b.directory_name ";
	
	public String getSqlExternalTableInfo() {
		return sqlExternalTableInfo;
	}
	
	/**
	 * Binds the owner and then the table name, and returns the same fields as sqlExternalTableInfo
	 * without the table name.
	 */
	private static final String sqlExternalTableInfoForTable = 
		" select " + 
		"          a.default_directory_name, " +
		"             a.access_parameters, " + 
		"          b.location" +
		"    from all_external_tables a, " + 
		"          all_external_locations b" +
		"  where a.owner = ? and a.owner = b.owner " + 
		"          and a.table_name =? and a.table_name = b.table_name " +
		"  and a.default_directory_name = b.directory_name ";

	public String getSqlExternalTableInfoForTable() {
		return sqlExternalTableInfoForTable;
	}

	
	/**
	 * Binds the owner and reads dba_db_links, whereas sqlUserDBLinks reads all_db_links with the
	 * same columns.
	 */
	private static final String sqlDBLinks = " select owner, " + 
	                                         "\t\t\t db_link, " + 
	                                         "\t\t\t username, " + 
	                                         "\t\t\t host " +
	                                         "\tfrom dba_db_links " + 
	                                         " where owner = ? ";
	public String getSqlDBLinks() {
		return sqlDBLinks;
	}
	
	private static final String sqlUserDBLinks = " select owner, " + 
            "\t\t\t db_link, " + 
            "\t\t\t username, " + 
            "\t\t\t host " +
            "\tfrom all_db_links " + 
            " where owner = ? ";
	public String getSqlUserDBLinks() {
		return sqlUserDBLinks;
	}
	
	/**
	 * Returns null rather than query text, as do the other getters below that have no SQL
	 * constant.
	 */
	public String getSqlMaterializedViews() {
		return null;
	}
	
	public String getSqlMaterializedViewsDBA() {
		return null;
	}

	public String getSqlMaterializedViewColumns() {
		return null;
	}
	
	public String getSqlMaterializedViewLogs() {
		return null;
	}
	
	public String getSqlTablesExceptMV() {
		return null;
	}
	
	public String getSqlMaterializedViewLogColumns() {
		return null;
	}
	
	protected String getSqlTableColumnsExceptMV() {
		return null;
	}
	
	public String getSqlIndexesExceptCon() {
		return null;
	}
	
	public String getSqlIndColUserExceptCon() {
		return null;
	}
	
	public String getTableLobColProp() {
		return null;
	}
	
	public String getTableLobColpropExceptXMLType() {
		return null;
	}
	
	public String getSqlRenameIndexes() {
		return null;
	}
	
	public String getSqlContextIndexes() {
		return null;
	}
	
	public String getSqlTablesExceptMVDBA() {
		return null;
	}
	
	/**
	 * Binds the user name. The link rows are tied to the user through owner_id = user_id.
	 */
	private static final String sqlDBLinksDBA =
	" select U.username," +
	"  D.link_name," +
	"  D.user_name," +
	"  D.db_name, D.password " +
	" from sys._dd_dblink D," +
	"  dba_users U " +
	" where U.username = ? and D.owner_id = U.user_id";

	public String getSqlDBLinksDBA() {
		return sqlDBLinksDBA;
	}	
	
	
	public String getSqlFlashbackTime() {
		return null;
	}
	
	public String getSqlIOTPhysAttr() {
		return null;
	}
	
	public String getSqlIOTPhysAttrCondition() {
		return null;
	}
	
	public String getSqlIOTIncludingColumn() {
		return null;
	}
	
	public String getSqlIOTIncludingColumnCondition() {
		return null;
	}
	
	public String getSqlIOTPrimaryKey() {
		return null;
	}
	
	public String getSqlIOTPrimaryKeyCondition() {
		return null;
	}
	
  public String getSqlConstraintCondition() {
  	return null;
	}
  
  public String getSqlMaterializedViewIndexes() {
  	return null;
	}
  
  public String getSqlMViewIndColUser() {
  	return null;
	}
  
  public String getSqlCheckCharLengthColumn() {
    return null;
  }
  
  public String getSqlTableColumnsWithCharLength() {
    return null;
  }
  
  public String getSqlTableColumnsExceptMVWithCharLength() {
    return null;
  }
  
  public String getSqlTableColumnTableWithCharLength() {
    return null;
  }
  
  public String getSqlMaterializedViewColumnsWithCharLength() {
  	return null;
  }
  
  public String getSqlViewColumnsWithCharLength() {
  	return null;
  }
  
  public String getSqlCheckIntervalColumn() {
  	return null;
  }
  
  public String getSqlTablePartitionsWithInteval() {
  	return null;
  }
  
  public String getSqlTablePartitionTableWithInterval() {
  	return null;
  }

  /**
   * Returns null like the other empty getters above, so this class supplies no query for this
   * lookup.
   */
  public String getSqlTypes() {
    return null;
  }

}
