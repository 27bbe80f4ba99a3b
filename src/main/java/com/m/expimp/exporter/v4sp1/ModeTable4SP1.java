/*
 * Exports tables named on the command line. getTableFromName runs a catalog query for one table
 * and fills a Table with its tablespace, property, physical attributes, comment, DOP and row
 * movement. It then adds external-table and partition details. exportTableIndex builds Index
 * objects for a table and passes them to exportInfo.makeObject. setIndexColumn fills the column
 * lists of an index array in one ordered pass over a scrollable result set. setFlashbackTime
 * mirrors the one in ModeFull4SP1.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v4.ModeTable4;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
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

public class ModeTable4SP1 extends ModeTable4 {
    /**
     * Constructor
     *
     * @param exportInfo
     *            ExportInfo object.
     * @param exportConn
     *            ExportConn object.
     * @param exportQuery
     *            ExportQuery object.
     */
    public ModeTable4SP1(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        super(exportInfo, exportConn, exportQuery);
    }

    // 테이블 파라메터 이름에 특수문자 들어갈 경우 처리
    protected Table getTableFromName(String paramSchema, String paramTableName) throws SQLException, IOException, Exception {
        StringBuffer sbQuery = new StringBuffer(this.exportQuery.getSqlTables());
        // The base table query supplies the first placeholder, which is bound to the schema; this
        // adds the second one for the table name.
        sbQuery.append("   and a.table_name = ? ");

        // MessageFormat treats single quotes as escapes, so double them first
        String sql = sbQuery.toString();
        sql = sql.replaceAll("'", "''");
        // After escaping, the {0} and {1} placeholders receive the two exclusion clauses, and the
        // doubled quotes collapse back to single ones.
        sql = MessageFormat.format(sql, exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"), exportParam.getExcludeTableClause("a.table_name"));

        PreparedStatement pstmt = this.conn.prepareStatement(sql);
        // Double quotes are stripped so that a quoted parameter such as "My Tab" matches the
        // catalog value My Tab.
        pstmt.setString(1, paramSchema.replaceAll("\"", ""));
        pstmt.setString(2, paramTableName.replaceAll("\"", ""));
        ResultSet rs = pstmt.executeQuery();

        // No matching row means the table is missing or excluded; the statement is closed before
        // throwing with schema.table in the message.
        if( !rs.next() ) {
            pstmt.close();
            throw new Exception(com.m.expimp.exporter.v3.Messages.getString("ModeTable3.0") + paramSchema + "." + paramTableName);
        }

        // The Table keeps the parameter names as given, quotes included, not the unquoted values
        // bound above.
        Table table = new Table(paramSchema, paramTableName, 1);
        table.setIvdOwner(false);

        // Get Tablespace name.
        String tsName = rs.getString(2);
        table.setTsName(applyRemapTablespace(tsName));
        table.setIvdTsName(true);

        // Property : temporary, partitioned, external
        table.setProperty(rs.getInt(6));
        table.setIvdProperty(true);

        PhysAttr tablePhysAttr = new PhysAttr(1);
        tablePhysAttr.setIniTrans(rs.getInt(3));
        tablePhysAttr.setIvdIniTrans(true);
        tablePhysAttr.setPctFree(rs.getInt(4));
        tablePhysAttr.setIvdPctFree(true);
        // Only the exact value "YES" counts as logging; any other value sets logging false, which
        // is still marked valid.
        boolean isLogging = rs.getString(5).equals("YES");
        tablePhysAttr.setLogging(isLogging);
        tablePhysAttr.setIvdLogging(true);
        table.setPhysAttr(tablePhysAttr);
        table.setIvdPhysAttr(true);
        table.setIvdColList(true);

        // Comment.
        String comment = rs.getString(7);
        // When the comment column is null, the comment and its valid flag are left unset.
        if (comment != null) {
            table.setComment(comment);
            table.setIvdComment(true);
            comment = null;
        }

        // Degree of parallels
        table.setDop(rs.getInt("DOP"));

        // Setting Row Movement (only when ENABLED)
        String rowMoveEnable = rs.getString("ROW_MOVEMENT");
        // Any value other than ENABLED, in any case, leaves row movement and its flag untouched.
        if( "ENABLED".equalsIgnoreCase(rowMoveEnable) ) {
            table.setRowMovement(true);
            table.setIvdRowMovement(true);
        }

        // External table info, partition key column list and partitions
        setExternalTableInfo(table);
        // Both calls run while this result set and statement are still open; the statement is
        // closed only afterwards.
        setTablePartition(table);

        pstmt.close();

        return table;
    }


    protected void exportTableIndex(Table table, Schema schema) throws SQLException, IOException {
        // When index export is off, no index query runs at all.
        if( !exportParam.isIndex() ) {
            return;
        }

        StringBuffer sbQuery = new StringBuffer(this.exportQuery.getSqlIndexes());
        sbQuery.append("   and a.table_name = ?  order by a.index_name ");

        PreparedStatement pstmt = this.conn.prepareStatement(sbQuery.toString());
        // The index query binds the schema twice and then the table name.
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamSchema());
        pstmt.setString(3, table.getParamName());

        ResultSet rs = pstmt.executeQuery();
        String tableSchema = table.getSchemaName();
        String tableName = table.getName();

        List listIndex = new ArrayList();
        Index index = null;
        String idxName = null;

        while( rs.next() ) {
            idxName = rs.getString(3);
            // The owner comes from column 9 and the name from column 3; the table name is
            // remapped, so the index refers to the remapped table.
            index = new Index(rs.getString(9), idxName, tableSchema, applyRemapTable(tableName), 1);

            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(rs.getString(6)));
            index.setIvdTablespace(true);

            String tmpString = rs.getString(2);
            String indexTypeString = rs.getString(11);
            // The type is set in order: UNIQUE gives 2, then an R-TREE prefix overrides it with 5
            // and an XML prefix with 6, so a unique R-TREE index ends as type 5.
            if( tmpString.equals("UNIQUE") ) {
                // Unique Index
                index.setIndexType(2);
            }

            if( indexTypeString.startsWith("R-TREE") ) {
                index.setIndexType(5);
            } else if( indexTypeString.startsWith("XML") ) {
                index.setIndexType(6);
            }

            index.setIvdIndexType(true);

            // The suffix match ignores case, so "NORMAL/REV" and "normal/rev" both mark a reverse
            // index.
            if( indexTypeString.toUpperCase().endsWith("/REV") ) {
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            // Only the exact value "LOGGING" sets the flag, but the valid flag is set either way,
            // so false is recorded as a real value.
            if( rs.getString(7).equals("LOGGING") ) {
                index.setIsLogging(true);
            }

            index.setIvdLogging(true);

            // Find Index Column (function base column;)
            setIndexColumn(index, table.getParamName());

            // PhysAttr
            PhysAttr tmpPhysAttr = new PhysAttr(1);
            tmpPhysAttr.setPctFree(rs.getInt(4));
            tmpPhysAttr.setIvdPctFree(true);
            tmpPhysAttr.setIniTrans(rs.getInt(5));
            tmpPhysAttr.setIvdIniTrans(true);
            index.setPhysAttr(tmpPhysAttr);
            index.setIvdPhysAttr(true);

            // A partitioned index is always treated as local; every other value leaves both flags
            // false but valid.
            if( rs.getString(10).equals("YES") ) {
                index.setPartitioned(true);
                index.setIsLocal(true);
            }

            index.setIvdLocal(true);
            index.setIvdPartitioned(true);

            listIndex.add(index);
        }

        pstmt.close();

        // Export Index(User Index)
        if( listIndex.size() > 0 ) {
            this.exportFile.trace(Messages.getString("ModeTable4SP1.0"), true);
            this.exportInfo.makeObject(listIndex, table.getSchemaName());
        }
    } // exportTableIndex()


    /**
     * Get Index column list.
     *
     * @param indexes
     *            Index object array.
     * @param schema
     *            schema owning the indexes.
     * @throws SQLException
     *             SQLException.
     */
    protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // A scroll-insensitive result set is required because the loop below steps back with
        // rs.previous().
        pstmt = this.conn.prepareStatement(this.exportQuery.getSqlIndColUser(),
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // The schema is bound to both placeholders, so one query returns the index columns of the
        // whole schema.
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();

        // Works as a merge, so the indexes array and the rows must be sorted the same way by index
        // name. Trace: indexes [A, C], rows A, A, B, C. A takes both A rows. At B, "A" sorts
        // before "B", so the cursor steps back and the loop breaks. For C, the loop rereads B,
        // skips it, and then takes the C row.
        int indexCnt = indexes.length;
        for( int i = 0; i < indexCnt; i++ ) {
            Index tmpIndex = indexes[i];
            String indexName = tmpIndex.getName();
            List indCols = new ArrayList();

            while( rs.next() ) {
                String tmpName = rs.getString(1);
                String indDesc = rs.getString(2);
                String curName = rs.getString(3);
                String funcStr = rs.getString(4);

                // compareTo is case-sensitive and compares UTF-16 code units, so the query's
                // ordering must match this ordering.
                int comp = indexName.compareTo(curName);
                if( comp == 0 ) {
                    if( null != funcStr && funcStr.length() > 0 ) {
                        // Function column
                        indCols.add(funcStr);
                    } else {
                        // Normal column
                        indCols.add(tmpName + " " + indDesc);
                    }
                } else if( comp < 0 ) {
                    // Setting next column.
                    rs.previous();
                    break;
                }
            }

            // An index with no matching rows still gets an empty list, marked valid.
            tmpIndex.setColList(indCols);
            tmpIndex.setIvdColList(true);
        }

        pstmt.close();
    } // setIndexColumn()


    /**
     * what time is the flashback timestamp.
     */
    protected void setFlashbackTime() throws SQLException {
        if( MLogger.isTraceEnabled() ) {
            MLogger.TRACE();
        }

        // As in full mode, only consistent exports query the flashback time.
        if( !exportParam.isConsistent() ) {
            return;
        }

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(exportQuery.getSqlFlashbackTime());
            if( rs.next() ) {
                String time = rs.getString(1);
                // Only the first row is used; the time is embedded verbatim inside quotes, in the
                // year-month-day 24-hour format.
                exportParam.setFlashBackTime(" as of timestamp to_timestamp('" + time + "', 'YYYY-MM-DD HH24:MI:SS')");

                if( MLogger.isInfoEnabled() ) {
                    MLogger.INFO("Set FLASHBACK Time : " + time);
                }
            }

        } finally {
            // Close failures are ignored so that a query exception, if any, is the one that
            // propagates.
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    // NOP
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    // NOP
                }
            }
        }

    } // setFlashbackTime()

}
