/*
 * Holds the Oracle data-dictionary SQL that the exporter runs, extending the ExportQuery5SP1 query
 * set. Each getter returns a fixed static string: stored PL/SQL and object type source ordered by
 * dependency depth, partition layouts, constraints, indexes, index columns and LOB column storage.
 * Some texts still contain %s or {n} markers that must be replaced before execution. The interval
 * check can be run first to choose between the partition queries with and without the INTERVAL
 * column.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.exporter.v5sp1.ExportQuery5SP1;

public class ExportQuery6 extends ExportQuery5SP1 {

    /**
     * Returns stored code one source line per row, with the owner wrapped in double quotes.
     * CONNECT BY gives each object its depth, and max(lev) keeps the deepest one, so if A is the
     * parent of B and B of C, C gets 3 and is emitted after A (1) and B (2). Triggers named as
     * materialized view log triggers are dropped.
     */
    private static final String sqlPSM01=
        " select b.type, b.name, '\"'||b.owner||'\"', b.text, "
            + " b.line "
            + "   from (select owner, name, type, max(lev) lev "
            + "           from (select owner, name, type, level lev "
            + "                   from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner "
            + "                           from all_dependencies "
            + "                          where owner in ( %s "
            + "                               ) "
            + "                            and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER', 'TYPE BODY')) "
            + "             connect by prior name = parent_obj_name "
            + "                    and prior type = parent_obj_type "
            + "                    and prior owner = parent_obj_owner) "
            + "         group by owner, name, type) a, "
            + "        (select * "
            + "           from all_source "
            + "          where owner in ( %s "
            + " ) and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER', 'TYPE BODY')) b "
            + "  where NOT EXISTS ( "
            + "                         select 1 "
            + "                     from all_mview_logs c "
            + "                         where c.log_owner = a.owner "
            + "                     and b.name = log_trigger ) "
            + "    and b.owner = a.owner(+) "
            + "    and b.name  = a.name(+) "
            + "    and b.type  = a.type(+) "
            + "  order by nvl(lev, 1), "
            + "           decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 'TYPE BODY', 6, 7), "
            + "           b.owner, name, line ";
    /**
     * Both %s slots must receive the same owner list, so that the depth rows and the source rows
     * cover the same schemas for the outer join.
     */
    public String getSqlPSM01(){
        return sqlPSM01;
    }
    
    // verifica se la colonna INTERVAL esiste in ALL_PART_TABLES
    // un esempio di interval è il seguente "NUMTODSINTERVAL(1, 'DAY')"
    private static final String sqlCheckIntervalColumn = 
            "SELECT COUNT(INTERVAL) FROM ALL_PART_TABLES";
    
    /**
     * COUNT(INTERVAL) fails to parse when ALL_PART_TABLES has no such column, so whether the
     * statement succeeds tells which partition query variant can run.
     */
    public String getSqlCheckIntervalColumn(){
        return sqlCheckIntervalColumn;
    }

    /**
     * Expects one bind value, the owner, and returns nine columns per partition of RANGE, LIST or
     * HASH partitioned tables; with no ORDER BY the row order is not fixed.
     */
    private static final String sqlTablePartitions = 
            " select '\"'||b.table_name||'\"', " 
            + "        '\"'||b.partition_name||'\"', " 
            + "        b.bound, " 
            + "        b.partition_no, " 
            + "        '\"'||b.tablespace_name||'\"', " 
            + "        b.pct_free, " 
            + "        b.ini_trans, " 
            + "        a.partitioning_type, " 
            + "        a.def_tablespace_name " 
            + "   from all_part_tables a, " 
            + "        all_tbl_partitions b " 
            + "  where a.owner = ? " 
            + "    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " 
            + "    and b.owner = a.owner " 
            + "    and b.table_name = a.table_name ";
    public String getSqlTablePartition(){
        return sqlTablePartitions;
    }

    /**
     * Same as sqlTablePartitions plus a tenth column, a.interval, so it only parses where that
     * column exists.
     */
    private static final String sqlTablePartitionsWithInteval = 
            " select '\"'||b.table_name||'\"', " 
            + "        '\"'||b.partition_name||'\"', " 
            + "        b.bound, " 
            + "        b.partition_no, " 
            + "        '\"'||b.tablespace_name||'\"', " 
            + "        b.pct_free, " 
            + "        b.ini_trans, " 
            + "        a.partitioning_type, " 
            + "        a.def_tablespace_name, " 
            + "        a.interval " 
            + "   from all_part_tables a, " 
            + "        all_tbl_partitions b " 
            + "  where a.owner = ? " 
            + "    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " 
            + "    and b.owner = a.owner " 
            + "    and b.table_name = a.table_name ";
    public String getSqlTablePartitionsWithInteval(){
        return sqlTablePartitionsWithInteval;
    }

    /**
     * Takes two bind values, owner then table name, and has no partitioning-type filter; ordering
     * by partition_no returns partitions in their position order, eight columns each.
     */
    private static final String sqlTablePartitionTable = 
            " select '\"'||b.table_name||'\"', " 
            + "        '\"'||b.partition_name||'\"', " 
            + "        b.bound, " 
            + "        b.partition_no, " 
            + "        '\"'||b.tablespace_name||'\"', " 
            + "        b.pct_free, " 
            + "        b.ini_trans, " 
            + "        a.partitioning_type " 
            + "   from all_part_tables a, " 
            + "        all_tbl_partitions b " 
            + "  where a.owner = ? " 
            + "    and a.table_name = ? " 
            + "    and b.owner = a.owner " 
            + "    and b.table_name = a.table_name " 
            + "  order by a.table_name, b.partition_no ";

    public String getSqlTablePartitionTable(){
        return sqlTablePartitionTable;
    }

    /**
     * Identical to sqlTablePartitionTable but adds a.interval as the ninth column, so it needs the
     * INTERVAL column to exist.
     */
    private static final String sqlTablePartitionTableWithInterval = 
            " select '\"'||b.table_name||'\"', " 
            + "        '\"'||b.partition_name||'\"', " 
            + "        b.bound, " 
            + "        b.partition_no, " 
            + "        '\"'||b.tablespace_name||'\"', " 
            + "        b.pct_free, " 
            + "        b.ini_trans, " 
            + "        a.partitioning_type, " 
            + "        a.interval " 
            + "   from all_part_tables a, " 
            + "        all_tbl_partitions b " 
            + "  where a.owner = ? " 
            + "    and a.table_name = ? " 
            + "    and b.owner = a.owner " 
            + "    and b.table_name = a.table_name " 
            + "  order by a.table_name, b.partition_no ";

    public String getSqlTablePartitionTableWithInterval(){
        return sqlTablePartitionTableWithInterval;
    }

    /**
     * {0} follows t.iot_type, so any extra select columns put there must start with a comma. {1}
     * to {3} sit between the owner test and the fixed filters, so each must be empty or a complete
     * predicate with its own connective. The first bind value is the constraint owner and the
     * second the materialized view owner.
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
            "        t.iot_type {0}\n" +
            "   from all_constraints c, all_tables t \n" +
            "    where c.owner = ? \n" +
            " {1} {2} {3}" +
            "      and c.table_name not like 'DR$%' " + 
            "      and c.table_name not like 'DR#%' " +
            "      and c.owner = t.owner and c.table_name = t.table_name \n" +
            "      and ( t.iot_type is null or \n" +
            "              (t.iot_type like 'IOT%' and c.con_type != 'NOT NULL' and \n" +
            "               c.constraint_type != 'P') \n" + 
            "          ) \n" +
            "      and  c.table_name NOT IN ( \n" +
            "           select m.mview_name from all_mviews m \n" + 
            "           where m.owner = ? and m.build_mode != 'PREBUILT') \n" +
            "      and con_type != 'REFERENTIAL' \n" +
            "    order by constraint_name ";
 
    public String getSqlConstraint(){
        return sqlConstraints;
    }
    
    /**
     * Has no WHERE or ORDER BY, so owner and type filtering must be appended to the text, and {0}
     * again needs extra columns that start with a comma.
     */
    private static final String sqlRefConstraints = 
            " select '\"'||constraint_name||'\"' constraint_name, " 
            + "        '\"'||table_name||'\"', " 
            + "        con_type, " 
            + "        status, " 
            + "        '\"'||owner||'\"', " 
            + "        search_condition, " 
            + "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " 
            + "        delete_rule {0}" 
            + "   from all_constraints ";
    
    public String getSqlRefConstraint(){
        return sqlRefConstraints;
    }

    /**
     * The (+) outer join keeps non-partitioned indexes, which get nulls in the last three columns.
     * The first bind value is the table owner and the second the materialized view owner. DR$ and
     * DR# names, LOB indexes and rows with referential other than NO are excluded.
     */
    private static final String sqlIndexes = 
            " select '\"'||a.table_name||'\"', " 
            + "        a.uniqueness, " 
            + "        '\"'||a.index_name||'\"', " 
            + "        a.pct_free, " 
            + "        a.ini_trans, " 
            + "        '\"'||a.tablespace_name||'\"', " 
            + "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " 
            + "        '\"'||a.table_owner||'\"', " 
            + "        '\"'||a.owner||'\"', " 
            + "        a.partitioned, index_type, " 
            + "        b.def_tablespace_name, " 
            + "        b.locality, " 
            + "        b.partitioning_type " 
            + "   from all_indexes a, all_part_indexes b"
            + "  where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', " 
            + "         'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV', 'FUNCTION-BASED BITMAP', 'BITMAP')) " 
            + "    and a.referential = 'NO' " 
            + "    and a.index_name not like 'DR$%' " 
            + "    and a.index_name not like 'DR#%' " 
            + "    and a.index_type != 'LOB' " 
            + "    and a.owner = b.owner (+) " 
            + "    and a.index_name = b.index_name (+) " 
            + "  and a.table_owner = ? " 
            + "  and a.table_name NOT IN ( " 
            + "          select mview_name " 
            + "          from all_mviews " 
            + "          where owner = ? " 
            + "          and build_mode != 'PREBUILT' ) " 
            + "    and a.table_name not like 'DR$%' " 
            + "    and a.table_name not like 'DR#%' ";

    public String getSqlIndexes(){
        return sqlIndexes;
    }

    /**
     * Each index column position may carry an expression text from all_idx_expressions. Because
     * the WHERE tests b columns, only positions found in all_idx_columns survive the full outer
     * join. Bind values are index owner then index name.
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

    public String getSqlIndColUser(){
        return sqlIndColUser;
    }  

    /**
     * Same dependency-depth layout as sqlPSM01, limited to TYPE specifications; with a single
     * type, the order is only depth, then owner, name and line.
     */
    private static final String sqlTypes =
        " select b.type, b.name, '\"'||b.owner||'\"', b.text, "
            + " b.line "
            + "   from (select owner, name, type, max(lev) lev "
            + "           from (select owner, name, type, level lev "
            + "                   from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner "
            + "                           from all_dependencies "
            + "                          where owner in ( %s "
            + "                               ) "
            + "                            and type in ('TYPE')) "
            + "             connect by prior name = parent_obj_name "
            + "                    and prior type = parent_obj_type "
            + "                    and prior owner = parent_obj_owner) "
            + "         group by owner, name, type) a, "
            + "        (select * "
            + "           from all_source "
            + "          where owner in ( %s "
            + " ) and type in ('TYPE')) b "
            + "  where NOT EXISTS ( "
            + "                         select 1 "
            + "                     from all_mview_logs c "
            + "                         where c.log_owner = a.owner "
            + "                     and b.name = log_trigger ) "
            + "    and b.owner = a.owner(+) "
            + "    and b.name  = a.name(+) "
            + "    and b.type  = a.type(+) "
            + "  order by nvl(lev, 1), "
            + "           b.owner, name, line ";
    public String getSqlTypes(){
        return sqlTypes;
    }   

    /**
     * Lists LOB columns of one owner's tables, the single bind value, with segment, tablespace and
     * in_row setting. Joining ALL_TAB_COLUMNS on table and column lets XMLTYPE columns be filtered
     * out. Only LOBs whose table appears in ALL_TABLES are returned.
     */
    private static final String sqlTableLobColpropExceptXMLType =
            " select '\"'||a.table_name||'\"', " 
            + "        '\"'||a.column_name||'\"', "
            + "        '\"'||a.segment_name||'\"', "
            + "        '\"'||a.tablespace_name||'\"', "
            + "        a.in_row "
            + "   from ALL_LOBS a, "
            + "        ALL_TABLES b, "
            + "        ALL_TAB_COLUMNS c "
            + "  where a.owner = ? "
            + "    and b.owner = a.owner "
            + "    and b.owner = c.owner "
            + "    and c.data_type not in ('XMLTYPE') "
            + "    and c.column_name = a.column_name "
            + "    and b.table_name = a.table_name "
            + "    and b.table_name = c.table_name ";
    public String getTableLobColpropExceptXMLType(){
        return sqlTableLobColpropExceptXMLType;
    }   

}
