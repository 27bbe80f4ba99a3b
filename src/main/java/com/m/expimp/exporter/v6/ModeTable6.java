/*
 * Exports table-level metadata (LOB column properties, partitions, constraints, referential
 * constraints and indexes) by running catalog queries on the inherited connection and turning each
 * row into Table, Partition, Constraint or Index objects. Most SQL text comes from exportQuery.
 * This class appends table filters, binds schema and table names, and in the constraint queries
 * uses MessageFormat to add optional deferrable columns after probing whether ALL_CONSTRAINTS has
 * a DEFERRABLE column. getTableFromName records whether an XMLTYPE type exists in
 * hasXMLTypeAsObject before delegating, and setTableLobColProp reads that flag to pick its query.
 * LOB and partition data are stored on the Table, while constraints and indexes go to
 * exportInfo.makeObject.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5sp1.ModeTable5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * ------------------------------------------------------------
 * ROLE OF CLASS
 * ------------------------------------------------------------
 * Table Mode Exporter<br>
 *
 * ------------------------------------------------------------
 * </pre>
 */
public class ModeTable6 extends ModeTable5SP1 {

    public ModeTable6(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        super(exportInfo, exportConn, exportQuery);
    }

    protected Table getTableFromName(String schemaName, String tableName)
        throws SQLException, IOException, Exception {
        // The flag is recomputed on every lookup, before the superclass builds the table.
        // setTableLobColProp in this class reads it later to choose its LOB query.
        hasXMLTypeAsObject = checkXMLTypeAsObject();
        return super.getTableFromName(schemaName, tableName);        
    }

    /**
     * Returns true when ALL_TYPES has at least one row named XMLTYPE and false when it has none.
     * Only the existence of a row matters.
     */
    protected boolean checkXMLTypeAsObject() throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs =
                stmt.executeQuery("SELECT 1 FROM ALL_TYPES WHERE TYPE_NAME = 'XMLTYPE'");
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            // The original exception is only logged. The caller receives a new SQLException that
            // carries no message or cause.
            MLogger.ERROR(e);
            throw new SQLException();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            
            if (rs != null) {
                rs.close();
            }
        }
    }

    protected void setTableLobColProp(Table table,
                                      String schemaName) throws SQLException {

        StringBuffer sb;
        // With the flag clear the general LOB column query is used. When XMLTYPE was found, the
        // query from getTableLobColpropExceptXMLType is used instead.
        if (!hasXMLTypeAsObject) {
            sb =
                    new StringBuffer(exportQuery.getTableLobColProp());
        } else {
            sb =
                    new StringBuffer(exportQuery.getTableLobColpropExceptXMLType());
        }
        // The appended filter supplies the second bind parameter. The first parameter, the owner,
        // must already be in the base query text, because both positions are bound below.
        sb.append(" and a.table_name = ? ");

        PreparedStatement pstmt =
            conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
        // Double quotes are stripped from the schema before binding, so a quoted HR binds as plain
        // HR.
        pstmt.setString(1, schemaName.replace("\"", ""));
        pstmt.setString(2, table.getParamName());
        ResultSet rs = pstmt.executeQuery();

        ArrayList lobColProp = new ArrayList();

        while (rs.next()) {
            String tableName = rs.getString(1);
            String columnName = rs.getString(2);
            String segmentName = rs.getString(3);
            String tsName = rs.getString(4);
            String inRow = rs.getString(5);

            // Reading stops at the first row whose first column differs from table.getName(). No
            // later rows are examined.
            if (!tableName.equals(table.getName()))
                break;

            // The in-row flag is true only for YES in any letter case. Any other text gives false.
            lobColProp.add(new LobColProp(columnName,
                                          (inRow.equalsIgnoreCase("YES")),
                                          segmentName, tsName));
        }
        // With no matching rows the table is left untouched. Otherwise the array is stored and
        // setIvdColProp(true) marks it present.
        if (lobColProp.size() > 0) {
            table.setLobColprop((LobColProp[])lobColProp.toArray(new LobColProp[0]));
            table.setIvdColProp(true);
            lobColProp.clear();
        }

        pstmt.close();
    }

    /**
     * Collects the table's partitions in result order. It uses the interval query variant only
     * when the probe query executes without error.
     */
    protected void setTablePartition(Table table) throws SQLException {
        boolean hasIntervalColumn = false;
        String sql = null;
        ResultSet rs = null;
        if (exportQuery.getSqlCheckIntervalColumn() != null) {
            // The probe's rows are never read: only whether getSqlCheckIntervalColumn executes
            // decides hasIntervalColumn, and any SQLException it raises is swallowed as false. A
            // null probe query also leaves the plain variant in use.
            Statement stmt = conn.createStatement();
            try {
                rs = stmt.executeQuery(exportQuery.getSqlCheckIntervalColumn());
                hasIntervalColumn = true;
            } catch (SQLException e) {
                hasIntervalColumn = false;
            } finally {
                stmt.close();
            }
        }

        if (hasIntervalColumn) {
            sql = exportQuery.getSqlTablePartitionTableWithInterval();
        } else {
            sql = exportQuery.getSqlTablePartitionTable();
        }
        // Both variants take the schema first and the table name second. Only the interval variant
        // has a ninth column, and it is read only when the probe succeeded.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());
        rs = pstmt.executeQuery();

        List partitions = new ArrayList();
        String tableName = table.getName();
        while (rs.next()) {
            String curName = rs.getString(1);
            String partName = rs.getString(2);
            String highValue = rs.getString(3);
            String tsName = rs.getString(5);
            int pctFree = rs.getInt(6);
            int iniTrans = rs.getInt(7);
            String partitioningType = rs.getString(8);
            String interval = null;
            if (hasIntervalColumn) {
                interval = rs.getString(9);
            }

            // Rows are matched by comparing table.getName() with column 1. An equal name builds a
            // partition, a name sorting before the table's is skipped, and the first name sorting
            // after it ends the loop. For table EMP, DEPT gives a positive result and is skipped,
            // EMP rows are kept, and HR gives a negative result and stops reading.
            int comp = tableName.compareTo(curName);
            if (comp == 0) {
                // The partition key columns are fetched again for every matching row, so each
                // Partition gets its own array.
                List colList = getTablePartColumn(table);

                // iniTrans and pctFree are passed as strings in that order, so 2 and 10 become "2"
                // and "10". The tablespace is remapped before being stored.
                Partition partition =
                    new Partition((String[])colList.toArray(new String[0]),
                                  partitioningType, partName, highValue,
                                  ("" + iniTrans), ("" + pctFree),
                                  applyRemapTablespace(tsName), null, interval);

                // Subpartitions are looked up per partition, using the schema, the table and this
                // partition's name.
                partition.setSubPartition(setTableSubPartition(table.getParamSchema(),
                                                               table.getParamName(),
                                                               partName));

                partitions.add(partition);
            } else if (comp < 0) {
                rs.previous();
                break;
            }
        }
        // A table with no matching rows keeps its partition data unset and its partition flag
        // untouched.
        if (partitions.size() > 0) {
            table.setPartition((Partition[])partitions.toArray(new Partition[0]));
            table.setIvdPartition(true);
        }

        pstmt.close();
    }

    /**
     * Exports the table's CHECK, PRIMARY KEY, UNIQUE and NOT NULL constraints. Each kept row is
     * handed to exportInfo as soon as it is built.
     */
    protected void exportTableConsts(Table table) throws SQLException,
                                                         IOException {
        MLogger.DEBUG("table name : " + table.getName());

        if (!exportParam.isConstraint()) {
            return;
        }

        boolean ivdDeferrable = false;
        ResultSet rs = null;
        // The probe counts ALL_CONSTRAINTS columns named DEFERRABLE in all_tab_columns. Any count
        // above zero enables the deferrable and deferred columns used below.
        String sql =
            "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";

        Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        if (rs.next() && rs.getInt(1) > 0) {
            ivdDeferrable = true;
        }
        stmt.close();

        List tableNameList = new ArrayList();
        tableNameList.add(table.getParamName());
        // The name condition is built from a one-element list holding this table's bind name, then
        // placed into the constraint condition template.
        String tableNameCondition =
            getTableNameCondition(tableNameList);
        String sqlTableCondition =
            MessageFormat.format(exportQuery.getSqlConstraintCondition(),
                                 tableNameCondition);
        // MessageFormat turns each doubled quote back into a single one, so the query's string
        // literals survive while its numbered placeholders are still filled. Argument values are
        // inserted as given and are not parsed for quotes.
        sql = exportQuery.getSqlConstraint();
        sql = sql.replaceAll("'", "''"); // formatting 시 incorrect pattern 변환
                                         // 결과 발생을 막기 위함
        if (ivdDeferrable)
            sql =
MessageFormat.format(sql, ", deferrable, deferred ",
exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
                     exportParam.getExcludeTableClause("c.table_name"),
                     sqlTableCondition);
        else
            sql =
MessageFormat.format(sql, "",
exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
                     exportParam.getExcludeTableClause("c.table_name"),
                     sqlTableCondition);

        // Both bind positions take the table's schema.
        PreparedStatement pstmt = conn.prepareStatement(sql);

        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamSchema());

        rs = pstmt.executeQuery();

        int constType = -1;

        // The trace message is written once as soon as any row comes back, even if every row is
        // later skipped.
        if (rs.next()) {
            exportFile.trace(com.m.expimp.exporter.v5.Messages.getString("ModeUser5.3"),
                             true);
            do {
                String schemaName = rs.getString(5);

                String constName = rs.getString(1);
                String objectName = rs.getString(2);
                String tmp = rs.getString(3);

                // CHECK becomes 1, PRIMARY KEY 2, UNIQUE 3 and NOT NULL 5, and any other type is
                // skipped. A primary key is also skipped when table.isIvdIotType() is true. NOT
                // NULL is skipped when that holds or when useInlineNotNullConstraint is set.
                if (tmp.equals("CHECK")) {
                    constType = 1;
                } else if (tmp.equals("PRIMARY KEY")) {
                    if (table.isIvdIotType()) {
                        // Inside this do-while, continue jumps to the rs.next() test, so a skipped
                        // row still advances the cursor.
                        continue;
                    } else {
                        constType = 2;
                    }
                } else if (tmp.equals("UNIQUE")) {
                    constType = 3;
                } else if (tmp.equals("NOT NULL")) {
                    if (useInlineNotNullConstraint || table.isIvdIotType()) {
                        continue;
                    } else {
                        constType = 5;
                    }
                } else {
                    continue;
                }

                // The object name goes through table remapping, while the schema from column 5
                // stays as read.
                Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType, 1, 3);
                constraint.setIvdOwner(false);

                if (rs.getString(4).equals("ENABLED")) {
                    constraint.setEnabled(true);
                } else {
                    constraint.setEnabled(false);
                }

                constraint.setCondition(rs.getString(6));
                constraint.setManualFlag(rs.getString(7).equals("Y"));

                // Columns 10 and 11 exist only in the deferrable form of the query, so they are
                // read only after a successful probe. Each flag is set only on an exact DEFERRABLE
                // or DEFERRED match.
                if (ivdDeferrable) {
                    if (rs.getString(10).equals("DEFERRABLE")) {
                        constraint.setIvdDeferrable(true);
                        constraint.setDeferrable(true);
                    }
                    if (rs.getString(11).equals("DEFERRED")) {
                        constraint.setIvdInitDeferred(true);
                        constraint.setInitDeferred(true);
                    }
                }

                setConstColumn(constraint);
                if (constType == 4) {
                    setRefConst(constraint); // Referential일 경우 RefTable과
                                             // RefColumn setting
                }

                exportInfo.makeObject(constraint, constraint.getSchemaName());

            } while (rs.next());
        }
        pstmt.close();
    }

    /**
     * Exports the referential constraints of all given tables with one query, binding each table
     * as a schema.table string.
     */
    protected void exportTableRefConsts(Entity[] tables) throws SQLException,
                                                                IOException {

        if (!exportParam.isConstraint()) {
            return;
        }

        boolean ivdDeferrable = false;
        ResultSet rs = null;
        String sql =
            "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";

        Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        if (rs.next() && rs.getInt(1) > 0) {
            ivdDeferrable = true;
        }
        stmt.close();

        StringBuffer sb =
            new StringBuffer(exportQuery.getSqlRefConstraint());


        // Table names starting with DR$ or DR# are left out. In LIKE patterns $ and # are plain
        // characters, and only % acts as a wildcard here.
        sb.append(" where con_type = 'REFERENTIAL' and table_name not like 'DR$%' " +
                " and table_name not like 'DR#%' ");
        sb.append("   and owner||'.'||table_name in (");

        // One placeholder is added per table, separated by commas, so three tables give "in ( ?,
        // ?, ?)".
        for (int i = 0; i < tables.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }

        sb.append(")");
        sb.append(" order by constraint_name ");

        // The literals appended above are included in the quote doubling. Only argument 0 is
        // filled, with either the deferrable columns or an empty string.
        if (ivdDeferrable)
            sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), ", deferrable, deferred ");
        else
            sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), "");

        PreparedStatement pstmt = conn.prepareStatement(sql);

        // Parameter i+1 gets schema.table for tables[i], so HR and EMP give "HR.EMP". This matches
        // the owner||'.'||table_name expression.
        for (int i = 0; i < tables.length; i++) {
            pstmt.setString(i + 1, tables[i].getParamSchemaName() + "." +
                            tables[i].getParamTableName());
        }

        rs = pstmt.executeQuery();

        int constType = -1;

        if (rs.next()) {
            exportFile.trace(com.m.expimp.exporter.v5.Messages.getString("ModeTable4.1"),
                             true);
            do {
                String schemaName = rs.getString(5);

                String constName = rs.getString(1);
                String objectName = rs.getString(2);
                // Every row here is typed 4, and setRefConst runs for each one below.
                constType = 4;
                Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType, 1, 3);
                constraint.setIvdOwner(false);

                if (rs.getString(4).equals("ENABLED")) {
                    constraint.setEnabled(true);
                } else {
                    constraint.setEnabled(false);
                }

                constraint.setCondition(rs.getString(6));
                constraint.setManualFlag(rs.getString(7).equals("Y"));

                // Only CASCADE and SET NULL are recorded as a delete rule. Any other value leaves
                // the rule unset.
                String deleteRule = rs.getString(8);
                if (deleteRule.equals("CASCADE") ||
                    deleteRule.equals("SET NULL")) {
                    constraint.setDeleteRule(deleteRule);
                    constraint.setIvdDeleteRule(true);
                }

                // In this query the deferrable columns are 9 and 10, unlike columns 10 and 11 in
                // exportTableConsts.
                if (ivdDeferrable) {
                    if (rs.getString(9).equals("DEFERRABLE")) {
                        constraint.setIvdDeferrable(true);
                        constraint.setDeferrable(true);
                    }
                    if (rs.getString(10).equals("DEFERRED")) {
                        constraint.setIvdInitDeferred(true);
                        constraint.setInitDeferred(true);
                    }
                }

                setConstColumn(constraint);
                setRefConst(constraint);

                exportInfo.makeObject(constraint, constraint.getSchemaName());

            } while (rs.next());
        }
        pstmt.close();
    }

    /**
     * 테이블에 대한 Index export
     * @param table          export할 테이블
     * @param schema         테이블이 속한 스키마
     */
    protected void exportTableIndex(Table table,
                                    Schema schema) throws SQLException,
                                                          IOException {

        // Does nothing when index export is off in exportParam.
        if (!exportParam.isIndex()) {
            return;
        }
        StringBuffer sb = new StringBuffer(exportQuery.getSqlIndexes());

        // The bound values are schema, schema, then table name. Ordering by index name fixes the
        // order of the exported list.
        sb.append("   and a.table_name = ?  order by a.index_name ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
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

            // Each index keeps its owner from column 9, while the table side uses the table's
            // schema and its remapped name.
            Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);

            index.setTsName(applyRemapTablespace(rs.getString(6)));
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);

            // UNIQUE sets type 2 first. An R-TREE or XML prefix, or a BITMAP suffix, in column 11
            // then overrides it with 5, 6 or 4, so a unique bitmap index ends up as 4.
            if (indexUniqueString.equals("UNIQUE")) {
                index.setIndexType(2);
            }

            if (indexTypeString.startsWith("R-TREE"))
                index.setIndexType(5);
            else if (indexTypeString.startsWith("XML"))
                index.setIndexType(6);
            else if (indexTypeString.endsWith("BITMAP"))
                index.setIndexType(4);

            index.setIvdIndexType(true);

            // A reverse index is detected case-insensitively from a /REV suffix, as in NORMAL/REV.
            if (indexTypeString.toUpperCase().endsWith("/REV")) {
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            index.setIvdParallel(true);

            // INDEX_PARALLEL_CNT is parsed on every row. A value of -1 turns parallel off, any
            // other number becomes the degree, and a non-numeric value throws
            // NumberFormatException.
            int indexParallelCnt =
                Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));
            if (-1 == indexParallelCnt) {
                index.setIsParallel(false);
            } else {
                index.setIsParallel(true);
                index.setParalValue(indexParallelCnt);
            }

            // INDEX_NOLOGGING=Y forces logging off whatever column 7 says. Otherwise only LOGGING
            // in column 7 turns logging on, and any other value leaves the Index's setting as it
            // was.
            if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
                index.setIsLogging(false);
            } else if (rs.getString(7).equals("LOGGING")) {
                index.setIsLogging(true);
            }

            index.setIvdLogging(true);

            // Column 4 supplies pctfree and column 5 supplies initrans.
            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);

            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // Locality maps LOCAL to 1 and GLOBAL to 2, and any other value aborts with
            // UnsupportedOperationException. The partition type maps HASH to 3, RANGE to 1 and
            // LIST to 2, and anything else becomes 4.
            if (rs.getString(10).equals("YES")) {
                index.setIvdPartitioned(true);

                int locality = 1;
                String localityStr = rs.getString(13);
                if ("LOCAL".equals(localityStr)) {
                    locality = 1;
                } else if ("GLOBAL".equals(localityStr)) {
                    locality = 2;
                } else {
                    throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
                }

                int partitionType = 1;
                String partitionTypeStr = rs.getString(14);
                if ("HASH".equals(partitionTypeStr)) {
                    partitionType = 3;
                } else if ("RANGE".equals(partitionTypeStr)) {
                    partitionType = 1;
                } else if ("LIST".equals(partitionTypeStr)) {
                    partitionType = 2;
                } else {
                    partitionType = 4;
                }

                IndexPartition indexPartition =
                    new IndexPartition(locality, partitionType);
                // The partition takes the index's double-quote removal setting.
                indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
                index.setIndexPartition(indexPartition);
            }

            list.add(index);
        }

        pstmt.close();

        // The array and the list hold the same Index objects. Columns and partitions that
        // setIndexColumn and setIndexPartition add through the array therefore appear in the list
        // passed to makeObject.
        if (list.size() > 0) {
            Index[] indexes = (Index[])list.toArray(new Index[0]);

            List tableNameList = new ArrayList();
            tableNameList.add(table.getParamName());
            String tableNameCondition =
                getTableNameCondition(tableNameList);

            /** Index Partitions 전체 가져오기 조건 */
            tableNameCondition =
                    MessageFormat.format(exportQuery.getSqlNormalIndexPartitionsCondition(),
                                         tableNameCondition);

            // Columns are set before partitions, and the partition lookup uses a condition built
            // for this one table.
            setIndexColumn(indexes, schema); // Index에 속한 Col 설정.
            setIndexPartition(indexes, schema, tableNameCondition);

            // The trace message is suppressed when the export runs in statistics mode.
            if (!exportFile.isStatistics()) {
                exportFile.trace(com.m.expimp.exporter.v5.Messages.getString("ModeTable5.0"),
                                 true);
            }
            exportInfo.makeObject(list, table.getSchemaName());
        }
    }

    /**
     * Index 안의 Col 정보 설정.
     * @param indexes 대상 Index 목록.
     * @param schema  스키마.
     */
    protected void setIndexColumn(Index[] indexes,
                                  Schema schema) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // Runs one column query for every index in the array, in array order.
        int indexCnt = indexes.length;
        for (int i = 0; i < indexCnt; i++) {
            Index index = indexes[i];

            String indexName = index.getName();
            List list = new ArrayList();

            // A new statement is prepared for each index and closed when its rows are read.
            pstmt =
                    conn.prepareStatement(exportQuery.getSqlIndColUser(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Double quotes are removed from both the schema and the index name before binding.
            pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
            pstmt.setString(2, indexName.replaceAll("\"", ""));

            rs = pstmt.executeQuery();

            while (rs.next()) {
                String colName = rs.getString(1);
                String desc = rs.getString(2);
                String expression = rs.getString(3);

                // A non-empty expression in column 3 replaces the column name. Otherwise the entry
                // is the name followed by column 2, so EMPNO and ASC give "EMPNO ASC". Entries
                // follow the query's row order.
                if ((null != expression) && (expression.length() > 0)) {
                    list.add(expression);
                } else {
                    list.add(colName + " " + desc);
                }
            }
            pstmt.close();

            // An index whose query returns no rows still gets an empty list and is marked as
            // having one.
            index.setColList(list);
            index.setIvdColList(true);
        }
    }
}
