/*
 * Exports the database objects owned by a set of user schemas. makeSchemaObjects drives the run:
 * types for all schemas first, then a per-schema pass over sequences, tables, indexes,
 * constraints, links, synonyms, views, materialized views and libraries, then one pass each for
 * referential constraints, PSMs and object privileges across every schema. Most export methods
 * read query text from exportQuery, run it on conn, turn rows into toolcom objects (Constraint,
 * Index, PSM, Partition, LobColProp) and hand them to exportInfo.makeObject. exportTables
 * refreshes the shared hasXMLTypeAsObject flag, which setTableLobColProp reads to choose its
 * query. setTableLobColProp and setTablePartition merge one name-sorted result set against the
 * tables array, so that array must be in the same ascending name order.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5.Messages;
import com.m.expimp.exporter.v5sp1.ModeUser5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.PSM;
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
 * User-mode exporter that reuses the ModeUser5SP1 flow and overrides type, table, constraint,
 * index, PSM, LOB and partition handling.
 */
public class ModeUser6 extends ModeUser5SP1 {

    public ModeUser6(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        super(exportInfo, exportConn, exportQuery);
    }

    /**
     * Types go out once for all schemas before any table, and the referential constraints, PSMs
     * and privileges run after the loop with the whole array, so each of those is one query over
     * every owner.
     */
    public void makeSchemaObjects(Schema[] schemas) throws SQLException, IOException {
        MLogger.DEBUG(schemas.toString());

        int schemaCnt = schemas.length;
        this.exportTypes(schemas);

        for (int i = 0; i < schemaCnt; i++) {

            // Writes the trace message followed by the name of the schema being exported.
            this.exportFile.trace(Messages.getString("ModeUser6.0") + schemas[i].getName(), true);

            this.exportSequences(schemas[i]);
            this.exportTables(schemas[i]);

            this.exportNormalIndexes(schemas[i]);
            this.exportConstraints(schemas[i]);

            this.exportDBLink(schemas[i]);
            this.exportSynonyms(schemas[i]);
            this.exportViews(schemas[i]);
            this.exportMaterializedViewLogs(schemas[i]);
            this.exportMaterializedViews(schemas[i]);
            this.exportMaterializedViewIndexes(schemas[i]);

            this.exportLibraries(schemas[i]);

        }

        this.exportRefConstraints(schemas);

        this.exportPSMs(schemas);

        this.exportObjPrivs(schemas);

    }

    /**
     * Re-probes XMLTYPE support before each schema's tables, so hasXMLTypeAsObject is current when
     * the inherited table export runs.
     */
    protected void exportTables(Schema schema) throws SQLException, IOException {
        this.hasXMLTypeAsObject = this.checkXMLTypeAsObject();
        super.exportTables(schema);
    }

    /**
     * Builds CHECK, UNIQUE, PRIMARY KEY and NOT NULL constraints for one schema and writes them as
     * one list. Referential constraints are handled separately in exportRefConstraints.
     */
    protected void exportConstraints(Schema schema) throws SQLException, IOException {

        if (exportParam.isConstraint() == false) {
            return;
        }

        boolean ivdDeferrable = false;

        ResultSet rs = null;
        // Dictionary probe: a count above zero means ALL_CONSTRAINTS has a DEFERRABLE column, so
        // the query can select the deferrable and deferred columns read further down.
        String sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";
        Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);

        if (rs.next())
            if (rs.getInt(1) > 0)
                ivdDeferrable = true;

        stmt.close();

        sql = exportQuery.getSqlConstraint();

        if (MLogger.isDebugEnabled())
            MLogger.DEBUG("Export query for constraint : " + sql + "\t (owner : " + schema.getParamName() + ", schema name : " + schema.getName() + ")");

        // MessageFormat treats a single quote as an escape, so every literal quote in the SQL is
        // doubled first; otherwise quoted SQL literals would be consumed and any {n} inside them
        // left unreplaced.
        sql = sql.replaceAll("\'", "\'\'");

        if (ivdDeferrable) {
            // Fills placeholders {0} to {3}: {0} is the optional extra select list, {1} and {2}
            // are the table-exclusion clauses built by exportParam, and {3} is always empty. With
            // the extra columns, rows carry them at positions 10 and 11.
            sql = MessageFormat.format(sql, ", deferrable, deferred ",
                    exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
                    exportParam.getExcludeTableClause("c.table_name"), "");
        } else {
            sql = MessageFormat
                    .format(sql, "", exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
                            exportParam.getExcludeTableClause("c.table_name"), "");
        }

        PreparedStatement pstmt = conn.prepareStatement(sql);

        // The query has two bind markers and both get the same owner name.
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());

        rs = pstmt.executeQuery();

        // Codes used here: CHECK 1, PRIMARY KEY 2, UNIQUE 3, NOT NULL 5. Any other type string
        // reaches the final else and is skipped, so constType is always set before a Constraint is
        // built.
        int constType = -1;
        List constList = new ArrayList();

        while (rs.next()) {

            String schemaName = rs.getString(5);
            String constName = rs.getString(1);
            String objectName = rs.getString(2);
            String iotType = rs.getString(9);
            String constraintTypeStr = rs.getString(3);

            if (constraintTypeStr.equals("CHECK"))
                constType = 1;
            else if (constraintTypeStr.equals("UNIQUE"))
                constType = 3;
            else if (constraintTypeStr.equals("PRIMARY KEY")) {
                // Primary keys whose column 9 reads IOT are not exported as separate constraints.
                if (iotType != null && iotType.equals("IOT"))
                    continue;
                constType = 2;
            } else if (constraintTypeStr.equals("NOT NULL")) {
                // NOT NULL rows are skipped when the inherited useInlineNotNullConstraint flag is
                // on, and also for IOT rows.
                if (useInlineNotNullConstraint == true)
                    continue;
                if (iotType != null && iotType.equals("IOT"))
                    continue;
                constType = 5;
            } else
                continue;

            // The table name goes through applyRemapTable, so the constraint targets the remapped
            // table name.
            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType,
                    1, 3);

            constraint.setIvdOwner(false);

            String enableStr = rs.getString(4);
            // Only the exact string ENABLED marks the constraint enabled. Any other status
            // disables it.
            if (enableStr.equals("ENABLED"))
                constraint.setEnabled(true);
            else
                constraint.setEnabled(false);

            constraint.setCondition(rs.getString(6));

            // Only read when the probe found the columns. Values other than DEFERRABLE or DEFERRED
            // leave the Constraint defaults in place.
            if (ivdDeferrable) {
                String isDeferrableStr = rs.getString(10);
                String initDeferred = rs.getString(11);

                if (isDeferrableStr.equals("DEFERRABLE")) {
                    constraint.setIvdDeferrable(true);
                    constraint.setDeferrable(true);
                }

                if (initDeferred.equals("DEFERRED")) {
                    constraint.setIvdInitDeferred(true);
                    constraint.setInitDeferred(true);
                }
            }

            // Every constraint from this query is flagged manual. exportRefConstraints instead
            // takes the flag from column 7.
            constraint.setManualFlag(true);

            constList.add(constraint);
        }

        pstmt.close();

        if (constList.size() > 0) {
            this.exportFile.trace(Messages.getString("ModeUser5.3"), true);

            // setOwnConstColumn takes a schema array, so the single schema is wrapped in a
            // one-element array and -1 is passed as the type argument.
            Schema[] schemas = new Schema[1];
            schemas[0] = schema;

            this.setOwnConstColumn(-1, constList, schemas);
            this.exportInfo.makeObject(constList, schema.getName());
        }
    }

    /**
     * Exports the referential constraints of all given schemas.
     * @param schemas
     * @throws SQLException
     */
    public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {

        // Returns early when constraint export is off. The empty-array check also prevents an
        // empty IN list below.
        if (exportParam.isConstraint() == false) {
            return;
        }

        if (schemas.length == 0)
            return;

        boolean ivdDeferrable = false;

        ResultSet rs = null;
        // Same ALL_CONSTRAINTS.DEFERRABLE probe as in exportConstraints. Here the optional columns
        // land at positions 9 and 10.
        String sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";
        Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);

        if (rs.next())
            if (rs.getInt(1) > 0)
                ivdDeferrable = true;

        stmt.close();

        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
        // Appends one bind marker per schema. For three schemas the clause becomes "where owner in
        // ( ?, ?, ?) ".
        sb.append("  where owner in ( ");

        for (int i = 0; i < schemas.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(" ?");
        }

        sb.append(") ");

        // Keeps only REFERENTIAL rows and drops tables whose names start with DR$ or DR#. Sorting
        // by owner and constraint name fixes the emit order.
        sb.append("    and con_type = \'REFERENTIAL\' and table_name not like 'DR$%' " +
                " and table_name not like 'DR#%' ");
        sb.append("  order by owner, constraint_name");

        if (ivdDeferrable) {
            // Quotes are doubled for MessageFormat as before. Only {0} is filled: either the extra
            // deferrable columns or nothing.
            sql = MessageFormat.format(sb.toString().replaceAll("\'", "\'\'"), ", deferrable, deferred ");
        } else {
            sql = MessageFormat.format(sb.toString().replaceAll("\'", "\'\'"), "");
        }

        PreparedStatement pstmt = conn.prepareStatement(sql);

        MLogger.DEBUG("Export query for ref constraint : " + sql);

        // Parameter index i + 1 pairs each marker, in order, with schemas[i].
        for (int i = 0; i < schemas.length; i++) {
            MLogger.DEBUG("\t ref constraint owner [" + i + "] : " + schemas[i].getParamName());
            pstmt.setString(i + 1, schemas[i].getParamName());
        }

        rs = pstmt.executeQuery();
        int constType = 0;

        List constList = new ArrayList();

        Constraint temp = null;
        while (rs.next()) {

            String schemaName = rs.getString(5);
            String constName = rs.getString(1);
            String objectName = rs.getString(2);

            // Every row from this query becomes a type-4 (referential) constraint.
            constType = 4;
            temp = new Constraint(constName, schemaName, applyRemapTable(objectName), constType, 1, 3);

            temp.setIvdOwner(false);

            String enableStr = rs.getString(4);
            if (enableStr.equals("ENABLED"))
                temp.setEnabled(true);
            else
                temp.setEnabled(false);

            temp.setCondition(rs.getString(6));

            String isManual = rs.getString(7);
            if (isManual.equals("Y"))
                temp.setManualFlag(true);
            else
                temp.setManualFlag(false);

            // Only CASCADE and SET NULL are recorded and flagged valid. Any other delete rule
            // keeps the Constraint default.
            String deleteRule = rs.getString(8);
            if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) {
                temp.setDeleteRule(deleteRule);
                temp.setIvdDeleteRule(true);
            }

            if (ivdDeferrable) {
                String isDeferrableStr = rs.getString(9);
                String initDeferred = rs.getString(10);

                if (isDeferrableStr.equals("DEFERRABLE")) {
                    temp.setIvdDeferrable(true);
                    temp.setDeferrable(true);
                }

                if (initDeferred.equals("DEFERRED")) {
                    temp.setIvdInitDeferred(true);
                    temp.setInitDeferred(true);
                }
            }

            constList.add(temp);
        }

        pstmt.close();

        if (constList.size() > 0) {
            this.exportFile.trace(Messages.getString("ModeUser4.1"), true);

            // The inherited helpers receive all schemas and fill in column and referenced-key
            // details on the same Constraint objects before anything is written.
            this.setOwnConstColumn(4, constList, schemas);
            this.setRefConst(constList, schemas);
            this.setRefConstCol(constList, schemas);
        }

        // Each constraint is written on its own under its own schema name. exportConstraints
        // instead passes one list with a single schema name.
        for (int i = 0; i < constList.size(); i++) {
            temp = (Constraint) constList.get(i);
            exportInfo.makeObject(temp, temp.getSchemaName());
        }

    }

    /**
     * XMLType을 오브젝트로 생성가능한 샘이면 true
     * @throws java.sql.SQLException
     */
    protected boolean checkXMLTypeAsObject() throws SQLException {
        // Returns true when ALL_TYPES has any row named XMLTYPE. On a query error the original
        // exception goes only to the log, and the thrown SQLException has no message or cause. The
        // statement and result set are closed in either case.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT 1 FROM ALL_TYPES WHERE TYPE_NAME = 'XMLTYPE'");
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            MLogger.ERROR(e);
            throw new SQLException();
        } finally {
            if (stmt != null)
                stmt.close();
            if (rs != null)
                rs.close();
        }
    }

    /**
     * Attaches LOB column properties to each table by merging the tables array with one result set
     * for the schema. The query variant that leaves out XMLType is chosen when hasXMLTypeAsObject
     * is set.
     */
    protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {

        StringBuffer sb = null;
        if (this.hasXMLTypeAsObject == false) {
            sb = new StringBuffer(exportQuery.getTableLobColProp());
        } else {
            sb = new StringBuffer(exportQuery.getTableLobColpropExceptXMLType());
        }

        // rows must be sorted by table name so one pass covers all tables
        sb.append("  order by a.table_name");

        // A scrollable result set is required because the merge calls rs.previous() to put back a
        // row that belongs to a later table.
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        //bind id
        pstmt.setString(1, schema.getParamName());

        ResultSet rs = pstmt.executeQuery();

        ArrayList lobColProp = new ArrayList();

        String tableName = null;

        int comp = 0;
        String curName = null;

        Table table = null;
        int tableCnt = tables.length;

        String columnName;
        String segmentName;
        String tsName;
        String inRow;

        // Merge example with tables [A, C] and rows A, B, C: A matches row A; row B compares
        // greater than A, so A is finished and B is stepped back. For table C, row B compares less
        // and is skipped, row C matches, and the leftover list is stored when the rows run out.
        for (int i = 0; i < tableCnt; i++) {
            table = tables[i];
            tableName = table.getName();

            while (rs.next()) {
                curName = rs.getString(1);
                columnName = rs.getString(2);
                segmentName = rs.getString(3);
                tsName = rs.getString(4);
                inRow = rs.getString(5);
                comp = tableName.compareTo(curName);
                if (comp == 0) {
                    // The in-row flag is true only when column 5 equals YES, ignoring case.
                    lobColProp.add(new LobColProp(columnName, inRow.equalsIgnoreCase("YES"), segmentName, tsName));
                } else if (comp >= 0) {
                    // Reached only when the current row's table sorts before this table, meaning
                    // the row belongs to a table absent from the array, so it is dropped.
                    continue;
                } else {
                    if (lobColProp.size() > 0) {
                        table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
                        table.setIvdColProp(true);
                        lobColProp.clear();
                    }
                    // Steps back one row so the next table's loop rereads the row that ended this
                    // one.
                    rs.previous();
                    break;
                }
            }

            // Stores properties collected when the result set ran out before a later table name
            // appeared.
            if (lobColProp.size() > 0) {
                table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
                table.setIvdColProp(true);
                lobColProp.clear();
            }
        }

        pstmt.close();
    }

    /**
     * 
     * @param schemas
     */
    protected void exportTypes(Schema[] schemas) throws SQLException, IOException {
        MLogger.DEBUG(schemas.toString());

        StringBuffer sb = new StringBuffer();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        for (int i = 0; i < schemas.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("\'");
            sb.append(String.valueOf(schemas[i].getParamName()).replace("'", "''"));
            sb.append("\'");
        }

        pstmt = conn.prepareStatement(exportQuery.getSqlTypes().replace("%s", sb.toString()));

        rs = pstmt.executeQuery();

        List typeList = new ArrayList();
        StringBuffer text = new StringBuffer("");

        String bufOwner = null;
        String bufType = null;
        String bufName = null;
        // With no rows at all, nothing is written and only the statement is closed.
        if (rs.next()) {
            bufType = rs.getString(1);
            bufName = rs.getString(2);
            bufOwner = rs.getString(3);
            String sourceFragmentText = rs.getString(4);
            if (sourceFragmentText != null) {
                text.append(sourceFragmentText);
            }

            while (rs.next()) {
                String type = rs.getString(1);
                String name = rs.getString(2);
                String owner = rs.getString(3);
                if (bufType.equals(type) && bufName.equals(name)) {
                    String sourceFragmentText1 = rs.getString(4);
                    if (sourceFragmentText1 != null) {
                        text.append(sourceFragmentText1);
                    }
                } else {
                    // When type or name changes, the buffered object is stored and a new buffer
                    // starts with the current row's fragment.
                    PSM psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
                    typeList.add(psm);
                    text = new StringBuffer("");
                    String sourceFragmentText2 = rs.getString(4);
                    if (sourceFragmentText2 != null) {
                        text.append(sourceFragmentText2);
                    }
                }
                bufType = type;
                bufName = name;
                bufOwner = owner;
            }
            // The last group is still buffered when the loop ends, so it is stored here.
            PSM psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
            typeList.add(psm);

            if (typeList.size() > 0) {
                if (MLogger.isInfoEnabled())
                    MLogger.INFO(Messages.getString("ModeUser6.3"));

                System.out.println(Messages.getString("ModeUser6.3"));

                if (exportParam.isScript()) {
                    exportFile.printToScript("-- " + Messages.getString("ModeUser6.3") + "\n", true);
                }
                // Types are written as one list with a null schema name.
                exportInfo.makeObject(typeList, null);
            }
        }
        pstmt.close();
    }

    /**
     * Attaches partitions to each table with the same sorted merge used by setTableLobColProp. An
     * interval column is read only when the probe query succeeds.
     */
    protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {

        boolean hasIntervalColumn = false;
        StringBuffer sb = null;
        ResultSet rs = null;
        //check interval column is exists.
        if (exportQuery.getSqlCheckIntervalColumn() != null) {
            // The probe runs only when exportQuery supplies one. Success means the interval column
            // exists, and any SQLException means it does not.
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
            sb = new StringBuffer(exportQuery.getSqlTablePartitionsWithInteval());
        } else {
            sb = new StringBuffer(exportQuery.getSqlTablePartition());
        }

        // Sorting by table and then partition number keeps each table's partitions together and in
        // order, which both the merge and the Partition array order rely on.
        sb.append(" order by a.table_name, b.partition_no ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        //bind id
        pstmt.setString(1, schema.getParamName());

        rs = pstmt.executeQuery();

        String tableName = null;

        int comp = 0;
        String curName = null;
        String partName = null;
        String highValue = null;
        String tsName = null;
        String partitioningType = null;
        String interval = null;

        Table table = null;
        int tableCnt = tables.length;
        int pctFree;
        int iniTrans;
        String defTsName;

        for (int i = 0; i < tableCnt; i++) {
            table = tables[i];
            tableName = table.getName();
            List partitions = new ArrayList();

            while (rs.next()) {
                curName = rs.getString(1);
                partName = rs.getString(2);
                highValue = rs.getString(3);
                tsName = rs.getString(5);
                pctFree = rs.getInt(6);
                iniTrans = rs.getInt(7);
                partitioningType = rs.getString(8);
                defTsName = rs.getString(9);
                if (hasIntervalColumn)
                    interval = rs.getString(10);
                else
                    interval = null;

                // Rows whose table sorts before the current table are skipped. A row whose table
                // sorts after it is stepped back and closes this table.
                comp = tableName.compareTo(curName);
                if (comp == 0) {
                    //여기서 get part column...
                    List colList = this.getTablePartColumn(table, schema);
                    // pctFree and iniTrans are passed as strings, and the tablespace goes through
                    // applyRemapTablespace.
                    Partition partition = new Partition((String[]) colList.toArray(new String[] {}), partitioningType,
                            partName, highValue, "" + iniTrans, "" + pctFree, applyRemapTablespace(tsName), null,
                            interval);

                    partition.setSubPartition(this.setTableSubPartition(schema.getParamName(), tableName, partName));
                    partitions.add(partition);
                } else if (comp < 0) {
                    rs.previous();
                    break;
                } else
                    continue;

            }

            if (partitions.size() > 0) {
                table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
                table.setIvdPartition(true);
            }
        }

        pstmt.close();
    }

    /**
    * 
    * @param schemas
    */
    protected void exportPSMs(Schema[] schemas) throws SQLException, IOException {
        MLogger.DEBUG(schemas.toString());

        StringBuffer sb = new StringBuffer();
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        for (int i = 0; i < schemas.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("\'");
            sb.append(String.valueOf(schemas[i].getParamName()).replace("'", "''"));
            sb.append("\'");
        }

        pstmt = conn.prepareStatement(exportQuery.getSqlPSM01().replace("%s", sb.toString()));

        rs = pstmt.executeQuery();

        List psmList = new ArrayList();
        StringBuffer text = new StringBuffer("");
        String bufOwner = null;
        String bufType = null;
        String bufName = null;
        if (rs.next()) {
            bufType = rs.getString(1);
            bufName = rs.getString(2);
            bufOwner = rs.getString(3);
            String tmp = rs.getString(4);
            if (tmp != null) {
                text.append(tmp);
            }

            PSM psm;
            while (rs.next()) {

                String type = rs.getString(1);
                String name = rs.getString(2);
                String owner = rs.getString(3);

                if (this.isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner)) {
                    String tmp1 = rs.getString(4);
                    if (tmp1 != null) {
                        text.append(tmp1);
                    }
                } else {
                    // Flushes the finished object with the same flag settings applied to the final
                    // one after the loop.
                    psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
                    psm.setWrappingFlag(false);
                    psm.setIvdOwner(false);
                    psm.setRemoveSchema(true);
                    psmList.add(psm);
                    text = new StringBuffer("");
                    String tmp2 = rs.getString(4);
                    if (tmp2 != null) {
                        text.append(tmp2);
                    }
                }
                bufType = type;
                bufName = name;
                bufOwner = owner;

            }

            psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
            psm.setWrappingFlag(false);
            psm.setIvdOwner(false);
            psm.setRemoveSchema(true);
            psmList.add(psm);

            if (psmList.size() > 0) {
                if (MLogger.isInfoEnabled())
                    MLogger.INFO(Messages.getString("ModeUser6.2"));

                System.out.println(Messages.getString("ModeUser6.2"));
                if (exportParam.isScript()) {
                    exportFile.printToScript("-- " + Messages.getString("ModeUser6.2"), true);
                }
                exportInfo.makeObject(psmList, null);
            }
        }
        pstmt.close();
    }

    /**
     * Exports the indexes of one schema, sorted by index name, after columns and partition details
     * are filled in. Both bind markers take the owner name.
     */
    protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {

        if (exportParam.isIndex() == false) {
            return;
        }

        StringBuffer sb = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        sb = new StringBuffer(exportQuery.getSqlIndexes());
        sb.append(" order by a.index_name ");

        pstmt = conn.prepareStatement(sb.toString());

        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());

        rs = pstmt.executeQuery();

        List list = new ArrayList();
        while (rs.next()) {
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);

            String tableSchema = rs.getString(8);
            String defaultTsName = rs.getString(6);
            String indexSchema = rs.getString(9);

            if (defaultTsName.equals("\"\"")) {// empty tablespace name: fall back to column 12
                defaultTsName = rs.getString(12);
            }

            // The table name and tablespace are remapped. Owner and table-owner flags are cleared,
            // as for constraints.
            Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(defaultTsName));
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);

            // UNIQUE sets type 2, then the type string can override it: R-TREE 5, XML 6, ending
            // BITMAP 4. A unique R-TREE index therefore ends as 5. The reverse flag is set
            // independently when the type string ends with /REV.
            if (indexUniqueString.equals("UNIQUE"))
                index.setIndexType(2);
            if (indexTypeString.toUpperCase().startsWith("R-TREE"))
                index.setIndexType(5);
            else if (indexTypeString.toUpperCase().startsWith("XML"))
                index.setIndexType(6);
            else if (indexTypeString.toUpperCase().endsWith("BITMAP"))
                index.setIndexType(4);
            index.setIvdIndexType(true);
            if (indexTypeString.toUpperCase().endsWith("/REV")) {
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            index.setIvdParallel(true);

            // The INDEX_PARALLEL_CNT setting is parsed again for every index row. A non-numeric
            // value makes Integer.parseInt throw.
            int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));

            // -1 : no parallel, otherwise parallel with the given degree
            if (-1 == indexParallelCnt) {
                index.setIsParallel(false);
            } else {
                index.setIsParallel(true);
                index.setParalValue(indexParallelCnt);
            }

            // index nologing
            if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
                index.setIsLogging(false);
            } else {
                if (rs.getString(7).equals("LOGGING")) {
                    index.setIsLogging(true);
                }
            }
            index.setIvdLogging(true);

            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);

            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // Partitioned indexes map locality LOCAL to 1 and GLOBAL to 2, and any other locality
            // aborts with UnsupportedOperationException. Partition types map HASH 3, RANGE 1, LIST
            // 2, and everything else to 4.
            if (rs.getString(10).equals("YES")) {
                index.setIvdPartitioned(true);
                int locality;
                int partitionType;
                String localityStr = rs.getString(13);
                if ("LOCAL".equals(localityStr)) {
                    locality = 1;
                } else if ("GLOBAL".equals(localityStr)) {
                    locality = 2;
                } else {
                    throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
                }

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

                IndexPartition indexPartition = new IndexPartition(locality, partitionType);
                indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
                index.setIndexPartition(indexPartition);
            }
            list.add(index);
        }

        pstmt.close();

        // The array and the list hold the same Index objects, so the columns and partitions set
        // through the array are present when the list is written.
        Index[] indexes = (Index[]) list.toArray(new Index[0]);

        if (indexes.length > 0) {
            exportFile.trace(Messages.getString("ModeUser6.1"), true);
            this.setIndexColumn(indexes, schema);
            this.setIndexPartition(indexes, schema);
            exportInfo.makeObject(list, schema.getName());
        }
    }

    /**
     * Runs one column query per index, binding schema and index names with double quotes removed.
     * Each column becomes its expression when one is present; otherwise it is the column name plus
     * direction, for example SAL with DESC gives "SAL DESC".
     */
    protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
        ResultSet rs;

        String indName;
        List list;
        int indexCnt = indexes.length;
        PreparedStatement pstmt = null;

        for (int i = 0; i < indexCnt; i++) {
            Index index = indexes[i];
            indName = index.getName();
            list = new ArrayList();
            // The statement is prepared and closed once per index.
            pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
            pstmt.setString(2, indName.replaceAll("\"", ""));

            rs = pstmt.executeQuery();
            while (rs.next()) {
                String colName = rs.getString(1);
                //ASC / DESC
                String desc = rs.getString(2);
                String expression = rs.getString(3);
                //function이 없어도 빈스트링으로 나옵니다.
                if (null != expression && expression.length() > 0) {
                    list.add(expression);
                } else {
                    list.add(colName + " " + desc);
                }

            }

            pstmt.close();

            index.setColList(list);
            index.setIvdColList(true);
        }
    }

}
