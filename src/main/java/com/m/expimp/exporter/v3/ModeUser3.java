/*
 * Exports one schema's tables, views and constraints, plus referential constraints across several
 * schemas, by running catalog queries taken from exportQuery on the inherited connection. Each
 * query row becomes a Table, View or Constraint object. Follow-up queries then add columns,
 * partitions and referenced constraints, and the finished lists go to exportInfo.makeObject. Most
 * follow-up methods walk a scrollable result set in step with an in-memory list that is sorted the
 * same way. When a row belongs to a later object, previous() pushes it back so that the next list
 * entry reads it. The materialized view, LOB, subpartition, flashback and statistics hooks are
 * empty here, so they add nothing to the export.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ModeUser3 extends AbstractModeUser {

    public ModeUser3(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        super(exportInfo, exportConn, exportQuery);
    }

    /**
     * The table list is built in table-name order on purpose: setTablePartition matches its own
     * name-ordered rows against this array, so sorting either side differently would leave
     * partitions unassigned.
     */
    protected void exportTables(Schema schema) throws SQLException, IOException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sb, sbOrdered = null;
        String sql, sqlOrdered = null;
        // When the query that excludes materialized views is available, it is used and takes the
        // owner twice; otherwise the plain table query is used and takes it once.
        if (exportQuery.getSqlTablesExceptMV() != null) {
            sbOrdered = new StringBuffer(exportQuery.getSqlTablesExceptMV());
            sbOrdered.append(" order by table_name ");
            // MessageFormat treats a single quote as an escape and drops it, so every quote is
            // doubled to keep the SQL's string literals intact. The two placeholders then receive
            // the schema-qualified and the plain table exclusion clauses.
            sqlOrdered = sbOrdered.toString().replaceAll("'", "''");
            sqlOrdered = MessageFormat.format(sqlOrdered, exportParam.getExcludeTableWithSchemaClause("a.owner",
                    "a.table_name"), exportParam.getExcludeTableClause("a.table_name"));

            pstmt = conn.prepareStatement(sqlOrdered);
            // Both parameters bind the same owner value; the query text decides where each one is
            // used.
            pstmt.setString(1, schema.getParamName());
            pstmt.setString(2, schema.getParamName());
            
       } else {
            sb = new StringBuffer(exportQuery.getSqlTables());
            sb.append(" order by a.table_name ");
            sql = sb.toString().replaceAll("'", "''");
            sql = MessageFormat.format(sql, exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                    exportParam.getExcludeTableClause("a.table_name"));
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schema.getParamName());
        }

        // If the chosen query fails when executed, its statement is closed and the plain table
        // query is prepared with the single owner parameter and run instead. A failure of that
        // second attempt propagates to the caller.
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            pstmt.close();
            sb = new StringBuffer(exportQuery.getSqlTables());
            sb.append(" order by a.table_name ");
            sql = sb.toString().replaceAll("'", "''");
            sql = MessageFormat.format(sql, exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                    exportParam.getExcludeTableClause("a.table_name"));
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schema.getParamName());
            rs = pstmt.executeQuery();
        }
        List<Table> list = new ArrayList<Table>();
        String schemaName = schema.getName();
        String tableName = null;
        String comment = null;
        boolean isLogging = false;

        while (rs.next()) {
            tableName = rs.getString(1);
            // Row layout: 1 name, 2 tablespace, 3 initrans, 4 pctfree, 5 logging, 6 property, 7
            // comment. Every value copied onto the table is paired with its setIvd flag set to
            // true, while the owner flag is set to false.
            Table table = new Table(schemaName, tableName, 1);
            table.setIvdOwner(false);

            String tsname = rs.getString(2);
            // The tablespace goes through the remap setting before it is stored, so the export
            // carries the target tablespace name.
            table.setTsName(applyRemapTablespace(tsname));
            table.setIvdTsName(true);

            table.setProperty(rs.getInt(6));
            table.setIvdProperty(true);

            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setIniTrans(rs.getInt(3));
            physAttr.setIvdIniTrans(true);

            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);

            // Only the exact string YES turns logging on; any other value gives false.
            isLogging = rs.getString(5).equals("YES");
            physAttr.setLogging(isLogging);
            physAttr.setIvdLogging(true);
            table.setPhysAttr(physAttr);
            table.setIvdPhysAttr(true);

            comment = rs.getString(7);
            // Tables whose comment column is null never receive a comment or a comment flag.
            if (comment != null) {
                table.setComment(comment);
                table.setIvdComment(true);
                comment = null;
            }
            list.add(table);
        }
        pstmt.close();

        Table[] tables = list.toArray(new Table[] {});
        // For a schema with no tables, nothing below runs, so no directories, trace line or
        // objects are written.
        if (tables.length > 0) {
            exportDirectories(tables, schema);
            exportFile.trace(Messages.getString("ModeUser3.0"), true);

            // All enrichment calls receive the same array and change its Table objects in place.
            // The list passed to makeObject holds those same objects, so it sees every change.
            setTableColumn(tables, schema);
            setTablePartition(tables, schema);

            setExternalTableInfo(tables, schema);
            setTableLobColProp(tables, schema);
            // Row data is exported only when row export is switched on in the parameters.
            if (exportParam.isRows()) {
                exportTableRows(tables);
            }

            exportInfo.makeObject(list, schema.getName());
        }
    }

    /**
     * Empty here, so tables from this exporter carry no LOB column properties.
     */
    protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {
    }
    
    /**
     * Reads columns 1 name, 2 view text, 3 flag and 4 comment for each view of the schema. View
     * columns are filled before the trace line and the hand-off, and only when at least one view
     * exists.
     */
    protected void exportViews(Schema schema) throws SQLException, IOException {
        String sql = exportQuery.getSqlViews();
        MLogger.DEBUG("Export query for views : " + sql + "\t" + " (owner : " + schema.getParamName()
                + ", schema name : " + schema.getName() + ")");

        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();
        String schemaName = schema.getName();
        String viewName = null;
        String viewText = null;
        String comment = null;
        List<View> list = new ArrayList<View>();

        while (rs.next()) {
            viewName = rs.getString(1);
            viewText = rs.getString(2);
            View view = new View(schemaName, viewName, viewText, 1);
            view.setIvdOwner(false);
            view.setFlag(rs.getInt(3));
            comment = rs.getString(4);
            if (comment != null) {
                view.setComment(comment);
                view.setIvdComment(true);
            }
            list.add(view);
        }
        pstmt.close();

        View[] views = list.toArray(new View[] {});
        if (views.length > 0) {
            setViewColumn(views, schema);
            exportFile.trace(Messages.getString("ModeUser3.1"), true);
            exportInfo.makeObject(list, schema.getName());
        }
    }

    protected void exportConstraints(Schema schema) throws SQLException, IOException {
        // Constraint export can be switched off, in which case no query is run at all.
        if (!exportParam.isConstraint()) {
            return;
        }
        String sql = exportQuery.getSqlConstraint();
        sql = sql.replaceAll("'", "''");
        // Quotes are doubled for MessageFormat, and the single placeholder is filled with an empty
        // string, so the query has no extra clause.
        sql = MessageFormat.format(sql, "");

        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());

        ResultSet rs = pstmt.executeQuery();
        String schemaName = null;
        String constName = null;
        String objectName = null;
        String typeStr = null;
        int constType = -1;
        List<Constraint> constList = new ArrayList<Constraint>();

        while (rs.next()) {
            schemaName = rs.getString(5);
            constName = rs.getString(1);
            objectName = rs.getString(2);
            typeStr = rs.getString(3);

            // Type codes: CHECK 1, PRIMARY KEY 2, UNIQUE 3, and NOT NULL 5 only when
            // useInlineNotNullConstraint is false. Rows of any other type, REFERENTIAL included,
            // are skipped; referential constraints are built with type 4 in exportRefConstraints.
            if (typeStr.equals("CHECK")) {
                constType = 1;
            } else if (typeStr.equals("UNIQUE")) {
                constType = 3;
            } else if (typeStr.equals("PRIMARY KEY")) {
                constType = 2;
            } else if (typeStr.equals("NOT NULL") && !useInlineNotNullConstraint) {
                constType = 5;
            } else {
                continue;
            }

            // The owner comes from column 5 and the table name is remapped. The constraint name
            // and the two numeric arguments are passed as they stand.
            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType,
                    1, 2);
            constraint.setIvdOwner(false);

            String status = rs.getString(4);
            // Only the exact status ENABLED enables the constraint; any other status disables it.
            if (status.equals("ENABLED")) {
                constraint.setEnabled(true);
            } else {
                constraint.setEnabled(false);
            }

            constraint.setCondition(rs.getString(6));
            // The manual flag is true only for Y.
            constraint.setManualFlag(rs.getString(7).equals("Y"));
            constList.add(constraint);
        }
        pstmt.close();

        if (constList.size() > 0) {
            exportFile.trace(Messages.getString("ModeUser3.2"), true);
            // Passing -1, or any value other than 4, makes setOwnConstColumn select only
            // non-referential column rows.
            setOwnConstColumn(-1, constList, new Schema[] { schema });
            exportInfo.makeObject(constList, schema.getName());
        }
    }

    /**
     * Covers all given schemas in one query, with one placeholder per schema. For example, two
     * schemas produce "owner in ( ?, ?)", and parameters 1 and 2 bind the two owners in array
     * order. An empty array, or constraint export being off, returns before any SQL runs.
     */
    public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {
        if (!exportParam.isConstraint() || schemas.length == 0) {
            return;
        }

        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
        sb.append("  where owner in ( ");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(") ");
        sb.append("    and con_type = 'REFERENTIAL' ");
        sb.append("  order by owner, constraint_name");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }

        ResultSet rs = pstmt.executeQuery();

        String schemaName = null;
        String constName = null;
        String objectName = null;
        String status = null;
        // Every row read here is referential, so the type code is fixed at 4.
        int constType = 4;
        List<Constraint> constList = new ArrayList<Constraint>();

        while (rs.next()) {
            schemaName = rs.getString(5);
            constName = rs.getString(1);
            objectName = rs.getString(2);

            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType,
                    1, 2);
            constraint.setIvdOwner(false);

            status = rs.getString(4);
            if (status.equals("ENABLED")) {
                constraint.setEnabled(true);
            } else {
                constraint.setEnabled(false);
            }

            constraint.setCondition(rs.getString(6));
            constraint.setManualFlag(rs.getString(7).equals("Y"));

            // Only CASCADE and SET NULL are recorded as a delete rule; any other value leaves the
            // rule and its flag unset.
            String delRule = rs.getString(8);
            if (delRule.equals("CASCADE") || delRule.equals("SET NULL")) {
                constraint.setDeleteRule(delRule);
                constraint.setIvdDeleteRule(true);
            }

            constList.add(constraint);
        }
        pstmt.close();

        // The order matters. setRefConst must attach each referenced constraint before
        // setRefConstCol runs, because constraints whose getRefConst is null get no referenced
        // columns.
        if (constList.size() > 0) {
            exportFile.trace(Messages.getString("ModeUser3.3"), true);
            setOwnConstColumn(4, constList, schemas);
            setRefConst(constList, schemas);
            setRefConstCol(constList, schemas);
        }

        // Each constraint is handed over on its own with its own schema name, because the list
        // spans several schemas. With an empty list, the loop does nothing.
        Constraint constraint = null;
        for (int i = 0; i < constList.size(); i++) {
            constraint = constList.get(i);
            exportInfo.makeObject(constraint, constraint.getSchemaName());
        }
    }

    /**
     * Matches referenced-key columns to constraints in one pass over a scrollable result set;
     * previous() only works because of the TYPE_SCROLL_INSENSITIVE option. The key is the
     * constraint's full name, a dot, then the referenced constraint's full name, compared with
     * column 1.
     */
    protected void setRefConstCol(List constList, Schema[] schemas) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
        sb.append("   and a.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(") ");
        sb.append(" order by a.owner, a.constraint_name, b.owner, b.constraint_name, "
                + "          c.position ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        ResultSet rs = pstmt.executeQuery();
        // Constraints without a referenced constraint consume no rows, so the cursor stays where
        // the next matching constraint expects it.
        for (int i = 0; i < constList.size(); i++) {
            Constraint constraint = (Constraint) constList.get(i);
            Constraint refConst = constraint.getRefConst();
            if (refConst != null) {
                List<String> colList = new ArrayList<String>();
                String key = new StringBuffer().append(constraint.getFullName()).append(".").append(
                        refConst.getFullName()).toString();

                int comp = 0;
                String name = null;
                String column = null;
                // rows are sorted by name; step back once past the current key
                while (rs.next()) {
                    name = rs.getString(1);
                    column = rs.getString(2);
                    // Example with keys K1 then K2 and rows K1, K1, K2: the first two rows add
                    // columns to K1. The third compares negative, so it is pushed back and read
                    // first for K2. A row whose name sorts before the key is skipped.
                    comp = key.compareTo(name);
                    if (comp == 0) {
                        colList.add(column);
                    } else {
                        if (comp < 0) {
                            rs.previous();
                            break;
                        }
                    }
                }
                // The list is set even when empty, so the referenced constraint always ends up
                // with a column list.
                refConst.setColList(colList);
            }
        }
        pstmt.close();
    }

    /**
     * Fills each constraint's own columns, in position order, by the same merge walk on
     * getFullName. Every constraint gets a fresh list, which is empty when no row matches. A
     * constType of 4 selects referential rows; any other value selects all other types.
     */
    protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
        sb.append("  where b.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(") ");
        // These join conditions tie each column row to its constraint by owner and name.
        sb.append("    and b.owner = a.owner ");
        sb.append("    and b.constraint_name = a.constraint_name ");
        if (constType == 4) {
            sb.append("    and b.con_type = 'REFERENTIAL' ");
        } else {
            sb.append("    and b.con_type != 'REFERENTIAL' ");
        }
        sb.append("  order by b.owner, b.constraint_name, a.position ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        ResultSet rs = pstmt.executeQuery();

        String key = null;
        String name = null;
        String column = null;

        int constCnt = constList.size();
        for (int i = 0; i < constCnt; i++) {
            Constraint constraint = (Constraint) constList.get(i);
            key = constraint.getFullName();
            List<String> colList = new ArrayList<String>();

            int comp = 0;
            while (rs.next()) {
                name = rs.getString(1);
                column = rs.getString(2);
                comp = key.compareTo(name);
                if (comp == 0) {
                    colList.add(column);
                } else {
                    if (comp < 0) {
                        rs.previous();
                        break;
                    }
                }
            }
            constraint.setColList(colList);
        }
        pstmt.close();
    }

    /**
     * Attaches the referenced constraint to each referential constraint. Column 7 holds the
     * referencing constraint's full name and is tested for equality, not order: the first row that
     * differs is pushed back and ends the current constraint. The other columns are 1 name, 2
     * object, 3 type, 4 status, 5 condition and 6 owner.
     */
    protected void setRefConst(List constList, Schema[] schemas) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
        sb.append("   and a.owner in (");
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(" ?");
        }
        sb.append(")");
        sb.append("order by a.owner, a.constraint_name ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        ResultSet rs = pstmt.executeQuery();

        // This variable lives outside both loops, so a type other than PRIMARY KEY or UNIQUE keeps
        // the previous row's code, or -1 on the first row.
        int constType = -1;
        for (int i = 0; i < constList.size(); i++) {
            Constraint constraint = (Constraint) constList.get(i);
            String key = constraint.getFullName();

            while (rs.next()) {
                String fullName = rs.getString(7);
                String schemaName = rs.getString(6);
                String constName = rs.getString(1);
                String objectName = rs.getString(2);

                if (!key.equals(fullName)) {
                    rs.previous();
                    break;
                }

                String typeStr = rs.getString(3);
                if (typeStr.equals("PRIMARY KEY")) {
                    constType = 2;
                } else if (typeStr.equals("UNIQUE")) {
                    constType = 3;
                }

                Constraint refConst = new Constraint(constName, schemaName,
                        objectName, constType, 1, 2);
                String status = rs.getString(4);
                if (status.equals("ENABLED")) {
                    refConst.setEnabled(true);
                } else {
                    refConst.setEnabled(false);
                }
                refConst.setCondition(rs.getString(5));
                // Each matching row replaces the referenced constraint set by the row before, so
                // when several rows match, the last one is kept.
                constraint.setRefConst(refConst);
                // The ref-owner flag is cleared only when both constraints belong to the same
                // schema.
                if (constraint.getSchemaName().equals(schemaName)) {
                    constraint.setIvdRefOwner(false);
                }
            }
        }
        pstmt.close();
    }

    /**
     * Single-schema form, working from the constraints already stored on the schema. Rows are
     * ordered by type group (CHECK, UNIQUE, PRIMARY KEY, REFERENTIAL), then seq, then column
     * position. Non-referential constraints are skipped without consuming rows, and the same K1/K2
     * merge rule applies to the rest.
     */
    protected void setRefConstCol(Schema schema) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
        sb.append("   and a.owner = ? " + " order by decode(a.con_type, 'CHECK',1, 'UNIQUE',2, 'PRIMARY KEY',3, 'REFERENTIAL',4), "
                + "          seq, " + "          c.position ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        List<Constraint> constList = schema.getConstList();
        int constCnt = constList.size();
        for (int i = 0; i < constCnt; i++) {
            Constraint constraint = constList.get(i);
            if (constraint.getConstraintType() != 4) {
                continue;
            }

            Constraint refConst = constraint.getRefConst();
            if (refConst != null) {
                List<String> colList = new ArrayList<String>();
                String key = new StringBuffer().append(constraint.getFullName()).append(".").append(
                        refConst.getFullName()).toString();
                int comp = 0;
                String name = null;
                String column = null;
                while (rs.next()) {
                    name = rs.getString(1);
                    column = rs.getString(2);
                    comp = key.compareTo(name);
                    if (comp == 0) {
                        colList.add(column);
                    } else {
                        if (comp < 0) {
                            rs.previous();
                            break;
                        }
                    }
                }
                refConst.setColList(colList);
            }
        }
        pstmt.close();
    }

    /**
     * Empty hook, so no materialized views are exported.
     */
    protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {
    }

    /**
     * Empty hook, so no materialized view logs are exported.
     */
    protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException {
    }

    /**
     * Reads partitions ordered by table name, then partition number, and walks them alongside the
     * name-ordered table array from exportTables, pushing back rows that belong to a later table.
     */
    protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlTablePartition());
        sb.append(" order by a.table_name, b.partition_no ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String tableName = null;
        String partName = null;
        String highValue = null;
        String tsName = null;
        String partitioningType = null;
        int pctFree = 0;
        int iniTrans = 0;

        int tableCnt = tables.length;
        Table table = null;
        for (int i = 0; i < tableCnt; i++) {
            table = tables[i];
            tableName = table.getName();
            List<Partition> partitions = new ArrayList<Partition>();

            int comp = 0;
            while (rs.next()) {
                // This overwrites the local name taken from the array. From here on, the array
                // entry is read only through table.getName().
                tableName = rs.getString(1);
                partName = rs.getString(2);
                highValue = rs.getString(3);
                tsName = rs.getString(5);
                pctFree = rs.getInt(6);
                iniTrans = rs.getInt(7);
                partitioningType = rs.getString(8);

                // Example with tables A then B and rows A, A, B: A gets two partitions. The B row
                // compares positive, is pushed back, and becomes B's first partition. Rows for
                // names that sort before the current table are skipped.
                comp = tableName.compareTo(table.getName());
                // row belongs to the current table
                if (comp == 0) {
                    // The partition key columns are fetched again for every partition row.
                    // Initrans and pctfree are passed as strings, and the tablespace is remapped.
                    List<String> colList = getTablePartColumn(table, schema);
                    Partition partition = new Partition(colList.toArray(new String[] {}), partitioningType, partName,
                            highValue, "" + iniTrans, "" + pctFree, applyRemapTablespace(tsName));
                    partitions.add(partition);
                } else {
                    // a row of a later table is kept for that table
                    if (comp > 0) {
                        rs.previous();
                        break;
                    }
                }
            }

            // result exist
            if (partitions.size() > 0) {
                // A table with no partition rows keeps its partition and flag unset.
                table.setPartition(partitions.toArray(new Partition[] {}));
                table.setIvdPartition(true);
            }
        }
        pstmt.close();
    }

    /**
     * Always returns null, so no subpartitions are produced here.
     */
    protected SubPartition[] setTableSubPartition(String schema, String tableName, String partName) throws SQLException {
        return null;
    }

    /**
     * Empty here, so no flashback time is set.
     */
    protected void setFlashbackTime() throws SQLException {
    }
    
    /**
     * Empty here, so schema statistics are not exported.
     */
    public void exportSchemaStats(Schema[] schemas, AbstractModeTable modeTable) throws SQLException, IOException {
    }
}
