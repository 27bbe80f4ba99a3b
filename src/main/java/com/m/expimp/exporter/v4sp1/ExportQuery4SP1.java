/*
 * Holds the catalog queries used to export a schema's structure: tablespaces, tables and their
 * columns, materialized views and their logs, constraints, indexes, PL/SQL source, object
 * privileges and the current server time. Each query is a static final string that a getter
 * returns unchanged, so no text is built or run here. Several queries carry {0}, {1} or {2} slots
 * that callers must replace before execution, plus '?' binds filled in order. The PL/SQL source
 * and privilege queries come in fragments, which the caller joins around owner or grantee lists in
 * a fixed order. Object names come back wrapped in double quotes.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.exporter.v4.ExportQuery4;

/**
 * Extends ExportQuery4 with queries that also read tablespace and column encryption, table degree
 * and row movement. Every getter returns a shared constant, so instances hold no state of their
 * own.
 */
public class ExportQuery4SP1 extends ExportQuery4 
{
	// Includes tablespace encryption information.
	private static final String sqlTablespace = " select '\"'||tablespace_name||'\"', " + 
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
	
	// Includes the DOP and ROW_MOVEMENT columns of the table.
	/** SQL structure tables : user, table(0:enable), comment */
	private static final String sqlTables = " select '\"'||a.table_name||'\"', " +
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
												"        a.degree as DOP, " +
												"       a.row_movement ROW_MOVEMENT " +
												"   from ALL_TABLES a " +
												"        LEFT OUTER JOIN " +
												"        ALL_PART_TABLES c ON " +
												"        a.owner = c.owner " +
												"        and a.table_name = c.table_name, " +
												"        ALL_TAB_COMMENTS b " +
												" where a.owner = ? " +
												" and b.owner = a.owner " +
												" {0} {1} " +
												" and b.table_name = a.table_name " +
												" and b.table_type = 'TABLE' ";
	
	
	// Includes encrypted column information.
	/** SQL structure table columns : user, table(0:like), table(1:=)   */
	private static final String sqlTableColumns = " select '\"'||c.table_name||'\"', " +
													"        '\"'||c.column_name||'\"', " +
													"        c.data_type, " +
													"        c.data_default, " +
													"        c.data_length, " +
													"        c.data_precision, " +
													"        c.data_scale, " +
													"        c.nullable, " +
													"        e.encryption_alg, " +
													"        e.salt, " +
													"        c.char_used {0} " +
													"  from all_tab_columns c, " +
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
	
	/** SQL structure table columns : table except mview */
	private static final String sqlTableColumnsExceptMV = " select '\"'||c.table_name||'\"', " +
															"        '\"'||c.column_name||'\"', " +
															"        c.data_type, " +
															"        c.data_default, " +
															"        c.data_length, " +
															"        c.data_precision, " +
															"        c.data_scale, " +
															"        c.nullable, " +
															"        e.encryption_alg, " +
															"        e.salt, " +
															"        c.char_used {0} " +
															"  from all_tab_columns c, " +
															"        all_tables t, " +
															"        all_encrypted_columns e " +
															"  where t.owner = ? " +
															"    and NOT EXISTS "
																+ " ( "
																+ "					select 1 "
																+ "					from all_mview_logs "
																+ "					where log_owner = t.owner"
																+ "					and c.table_name = log_table )"
															+ "     and NOT EXISTS ( "
																+ "					select 1 "
																+ "					from all_mviews "
																+ "					where owner = t.owner "
																+ "					and build_mode <> 'PREBUILT' "
																+ "					and c.table_name = mview_name ) "
															+ "    and c.owner = t.owner " +
															"    and c.owner = e.owner (+) " +
															"    {1} {2} " +
															"    and c.table_name = t.table_name " +
															"    and c.table_name = e.table_name (+) " +
															"    and c.column_name = e.column_name (+) " +
															"  order by c.table_name, c.column_id ";
	
	/** SQL structure table columns : table */
	private static final String sqlTableColumnTable = " select '\"'||c.table_name||'\"', " +
														"        '\"'||c.column_name||'\"', " +
														"        c.data_type, " +
														"        c.data_default, " +
														"        c.data_length, " +
														"        c.data_precision, " +
														"        c.data_scale, " +
														"        c.nullable, " +
														"        e.encryption_alg, " +
														"        e.salt, " +
														"        c.char_used {0} " +
														"  from all_tab_columns c, " +
														"        all_encrypted_columns e " +
														"  where c.owner = ? " +
														"    and c.owner = e.owner (+) " +
														"   and c.table_name = e.table_name (+) " +
														"    and c.table_name = ? " +
														"    and c.column_name = e.column_name (+) " +
														"  order by c.column_id ";
	
	/** SQL structure suppletion (materialized view) : user, mview(0:like), comment */
	private static final String sqlMaterializedViews = " select '\"'||a.mview_name||'\"', " +
														"        a.build_mode, " +
														"        a.refresh_method, " +
														"        a.refresh_mode, " +
														"        a.rewrite_enabled, " +
														"        a.query, " +
														"        a.interval, " +
														"        a.reduced_precision, " +
														"		 b.comments " +
														"   from all_mviews a , " +
														"        all_mview_comments b " +
														" where a.owner = ? " +
														" and b.owner = a.owner " +
														" and b.mview_name = a.mview_name " +
														"  order by a.mview_name";
	
	/** SQL structure suppletion (materialized view column) : user, mview(0:like), */
	private static final String sqlMaterializedViewColumns = " select '\"'||c.table_name||'\"', " +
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

	/** SQL structure suppletion (materialized view log) */
	private static final String sqlMaterializedViewLogs = " select '\"'||c.master||'\"', " +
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

	/** SQL structure suppletion (materialized view log column) */
	private static final String sqlMaterializedViewLogColumns = " select '\"'||l.master||'\"', " +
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
																"     				'M_ROW$$'," +
																"     				'SNAPTIME$$'," +
																"     				'DMLTYPE$$'," +
																"     				'OLD_NEW$$'," +
																"     				'CHANGE_VECTOR$$'" +
																"     			)" +
																"     and NOT EXISTS ( " +
																"     			select 1" +
																"     				from all_cons_columns a," +
																"     					 all_constraints b" +
																"     				where b.owner = t.owner" +
																"     				  and b.owner = a.owner" +
																"     				  and b.constraint_name = a.constraint_name" +
																"     				  and a.table_name = l.master" +
																"     				  and b.con_type = 'PRIMARY KEY'" +
																" 					  and c.column_name = a.column_name " +
																"     				)" +
																"   order by c.table_name, c.column_id ";
	
	/** SQL table information, excluding materialized view logs and materialized views other than prebuilt ones */
	private static final String sqlTablesExceptMV = "SELECT '\"'||a.table_name||'\"' table_name, "
									+ "'\"'||a.tablespace_name||'\"', "
									+ "a.ini_trans, "
									+ "a.pct_free, "
									+ "a.logging, "
									+ "decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " 
									+ "b.comments, "
									+ "a.degree as DOP, "
									+ "a.row_movement ROW_MOVEMENT "
									+ "FROM ALL_TABLES a, "  
									+ "ALL_TAB_COMMENTS b "  
									+ "WHERE a.owner = ? " 
									+ "AND b.owner = a.owner "
									+ "{0} {1} "
									+ "AND b.table_name = a.table_name "
									+ "AND b.table_type = 'TABLE' "
									+ "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEW_LOGS c "
									+ "WHERE c.log_owner = a.owner "
									+ "AND a.table_name = c.log_table) "
									+ "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEWS c "
									+ "WHERE c.owner = a.owner "
									+ "AND a.table_name = c.mview_name) "
									+ "UNION ALL "
									+ "SELECT '\"'||a.table_name||'\"' table_name, "
									+ "'\"'||a.tablespace_name||'\"', "
									+ "a.ini_trans, "
									+ "a.pct_free, "
									+ "a.logging, "
									+ "decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " 
									+ "b.comments, "
									+ "a.degree as DOP, "
									+ "a.row_movement ROW_MOVEMENT " 
									+ " FROM ALL_TABLES a, "  
									+ "ALL_MVIEW_COMMENTS b, "
									+ "ALL_MVIEWS c "
									+ "WHERE a.owner = ? " 
									+ "AND b.owner = a.owner "
									+ "AND c.owner = a.owner "
									+ "AND b.mview_name = c.mview_name "
									+ "AND c.mview_name = a.table_name "
									+ "AND c.build_mode = 'PREBUILT'";

	/** SQL PSM trigger building */
	private static final String sqlPSM01 = " select b.type, b.name, '\"'||b.owner||'\"', b.text, "
									+ " (select wrapped"
									+ " from ("
									+ " select p.owner, p.object_name, s.type, p.wrapped"
									+ " from all_procedures p,"
									+ " all_source s" 
									+ " where p.owner in ({0}) "
									+ " and p.object_name=s.name" 
									+ " and s.type in ('PROCEDURE', 'FUNCTION', 'PACKAGE BODY')" 
									+ " group by p.owner, p.object_name, s.type, wrapped) as sub" 
									+ " where sub.owner = b.owner" 
									+ " and sub.object_name = b.name" 
									+ " and sub.type = b.type" 
									+ " ) as wrapped "
									+ "   from (select owner, name, type, max(lev) lev "
									+ "           from (select owner, name, type, level lev "
									+ "                   from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner "
									+ "                           from all_dependencies "
									+ "                          where owner in ( ";

	/**
	 * Middle PL/SQL source fragment. It closes the first owner list, which the caller writes right
	 * after getSqlPSM01(), and keeps only stored program types. The connect by then follows each
	 * object down to the rows whose parent is that object. There is no start with, so every row
	 * starts its own walk, and max(lev) keeps an object's deepest level. For example, if B's
	 * parent is A and C's parent is B, then C is reached from B's row at level 2, so lev(C)=2 and
	 * lev(B)=1. The fragment ends inside the all_source filter, so a second owner list must follow
	 * before getSqlPSM03().
	 */
	private static final String sqlPSM02 = 							"                                ) "
																+ "                            and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER')) "
																+ "             connect by prior name = parent_obj_name "
																+ "                     and prior type = parent_obj_type "
																+ "                     and prior owner = parent_obj_owner) " 
																+ "         group by owner, name, type) a, "
																+ "        (select * "
																+ "           from all_source "
																+ "          where owner in ( ";

	/**
	 * Last fragment of the PSM query. It closes the second owner list and the derived table b, so
	 * it must come after getSqlPSM02() plus that list. Triggers that appear as the log_trigger of
	 * a materialized view log are filtered out. Rows with no dependency entry get a null lev,
	 * which nvl turns into 1, so they sort with the top level. Within a level, packages come
	 * before bodies, then functions, procedures, triggers, and other types last. The "3" orders by
	 * the third selected column, the quoted owner, then by name, and each object's lines by line.
	 */
	private static final String sqlPSM03 = "  )) b "
									+ "  where NOT EXISTS ( "
																	+ " 						select 1 "
																	+ " 						from all_mview_logs c "
																	+ " 						where c.log_owner = a.owner "
																			+ "						and b.name = log_trigger ) "
									+ "    and b.owner = a.owner(+) "
									+ "    and b.name  = a.name(+) "
									+ "    and b.type  = a.type(+) "
									+ "  order by nvl(lev, 1), "
									+ "           decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6), "
									+ "           3, name, b.line ";
	
	/**
	 * Binds a single owner. The {0} and {1} slots sit in the where clause after the owner filter.
	 * For a partitioned table, the CASE takes the default tablespace from the outer-joined
	 * ALL_PART_TABLES row. Any other table reports its own tablespace_name. PROPERTY maps a
	 * duration of TRANSACTION to 1, SESSION to 2 and anything else, null included, to 0. The
	 * columns come back in this order: name, tablespace, ini_trans, pct_free, logging, PROPERTY,
	 * comments, DOP, ROW_MOVEMENT.
	 */
	public String getSqlTables() 				{ return sqlTables; 						}
	/** SQL structure suppletion (constraint definition) : user, constraint(0:like), */	
	private static final String sqlConstraints = " select '\"'||constraint_name||'\"', " +
													"        '\"'||table_name||'\"', " +
													"        con_type, " +
													"        status, " +
													"        '\"'||owner||'\"', " +
													"        search_condition, " +
													"        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
													"        delete_rule " +
													"   from all_constraints " +
													"    where owner = ? " +
													"      {0} " +
													"      and con_type != 'REFERENTIAL' " +
													"     order by constraint_name ";

	/**
	 * Only PERMANENT tablespaces are read. The (+) outer join to the encrypted tablespace view
	 * keeps unencrypted tablespaces in the result, with null encryptedts and encryptionalg
	 * columns. No binds are needed.
	 */
	public String getSqlTablespace() 			{ return sqlTablespace;						}
	/** SQL structure suppletion (constraint definition column) : user, constraint or reference */	
	private static final String sqlOwnConstColumns = " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " +
													"        '\"'||a.column_name||'\"' " +
													"   from all_cons_columns a, " +
													"all_constraints b ";
	/** SQL structure suppletion (index) : user, constraint or table ref */	
	private static final String sqlIndexes = " select '\"'||a.table_name||'\"', " +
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
	 * Needs two binds in order: the table owner, then the owner whose non-prebuilt materialized
	 * views are excluded. Only the listed normal, function-based, R-tree and XML index types are
	 * returned. The outer join to all_part_indexes fills def_tablespace_name only for partitioned
	 * indexes and leaves it null otherwise. Logging comes back as LOGGING for YES and as NOLOGGING
	 * for every other value.
	 */
	public String getSqlIndexes()				{ return sqlIndexes;						}
	/** SQL suppletion (index column) : user, table under index */
	private static final String sqlIndColUser = " select '\"'||b.column_name||'\"', " +
													"        b.descend, " +
													"        '\"'||b.index_name||'\"', " +
													"		 c.column_expression " +
													"   from all_indexes a, " +
													"all_idx_columns b, " +
													"all_idx_expressions c " +
													" where a.table_owner = ? " +
													"    and (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " +
													"   and a.referential = 'NO' " +
													"    and b.index_owner = a.owner " +
													"    and b.index_name = a.index_name " +
													"	 and b.column_position = c.column_position(+)" +
													"	 and b.index_owner = c.index_owner(+)" +
													"	 and b.index_name = c.index_name(+) " +
													"	 and a.table_name NOT IN ( " +
													"	         select mview_name " +
													"	         from all_mviews " +
													"	         where owner = ? " +
													"	         and build_mode != 'PREBUILT' ) " +
													"  order by a.index_name , b.column_position";
	
	/** SQL suppletion (priv on object) : user, object(0:like) */
	private static final String sqlObjPrivs01 = " select privilege, " +
												"        '\"'||owner||'\"' as ownername, " +
												"        '\"'||table_name||'\"' as tablename, " +
												"        decode(grantable, 'YES', 1, 0), " +
												"        '\"'||grantee||'\"' " +
												"   from all_tbl_privs " +
												"  where grantee in ( ";
	
	/** SQL suppletion (priv on column) : user, object(0:like) */
	private static final String sqlObjPrivs02 = "        ) " +
												"  union all " +
												" select distinct privilege, " +
												"       '\"'||owner||'\"', " +
												"       '\"'||table_name||'\"', " +
												"       decode(grantable, 'YES', 1, 0), " +
												"       '\"'||grantee||'\"' " +
												"  from all_col_privs " +
												" where grantee in ( ";
	
	/**
	 * Last part of the non-DBA privilege query. The full text is getSqlUserObjPrivs01(), a grantee
	 * list, getSqlUserObjPrivs02(), a grantee list, then this part. It closes the second list. The
	 * order by uses the ownername and tablename aliases from the first union branch, and the fifth
	 * column, which is the quoted grantee.
	 */
	private static final String sqlObjPrivs03 = "       ) " +
												" order by privilege, " +
												"          ownername, " +
												"          tablename, " +
												"          5 ";
	
	/**
	 * Same row shape as sqlObjPrivs01 but read from dba_tbl_privs, so grants made by every owner
	 * are visible. The ownername and tablename aliases must stay, because sqlObjPrivs03_DBA sorts
	 * by them.
	 */
	private static final String sqlObjPrivs01_DBA = " select privilege, " +
													"        '\"'||owner||'\"' as ownername, " +
													"        '\"'||table_name||'\"' as tablename, " +
													"        decode(grantable, 'YES', 1, 0), " +
													"        '\"'||grantee||'\"' " +
													"   from dba_tbl_privs " +
													"  where grantee in ( ";
	
	/** SQL suppletion (priv on column) : user, object(0:like) */
	private static final String sqlObjPrivs02_DBA = "        ) " +
													"  union all " +
													" select distinct privilege, " +
													"       '\"'||owner||'\"', " +
													"       '\"'||table_name||'\"', " +
													"       decode(grantable, 'YES', 1, 0), " +
													"       '\"'||grantee||'\"' " +
													"  from dba_col_privs " +
													" where grantee in ( ";
	
	/**
	 * Closes the dba_col_privs grantee list and orders the rows by the aliases from the first
	 * branch, then by the grantee.
	 */
	private static final String sqlObjPrivs03_DBA = "       ) " +
												" order by privilege, " +
												"          ownername, " +
												"          tablename, " +
												"          5 ";
	
	// Constraints whose index name differs from the constraint name
	private static final String sqlRenameIndexes = " select '\"'||owner||'\"', "
			+ "        '\"'||constraint_name||'\"', " +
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
	

	/** SQL structure suppletion (domain index) : constraint or table ref */
	private static final String sqlContextIndexes = " select '\"'||a.table_name||'\"', " +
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
			"   from all_indexes a, " +
			"all_part_indexes b " +
			" where a.index_type = 'DOMAIN' " +
			"    and a.referential = 'NO' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"	 and a.owner = ? " +
			"	 and a.table_name NOT IN ( " +
			"	         select mview_name " +
			"	         from all_mviews " +
			"	         where owner = ? " +
			"	         and build_mode != 'PREBUILT' ) ";
	
	/**
	 * Returns one row from dual: the server's systimestamp as text, to the second, such as
	 * 2020-01-31 13:05:09. Fractional seconds and time zone are dropped by the format.
	 */
	private static final String sqlFlashbackTime = " select to_char(systimestamp, 'YYYY-MM-DD HH24:MI:SS') from dual";
	
	
	/** SQL information */
	public String getSqlTablesExceptMV() 	        { return sqlTablesExceptMV; 				}
	/**
	 * Covers every table of the bound owner. The (+) joins to all_encrypted_columns leave
	 * encryption_alg and salt null for unencrypted columns. {0} comes right after char_used, so
	 * whatever fills it is appended to the select list. {1} and {2} sit among the filters. Rows
	 * are sorted by table name, then by column_id.
	 */
	protected String getSqlTableColumns() 			{ return sqlTableColumns; 					}
	/**
	 * Binds the owner first and the bare table name second, since the name filter compares
	 * c.table_name directly. It returns the same columns as the all-tables query for one table,
	 * ordered by column_id. Only {0} is present, after char_used.
	 */
	protected String getSqlTableColumnTable() 		{ return sqlTableColumnTable; 				}
	/**
	 * Binds one owner and sorts by materialized view name. The comments view is joined without
	 * (+), so a view is listed only when a matching all_mview_comments row exists. The query text
	 * and interval come back raw, for the caller to use.
	 */
	public  String getSqlMaterializedViews()		{ return sqlMaterializedViews;				}
	/**
	 * Lists the columns of each materialized view of the bound owner, sorted by view name and then
	 * column_id. It has eight columns and, unlike the table column queries, no encryption or
	 * char_used data.
	 */
	public String getSqlMaterializedViewColumns()	{ return sqlMaterializedViewColumns;		}
	/**
	 * Same columns and slots as getSqlTableColumns(). The first NOT EXISTS drops columns of tables
	 * that serve as a materialized view log table. The second drops tables that are the container
	 * of a non-prebuilt materialized view, so prebuilt views still appear as ordinary tables.
	 */
	protected String getSqlTableColumnsExceptMV()	{ return sqlTableColumnsExceptMV;			}
	/**
	 * The join matches ALL_TABLES to the log table through log_table. So storage, PROPERTY and
	 * comments describe the log table, while the first column names the master table. The last
	 * five columns are the log options: rowids, primary_key, filter_columns, sequence and
	 * include_new_values.
	 */
	public String getSqlMaterializedViewLogs()		{ return sqlMaterializedViewLogs;			}
	/**
	 * Returns log table columns under the master table's name, skipping the five listed system
	 * columns. It also skips any column that belongs to a PRIMARY KEY constraint of the master, so
	 * only the other recorded columns remain. Binds one owner, sorted by log table and column_id.
	 */
	public String getSqlMaterializedViewLogColumns(){ return sqlMaterializedViewLogColumns;		}
	/**
	 * Binds the owner, and {0} is an extra filter slot. REFERENTIAL constraints are left out.
	 * manualFlag is Y when generated equals 'USER NAME' and N otherwise. The fifth column is the
	 * quoted owner, and rows are sorted by constraint name.
	 */
	public String getSqlConstraint()				{ return sqlConstraints;					}
	/**
	 * Has no where clause and no join between its two views, so the caller must append the join
	 * and filter conditions. As written, it would pair every column with every constraint. The
	 * first column is the owner and constraint name, each quoted and joined by a dot, as in
	 * "OWNER"."NAME".
	 */
	public String getSqlOwnConstCol()				{ return sqlOwnConstColumns;				}
	/**
	 * Binds the table owner, then the owner whose non-prebuilt materialized views are excluded.
	 * The three-way (+) join on owner, index name and position fills column_expression only for
	 * positions that have an expression, and leaves it null for plain columns. Rows are sorted by
	 * index name, then column_position.
	 */
	public String getSqlIndColUser() 				{ return sqlIndColUser;						}
	/**
	 * Opens the non-DBA privilege query. It leaves the grantee list open, and that list must be
	 * followed by getSqlUserObjPrivs02().
	 */
	protected String getSqlUserObjPrivs01() 		{ return sqlObjPrivs01;						}
	/**
	 * Closes the first grantee list and opens the column privilege branch. distinct is needed here
	 * because column_name is not selected. For example, SELECT granted on two columns of one table
	 * to one grantee collapses to a single row. union all keeps a table grant and a column grant
	 * of the same privilege as two rows.
	 */
	protected String getSqlUserObjPrivs02() 		{ return sqlObjPrivs02;						}
	/**
	 * Returns the closing piece. It must be the last piece appended, after the second grantee
	 * list.
	 */
	protected String getSqlUserObjPrivs03() 		{ return sqlObjPrivs03;						}
	/**
	 * DBA variant of the opening fragment. It is assembled the same way as the non-DBA pieces, but
	 * reads dba_tbl_privs.
	 */
	protected String getSqlUserObjPrivs01DBA() 		{ return sqlObjPrivs01_DBA;						}
	/**
	 * DBA variant of the middle fragment. It reads dba_col_privs, with the same distinct collapse
	 * of per-column rows.
	 */
	protected String getSqlUserObjPrivs02DBA() 		{ return sqlObjPrivs02_DBA;						}
	/**
	 * Closing fragment for the DBA variant. It pairs only with the two fragments above.
	 */
	protected String getSqlUserObjPrivs03DBA() 		{ return sqlObjPrivs03_DBA;						}
	/**
	 * Needs two binds in order: the constraint owner, then the owner whose non-prebuilt
	 * materialized views are excluded. A row appears only when a non-referential constraint's
	 * index name differs from the constraint name. Rows are sorted by owner and constraint name.
	 */
	public String getSqlRenameIndexes() 			{ return sqlRenameIndexes;					}
	
	/** Domain indexes */
	public String getSqlContextIndexes() 			{ return sqlContextIndexes; 				}
	
	
	/**
	 * First PL/SQL source fragment. Its {0} sits inside the wrapped subquery's owner filter and
	 * must be filled with the same owner list. The full text is this fragment, an owner list,
	 * getSqlPSM02(), an owner list, then getSqlPSM03(). The group by makes the scalar subquery
	 * return a single wrapped value per owner, name and type. Two differing wrapped values for the
	 * same key would give two rows.
	 */
	public String getSqlPSM01()						{ return sqlPSM01; 							}
	/**
	 * Returns the middle fragment. It goes between the two owner lists.
	 */
	public String getSqlPSM02()						{ return sqlPSM02; 							}
	/**
	 * Returns the closing fragment. It must end the assembled PL/SQL source query.
	 */
	public String getSqlPSM03()						{ return sqlPSM03; 							}
	/**
	 * Returns the timestamp query. Its single column holds text, not a date, so callers get it
	 * back as a string.
	 */
	public String getSqlFlashbackTime()				{ return sqlFlashbackTime;					}

}
