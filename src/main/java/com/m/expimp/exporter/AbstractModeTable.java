/*
 * Exports requested tables in table mode by reading each table's metadata from the data dictionary
 * over the main connection and recording it, with its dependent objects, through exportInfo.
 * exportTable is the driver, and start calls it after setFlashbackTime. It first resolves every
 * table and fills in its directories, columns, comments and LOB properties. Next it hands the
 * whole list to worker threads that write the rows. Only after the last worker has finished does
 * it record each table with its indexes, constraints and grants, then the referential constraints,
 * then statistics if asked. Subclasses supply the version-specific lookups through the abstract
 * methods.
 */
package com.m.expimp.exporter;

import com.ice.tar.TarArchive;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.v3.ExportRows3;
import com.m.expimp.exporter.v4.ExportRows4;
import com.m.expimp.exporter.v4sp1.ExportRows4SP1;
import com.m.expimp.exporter.v5sp1.ExportRows5SP1;
import com.m.expimp.exporter.v6.ExportRows6;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexGlobalPartition;
import com.m.toolcom.IndexLocalPartition;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * 테이블 모드 export 작업을 담당한다.
 */
public abstract class AbstractModeTable {

    protected AbstractExportInfo exportInfo;
    protected Connection conn;
    /**
     * One connection per row-worker slot, used as tableConn[t] for slot t in exportTableRows, so
     * it needs at least as many entries as the effective thread count.
     */
    protected Connection[] tableConn;
    protected FileManager exportFile;
    protected ParamManager exportParam;

    /**
     * Supplies the SQL text for every dictionary lookup; several getters may return null, which
     * switches the matching feature off, as in exportDirectories, setExternalTableInfo and the
     * char-length probe in setTableColumn.
     */
    protected AbstractExportQuery exportQuery;

    /**
     * Read once in the constructor; when true, setTableColumn calls setIvdNullable(true) on every
     * column it builds, not only on columns of tables where isIvdIotType holds.
     */
    protected boolean useInlineNotNullConstraint;

    protected boolean hasXMLTypeAsObject;

    /**
     * Pulls the main and per-worker connections from the connection manager and the export file
     * and parameters from exportInfo, so all later methods share these same objects.
     */
    public AbstractModeTable(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        this.exportInfo = exportInfo;
        this.exportQuery = exportQuery;
        this.conn = exportConn.getMainConn();
        this.tableConn = exportConn.getTableConn();
        this.exportFile = exportInfo.getExportFile();
        this.exportParam = exportInfo.getExportParam();

        // The flag is a primitive copy, so changing the parameter after construction does not
        // affect this instance.
        this.useInlineNotNullConstraint = exportParam.isUseInlineConstraint();
    }

    /**
     * 테이블모드 내보내기 작업을 시작 한다.
     * 
     * @throws Exception
     */
    public void start()
            throws Exception {

        try {
            // Runs before any of the metadata or row queries that exportTable issues.
            setFlashbackTime();

            // Both branches run the same export; the flag only decides whether exportTableStats is
            // called at the very end.
            if (exportParam.isStatistics()) {
                exportTable(true);
            } else {
                exportTable(false);
            }
        } catch (Exception e) {
            // Logged here and rethrown unchanged, so the caller still sees the original exception.
            MLogger.ERROR(e);
            throw e;
        }
    }

    /**
     * 테이블 정보 및 관련 오브젝트에 대한 내보내기 작업을 수행한다.
     * 
     * @param isStatistics
     * @throws SQLException
     * @throws IOException
     * @throws Exception
     */
    public void exportTable(boolean isStatistics)
            throws SQLException, IOException, Exception {

        // Each Entity carries the dictionary names (schema, table, partition) and also the schema
        // name as given in the parameters, which drives the schema lookup.
        Entity[] tables = this.exportParam.getTables(2);
        Table table = null;
        Schema schema = null;
        String schemaName = null;
        String tableName = null;
        String partitionName = null;
        // Holds one Table per entity in the same order as tables, which the second loop relies on
        // when it pairs list.get(i) with tables[i].
        List list = new ArrayList();

        int tableCnt = tables.length;
        for (int i = 0; i < tableCnt; i++) {
            schemaName = tables[i].getSchemaName();
            tableName = tables[i].getTableName();
            partitionName = tables[i].getPartitionName();

            schema = getSchemaOfTable(tables[i].getParamSchemaName());
            table = getTableFromName(schemaName, tableName);
            // The partition name is called with length() below, so it must be non-null; an empty
            // string means the whole table is exported.
            table.setSelectedPartition(partitionName);

            // Partition names from the table are compared against the requested name wrapped in
            // double quotes, ignoring case, so a request for p1 matches a partition named "P1".
            if (partitionName.length() > 0) {
                boolean partitionPresent = false;
                Partition[] partitions = table.getPartitions();
                if (null != partitions) {
                    for (int j = 0; j < partitions.length; j++) {
                        if (partitions[j].getPatitionName().equalsIgnoreCase(
                                new StringBuffer().append("\"").append(partitionName).append("\"").toString())) {
                            partitionPresent = true;
                        }
                    }
                }
                // An unknown partition aborts the export before any row worker starts; directories
                // already recorded for earlier tables in the loop stay recorded.
                if (!partitionPresent) {
                    throw new Exception(new StringBuffer().append(Messages.get("AbstractModeTable.0")).append(
                            schemaName).append(".").append(tableName).append(":").append(partitionName).toString());
                }
            }

            exportDirectories(table);

            // Columns are loaded before the LOB properties, and both before rows are exported,
            // since the row workers receive these same Table objects.
            setTableColumn(table);
            setTableLobColProp(table, schemaName);
            // The per-table trace line is written only when the export file is not in statistics
            // mode.
            if (!exportFile.isStatistics()) {
                exportFile.trace(
                        new StringBuffer().append(Messages.get("AbstractModeTable.1")).append(schemaName).append(".")
                                .append(tableName).toString(), true);
            }
            list.add(table);
        }

        // Rows for all tables are exported together here; exportTableRows returns only after every
        // worker has finished, so no table object is recorded while rows are still being written.
        if (this.exportParam.isRows()) {
            // 테이블 데이터 내보내기 작업을 수행한다.
            exportTableRows(list);
        }

        for (int i = 0; i < list.size(); i++) {
            table = (Table) list.get(i);
            // The remap changes the name of the Table object itself (remapTable is the same
            // reference; the row workers may have renamed it already). After the record is made
            // the source name is put back, because the index, constraint and privilege exports
            // look the table up by it and remap the names they write themselves.
            if (exportParam.getRemapTable().size() > 0) {
                Table remapTable = table;
                remapTable.setName(applyRemapTable(table.getName()));

                // 테이블 정보를 개체 저장소에 담는다.
                exportInfo.makeObject(remapTable);
                // Restores the name from tables[i], which is correct only because list and tables
                // share the same index order.
                table.setName(tables[i].getTableName());
            } else {
                // 테이블 정보를 개체 저장소에 담는다.
                exportInfo.makeObject(table);
            }

            // The schema is looked up again per table; after the loop the variable keeps the last
            // table's schema, which is what exportTableStats receives.
            schema = getSchemaOfTable(table.getParamSchema());

            // 테이블 인덱스 오브젝트 정보를 내보낸다.
            exportTableIndex(table, schema);

            // 테이블 제약 조건 오브젝트 정보를 내보낸다.
            exportTableConsts(table);

            // 테이블상의 객체 권한을 내보낸다.
            exportTableObjPriv(table);
        }

        // 테이블이 참조하는 제약조건 정보를 내보낸다.
        exportTableRefConsts(tables);

        if (isStatistics) {
            // 테이블 통계 정보 구축을 위한 통계 정보를 출력한다.
            exportTableStats((Table[]) list.toArray(new Table[0]), schema);
        }
    }

    /**
     * 입력받은 이름의 스키마 정보를 조회하여 반환한다.
     * 
     * @param strName
     * @return
     * @throws SQLException
     */
    public Schema getSchemaOfTable(String strName)
            throws SQLException {
        // Returns null when the lookup finds no row; only the first row is used, taking the name
        // from column 1 and the user id from column 2.
        Schema schema = null;
        MLogger.DEBUG("exportSchema()");
        MLogger.INFO(new StringBuffer().append("Export query for schema : ").append(exportQuery.getSqlTableUser())
                .toString());

        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableUser());
        pstmt.setString(1, strName);

        ResultSet rs = pstmt.executeQuery();
        if (rs.next()) {
            String name = rs.getString(1);
            int userid = rs.getInt(2);
            schema = new Schema(name, "", 1);
            schema.setUserId(userid);
        }
        pstmt.close();
        return schema;
    }

    /**
     * 입력받은 테이블 이름 정보를 가진 테이블 객체를 생성하여 반환한다.
     * 
     * @param schemaName
     * @param tableName
     * @return
     * @throws SQLException
     * @throws IOException
     * @throws Exception
     */
    protected abstract Table getTableFromName(String schemaName, String tableName)
            throws SQLException, IOException, Exception;

    /**
     * 테이블 컬럼 정보를 설정한다.
     * 
     * @param table
     * @throws SQLException
     */
    protected void setTableColumn(Table table)
            throws SQLException {

        // Two probe queries decide the shape of the column query: one chooses the variant with
        // character length, and the other decides whether the virtual_column flag is selected as
        // column 12.
        boolean hasCharLengthColumn = false;
        boolean hasVirtualColumn = false;
        String sql = null;
        ResultSet rs = null;

        // A null probe query leaves hasCharLengthColumn false; otherwise any SQLException from
        // running it is read as the column being absent, so the plain column query is used.
        if (this.exportQuery.getSqlCheckCharLengthColumn() != null) {
            Statement stmt = conn.createStatement();
            try {
                rs = stmt.executeQuery(exportQuery.getSqlCheckCharLengthColumn());
                hasCharLengthColumn = true;
            } catch (SQLException e) {
                hasCharLengthColumn = false;
            } finally {
                stmt.close();
            }
        }

        if (hasCharLengthColumn) {
            sql = exportQuery.getSqlTableColumnTableWithCharLength();
        } else {
            sql = exportQuery.getSqlTableColumnTable();
        }

        Statement stmtColumns = conn.createStatement();
        try {
            // This probe succeeds only if all_tab_cols has a virtual_column column; failure of any
            // kind makes the column query skip that column.
            rs = stmtColumns.executeQuery("select 1 from all_tab_cols where virtual_column = 'Y'");
            hasVirtualColumn = true;
        } catch (SQLException e) {
            hasVirtualColumn = false;
        } finally {
            stmtColumns.close();
        }

        // FOTMATTING으로 대입시 문자열의 작은 값을 처리함.
        sql = sql.replaceAll("'", "''");

        if (hasVirtualColumn) {
            // The {0} placeholder in the column query receives ", virtual_column ", which adds
            // result column 12 read in the loop below.
            sql = MessageFormat.format(sql, ", virtual_column ");
        } else {
            sql = MessageFormat.format(sql, "");
        }

        // Binds the table's parameter-form schema and table name, which is the form the dictionary
        // query expects.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());

        rs = pstmt.executeQuery();

        Column col = null;
        ArrayList columnList = new ArrayList();
        // Result columns 4 to 11 feed default, length, precision, scale, nullable, encryption
        // type, salt and char semantics in that order; each value is flagged as set with its
        // setIvd call.
        while (rs.next()) {
            col = new Column(null, table.getParamName(), rs.getString(2), rs.getString(3), 1,
                    Utils.toToolComTarget(exportParam.getServerVer()));

            col.setDefaultExp(rs.getString(4));
            col.setIvdDefault(true);
            col.setLength(rs.getInt(5));
            col.setIvdLength(true);
            col.setPrec(rs.getInt(6));
            col.setIvdPrec(true);
            col.setScale(rs.getInt(7));
            col.setIvdScale(true);
            col.setNullable(rs.getString(8));
            // Nullability is marked for output only when inline NOT NULL constraints are requested
            // or the table reports isIvdIotType.
            if (this.useInlineNotNullConstraint || table.isIvdIotType()) {
                col.setIvdNullable(true);
            }
            col.setLong2Clob(false);
            col.setSizeRatio(exportParam.getSizeRatio());
            col.setEncryptionType(rs.getString(9));
            col.setSalt(rs.getString(10));
            col.setCharSemantics(rs.getString(11));
            if (hasVirtualColumn) {
                // Column 12 exists only when the virtual-column probe succeeded, so this read must
                // stay inside the check.
                col.setIvdVirtual(rs.getString(12).equals("Y"));
            }
            columnList.add(col);
        }

        pstmt.close();

        // Comments are matched onto the built columns before they are stored on the table, so
        // setColumns receives the commented objects.
        this.exportColumnComments(table.getParamSchema(), table.getParamName(), columnList);

        table.setColumns((Column[]) columnList.toArray(new Column[0]));
        table.setIvdColList(true);
    }

    /**
     * Attaches column comments by matching each comment row to the first column whose name is
     * exactly equal, compared case-sensitively; rows with a null comment or no matching column are
     * ignored, and the search is linear per row.
     */
    private void exportColumnComments(String userName, String tableName, ArrayList columnList)
            throws SQLException {
        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableColumnsComment());
        pstmt.setString(1, userName);
        pstmt.setString(2, tableName);

        String columnName = null;
        String columnComment = null;

        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            columnName = rs.getString(1);
            columnComment = rs.getString(2);

            if (null == columnComment) {
                continue;
            }
            for (Iterator iter = columnList.iterator(); iter.hasNext();) {
                Column column = (Column) iter.next();
                if (columnName.equals((column.getName()))) {
                    column.setComment(columnComment);
                    column.setIvdComment(true);
                    break;
                }
            }
        }
        pstmt.close();
    }

    /**
     * 주어진 테이블의 파티션 정보를 설정한다.
     * 
     * @param table
     * @throws SQLException
     */
    protected abstract void setTablePartition(Table table)
            throws SQLException;

    protected abstract SubPartition[] setTableSubPartition(String tableName, String schemaName, String partitionName);

    /**
     * 주어진 테이블의 subpartition list 컬럼 정보를 설정한다.
     * 
     * @param tableName
     * @param schemaName
     * @return List
     * @throws SQLException
     */
    protected List setTableSubPartColumns(String tableName, String schemaName)
            throws SQLException {
        // Binds schema first and table second, the reverse of this method's parameter order;
        // returns the subpartition key column names in query order, or an empty list.
        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitionColumns());
        pstmt.setString(1, schemaName);
        pstmt.setString(2, tableName);
        ResultSet rs = pstmt.executeQuery();

        List list = new ArrayList();
        while (rs.next()) {
            String colName = rs.getString(1);
            list.add(colName);
        }
        pstmt.close();
        return list;
    }

    /**
     * 파티션 컬럼 적보를 List 형태로 리턴한다.
     * 
     * @param table
     * @return List
     * @throws SQLException
     */
    protected List getTablePartColumn(Table table)
            throws SQLException {
        // Returns the partition key column names in query order, bound with the table's
        // parameter-form schema and name; an empty list means the query found no key columns.
        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTablePartColumn());
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());
        ResultSet rs = pstmt.executeQuery();

        List list = new ArrayList();
        while (rs.next()) {
            String colName = rs.getString(1);
            list.add(colName);
        }
        pstmt.close();

        return list;
    }

    /**
     * ALL_DIRECTORIES 접근 여부 확인
     */
    private boolean checkAllDirectories() {
        // Reports whether ALL_DIRECTORIES is visible to the current user; any SQL error or a zero
        // count yields false, so directory export is skipped instead of failing the export.
        String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_DIRECTORIES'";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                if (rs.getInt(1) > 0)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } catch (SQLException se) {
            return false;
        } finally {
            // Close failures are swallowed so they cannot replace the boolean result returned from
            // the try block.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) { }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * EXTERNAL_TABLES 접근 여부 확인
     */
    private boolean checkExternalTables() {
        // Same visibility check as checkAllDirectories, for ALL_EXTERNAL_TABLES; an SQL error or a
        // zero count gives false and disables setExternalTableInfo.
        String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS "
                + " WHERE OBJECT_NAME = 'ALL_EXTERNAL_TABLES'";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                if (rs.getInt(1) > 0)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } catch (SQLException se) {
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) { }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * directory 정보를 export 한다.
     * 
     * @param table
     * @throws SQLException
     * @throws IOException
     */
    protected void exportDirectories(Table table)
            throws SQLException, IOException {
        String directoryQuery = exportQuery.getSqlDirectory();

        // Either a null query from the query provider or an invisible ALL_DIRECTORIES view makes
        // this a no-op for the table.
        if (directoryQuery == null || !checkAllDirectories()) {
            return;
        }
        MLogger.DEBUG(new StringBuffer().append("Export query for directory : ").append(directoryQuery).append(
                "\t (owner : ").append(table.getParamSchema()).append(")").toString());

        // A scrollable result set is requested because the scan below calls rs.previous().
        PreparedStatement pstmt = conn.prepareStatement(directoryQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, table.getParamSchema());
        ResultSet rs = pstmt.executeQuery();

        Directory directory = null;
        List directories = new ArrayList();
        String curName = table.getParamName();
        // Expects rows sorted by table name in the same order as String.compareTo: rows for
        // earlier tables are skipped, equal rows are collected, and the first later name ends the
        // scan. With current EMP and rows DEPT, EMP, EMP, SALES, two directories are collected and
        // the scan stops at SALES.
        while (rs.next()) {
            String tableName = rs.getString(1);
            String dirName = rs.getString(2);
            String path = rs.getString(3);

            int comp = curName.compareTo(tableName);
            if (comp == 0) {

                directory = new Directory(dirName, path);
                directories.add(directory);

            } else if (comp < 0) {
                rs.previous();
                break;
            }
        }
        pstmt.close();

        // Nothing is written unless at least one directory matched the table.
        if (directories.size() > 0) {

            exportFile.trace(Messages.get("AbstractModeTable.2"), true);

            // The CREATE ANY DIRECTORY and DROP ANY DIRECTORY system privileges for the table's
            // schema are recorded before the directories themselves.
            exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", table.getSchemaName(), 1));

            exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", table.getSchemaName(), 1));
            exportFile.trace(Messages.get("AbstractModeTable.3"), true);

            // The owner info for the whole list comes from the last directory built in the scan.
            exportInfo.makeObject(directories, directory.getUserInfo());
        }

    }

    /**
     * 테이블의 external table 정보를 설정한다.
     * 
     * @param table
     * @throws SQLException
     * @throws IOException
     */
    protected void setExternalTableInfo(Table table)
            throws SQLException, IOException {
        // Either a null query from the query provider or an invisible ALL_EXTERNAL_TABLES view
        // leaves the table unchanged.
        String externalTableQuery = exportQuery.getSqlExternalTableInfoForTable();

        if (externalTableQuery == null || !checkExternalTables()) {
            return;
        }

        PreparedStatement pstmt = conn.prepareStatement(externalTableQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String default_directory_name = null;
        String access_parameter = null;
        String location = null;
        // Each row overwrites the previous values, so with several rows the last one wins; any row
        // marks the table external, which makes exportTableRows skip its data.
        while (rs.next()) {
            default_directory_name = rs.getString(1);
            access_parameter = rs.getString(2);
            location = rs.getString(3);

            table.setDirName(default_directory_name);
            table.setAccessParam(access_parameter);
            table.setLocation(location);
            table.setIvdExternal(true);
        }
        pstmt.close();

    }

    /**
     * 테이블 데이터를 내보내기 위한 쓰레드를 생성한다.
     * 
     * @param tables
     * @throws SQLException
     * @throws IOException
     * @throws Exception
     */
    protected void exportTableRows(List tables)
            throws SQLException, IOException, Exception {
        // Schedules one worker per unpartitioned table, or one per partition, onto a fixed pool of
        // slots guarded by the threadActive array, which also serves as the monitor for waiting.
        Partition partition = null;
        Table table = null;
        // The count must be at least 1 and no larger than tableConn.length, since slots index both
        // arrays.
        int threadCnt = this.exportParam.getThreadCnt();

        // A compressed archive is a single shared stream that each worker packs every finished
        // file into, so row export drops to one worker no matter what thread count is set.
        if (this.exportParam.isCompress()) {
            threadCnt = 1;
        }

        // threadActive[t] is true while slot t has a running worker; each worker receives the
        // array and its slot index, and the wait loops below only resume when the array is
        // notified.
        AbstractExportRows[] exportRows = new AbstractExportRows[threadCnt];
        boolean[] threadActive = new boolean[threadCnt];
        for (int i = 0; i < threadCnt; i++) {
            // All slots start free before any worker is created.
            threadActive[i] = false;
        }

        int t = 0;
        int tableCnt = tables.size();
        int partitionCnt = 0;
        Partition[] partitions = null;

        // The archive or zip stream is opened on the export file once, unless an earlier call
        // already handed one to exportFile, so every worker writes into the same compress object.
        if (this.exportParam.isCompress() && this.exportFile.getCompressObj() == null) {
            // Only the exact string TAR selects a tar archive; any other pack type produces a zip
            // stream on the same output file.
            if (this.exportParam.getPackType().equals("TAR")) {
                OutputStream os = new FileOutputStream(this.exportParam.getFile());
                // The archive is built on the raw file stream with 20 * 1024 = 20480 as its block
                // size.
                TarArchive archive = new TarArchive(os, 20 * 1024);
                this.exportFile.setCompressObject(archive);

            } else {
                ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(this.exportParam.getFile())));
                this.exportFile.setCompressObject(zos);
            }
        }

        // The label lets the unpartitioned branch jump from inside its wait loop straight to the
        // next table.
        tableLoop:
        for (int i = 0; i < tableCnt; i++) {
            table = (Table) tables.get(i);

            // external 테이블은 데이터를 내보내지 않는다.
            if (table.isIvdExternal()) {
                continue;
            }

            partitions = table.getPartitions();
            // A table without partitions gets a single worker for all its rows.
            if (null == partitions) {
                while (true) {
                    synchronized (threadActive) {
                        // The first free slot wins; with threadCnt 3 and flags [true, false, true]
                        // the search stops at t = 1, while t == threadCnt means every slot is
                        // busy.
                        for (t = 0; t < threadCnt; t++) {
                            if (!threadActive[t]) {
                                break;
                            }
                        }

                        // Chooses the worker by server version: 3 uses ExportRows3, 4 uses
                        // ExportRows4, 5 and 6 use ExportRows4SP1, 7 uses ExportRows5SP1, and 8 or
                        // any other value uses ExportRows6.
                        if (t < threadCnt) {
                            if (this.exportParam.getServerVer() == 3)
                                exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, this.exportParam
                                        .getLog(), this.exportFile, this.exportParam);
                            else if (this.exportParam.getServerVer() == 4) {
                                exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, this.exportParam
                                        .getLog(), this.exportFile, this.exportParam);
                            } else if (this.exportParam.getServerVer() == 6 || this.exportParam.getServerVer() == 5) {
                                exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam);

                            } else if (this.exportParam.getServerVer() == 7) {
                                exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam);
                            } else if (this.exportParam.getServerVer() == 8) {
                                exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam);
                            } else {
                                exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam);
                            }
                            // The slot is marked busy while the lock is still held, so the next
                            // search cannot hand the same slot and connection to a second worker.
                            threadActive[t] = true;
                            Thread thr = new Thread(exportRows[t]);
                            thr.start();
                            continue tableLoop;
                        }

                        try {
                            // Releases the lock until some thread notifies the array; an interrupt
                            // is only logged, and the loop searches the slots again.
                            threadActive.wait();
                        } catch (InterruptedException e) {
                            MLogger.ERROR(e);
                        }
                    }
                }
            }

            String selecctedPartion = table.getSelectedPartition();
            // A selected partition is wrapped in double quotes unless it already starts with one,
            // so P1 becomes "P1" for the case-insensitive comparison below.
            if (null != selecctedPartion && selecctedPartion.length() > 0 && !selecctedPartion.startsWith("\"")) {
                selecctedPartion = new StringBuffer().append("\"").append(selecctedPartion).append("\"").toString();
            }
            // getPartitionCnt bounds the loop over the partitions array, so it must not exceed
            // partitions.length.
            partitionCnt = table.getPartitionCnt();
            for (int j = 0; j < partitionCnt; j++) {
                partition = partitions[j];

                // When one partition was requested, every other partition is skipped but still
                // counted into the table's exported-partition count.
                if (null != selecctedPartion && selecctedPartion.length() > 0
                        && !selecctedPartion.equalsIgnoreCase(partition.getPatitionName())) {
                    table.setExportedPartitionCnt(table.getExportedPartitionCnt() + 1);
                    continue;
                }

                while (true) {
                    synchronized (threadActive) {
                        for (t = 0; t < threadCnt; t++) {
                            if (!threadActive[t]) {
                                break;
                            }
                        }

                        if (t < threadCnt) {
                            // The shared Table object's selected partition is set just before each
                            // worker is created, and the worker also receives the Partition
                            // itself.
                            table.setSelectedPartition(partition.getPatitionName());
                            if (this.exportParam.getServerVer() == 3)
                                exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, this.exportParam
                                        .getLog(), this.exportFile, this.exportParam, partition);
                            else if (this.exportParam.getServerVer() == 4) {
                                exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, this.exportParam
                                        .getLog(), this.exportFile, this.exportParam, partition);
                            } else if (this.exportParam.getServerVer() == 6 || this.exportParam.getServerVer() == 5) {
                                exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam, partition);

                            } else if (this.exportParam.getServerVer() == 7) {
                                exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam, partition);
                            } else if (this.exportParam.getServerVer() == 8) {
                                exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam, partition);
                            } else {
                                exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t,
                                        this.exportParam.getLog(), this.exportFile, this.exportParam, partition);
                            }
                            threadActive[t] = true;
                            Thread thr = new Thread(exportRows[t]);
                            thr.start();
                            // Leaves only the wait loop, moving on to the next partition of the
                            // same table.
                            break;
                        }

                        try {
                            threadActive.wait();
                        } catch (InterruptedException e) {
                            MLogger.ERROR(e);
                        }
                    }
                }
            }
        }

        // Blocks until every slot flag is false, so the method returns only after all workers have
        // finished.
        synchronized (threadActive) {
            for (int i = 0; i < threadCnt; i++) {
                while (threadActive[i]) {
                    try {
                        threadActive.wait();
                    } catch (InterruptedException e) {
                        MLogger.ERROR(e);
                    }
                }
            }
        }
    }

    /**
     * 사용자의 롤을 조회하여 DBA를 가졌는지 판단한다.
     * 
     * @return
     * @throws SQLException
     * @throws IOException
     */
    private boolean isDBA()
            throws SQLException, IOException {

        // True only when the role query returns a first row whose first column is above zero; no
        // row gives false. Each call runs the query again.
        boolean isDBA = false;

        PreparedStatement pstmt = conn.prepareStatement(this.exportQuery.getUserRole());
        ResultSet rs = pstmt.executeQuery();

        if (rs.next() && rs.getInt(1) > 0) {
            isDBA = true;
        }
        pstmt.close();

        return isDBA;
    }

    /**
     * 테이블 객체 권한 정보를 내보낸다.
     * 
     * @param table
     * @throws SQLException
     * @throws IOException
     */
    protected void exportTableObjPriv(Table table)
            throws SQLException, IOException {
        MLogger.DEBUG(new StringBuffer().append("table name : ").append(table.getName()).toString());
        // Grants are exported only when the grant parameter is set.
        if (!exportParam.isGrant()) {
            return;
        }

        String tableObjPrivsQuery = "";
        // A DBA user reads privileges through the DBA variant of the query, and any other user
        // through the regular one.
        if (isDBA()) {
            tableObjPrivsQuery = this.exportQuery.getSqlTableObjPrivsDBA();
        } else {
            tableObjPrivsQuery = this.exportQuery.getSqlTableObjPrivs();
        }

        PreparedStatement pstmt = conn.prepareStatement(tableObjPrivsQuery);
        // The query takes schema and table twice, at positions 1 to 4.
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());
        pstmt.setString(3, table.getParamSchema());
        pstmt.setString(4, table.getParamName());
        ResultSet rs = pstmt.executeQuery();

        List list = new ArrayList();
        while (rs.next()) {
            // Result columns: 1 privilege, 2 owner, 3 object name, 4 grant option, 5 grantee.
            String priv = rs.getString(1);
            String owner = rs.getString(2);
            String objName = rs.getString(3);
            String grantee = rs.getString(5);

            // The written grant carries the remapped table name, while the dictionary name objName
            // is still passed to the column lookup.
            ObjPriv objPriv = new ObjPriv(priv, grantee, owner, applyRemapTable(objName), 1);
            objPriv.setIvdOwner(true);
            objPriv.setOption(rs.getInt(4));

            // Every privilege other than SELECT, such as UPDATE or INSERT, gets an extra query for
            // its column list.
            if (!priv.equals("SELECT")) {
                setObjPrivColumn(objPriv, objName);
            }

            list.add(objPriv);
        }
        pstmt.close();

        if (list.size() > 0) {
            exportFile.trace(Messages.get("AbstractModeTable.4"), true);
            // 객체 권한 정보를 개체 저장소에 담는다.
            exportInfo.makeObject(list, table.getSchemaName());
        }
    }

    /**
     * 테이블 객체 권한 컬럼 정보를 내보낸다.
     * 
     * @param objPriv
     * @param objName the table's source name, which the dictionary holds; objPriv carries the
     *            remapped one
     * @throws SQLException
     * @throws IOException
     */
    protected void setObjPrivColumn(ObjPriv objPriv, String objName)
            throws SQLException, IOException {
        // Uses the same DBA-or-regular query choice as exportTableObjPriv, and so runs the role
        // query once more per call.
        boolean isDBA = isDBA();

        StringBuffer sb = new StringBuffer(isDBA ? this.exportQuery
                .getSqlObjPrivColsDBA()
                : this.exportQuery.getSqlObjPrivCols());

        // A WHERE clause is appended here, so the base query text must not contain its own.
        sb.append(" where grantee = ? ").append("   and owner = ? ").append("   and table_name = ? ").append(
                "   and privilege = ? ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        // Double quotes are stripped from grantee, owner and table name, turning "SCOTT" into
        // SCOTT, while the privilege name is bound as is.
        pstmt.setString(1, objPriv.getGrantee().replaceAll("\"", ""));
        pstmt.setString(2, objPriv.getOwner().replaceAll("\"", ""));
        pstmt.setString(3, objName.replaceAll("\"", ""));
        pstmt.setString(4, objPriv.getName());
        ResultSet rs = pstmt.executeQuery();

        List list = new ArrayList();
        while (rs.next()) {
            list.add(rs.getString(1));
        }
        pstmt.close();

        objPriv.setColList(list);
    }

    /**
     * 테이블 인덱스 정보를 내보낸다.
     * 
     * @param table
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportTableIndex(Table table, Schema schema)
            throws SQLException, IOException {
        // Indexes are exported only when the index parameter is set.
        if (!exportParam.isIndex()) {
            return;
        }

        StringBuffer sb = new StringBuffer(this.exportQuery.getSqlIndexes());
        // The conditions start with and, so the base query must already end inside a WHERE clause;
        // the order by index name is what the merge scan in setIndexPartition depends on.
        sb.append("   and a.table_owner = ? ").append("   and a.table_name = ? ").append(
                " order by a.index_name ");

        MLogger.DEBUG(new StringBuffer().append("Export query for table index : ").append(sb.toString()).append(
                "\t (table owner : ").append(table.getParamSchema()).append(", table name : ").append(
                        table.getParamName()).append(")").toString());

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());
        ResultSet rs = pstmt.executeQuery();

        // Schema and name are read from the table as restored after its record was made, and the
        // name is then remapped for the index record.
        String tableSchema = table.getSchemaName();
        String tableName = table.getName();

        List list = new ArrayList();
        while (rs.next()) {
            // Result columns: 2 uniqueness, 3 index name, 4 pct free, 5 ini trans, 6 tablespace, 7
            // logging, 9 index owner, 10 partitioned, 11 index type, 13 locality, 14 partitioning
            // type.
            String indexName = rs.getString(3);
            String indexSchema = rs.getString(9);

            Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(rs.getString(6)));
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);

            // UNIQUE sets type 2, but an R-TREE or XML prefix on the index type then replaces it
            // with 5 or 6.
            if (indexUniqueString.equals("UNIQUE")) {
                index.setIndexType(2);
            }
            if (indexTypeString.startsWith("R-TREE")) {
                index.setIndexType(5);
            } else if (indexTypeString.startsWith("XML")) {
                index.setIndexType(6);
            }
            index.setIvdIndexType(true);

            // The /REV suffix is matched without regard to case and marks the index as reverse.
            if (indexTypeString.toUpperCase().endsWith("/REV")) {
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }

            // Parsed once per index row; -1 leaves parallel off, any other number is used as the
            // parallel value, and a non-numeric setting throws NumberFormatException.
            int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));
            if (-1 == indexParallelCnt) {
                index.setIvdParallel(false);
            } else {
                index.setIvdParallel(true);
                index.setParalValue(indexParallelCnt);
            }

            // INDEX_NOLOGGING=Y forces no logging; otherwise logging is set true only when the
            // dictionary reports LOGGING, and the index's own value is kept in every other case.
            if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
                index.setIsLogging(false);
            } else if (rs.getString(7).equals("LOGGING")) {
                index.setIsLogging(true);
            }
            index.setIvdLogging(true);

            // Only pct free and ini trans are copied into the physical attributes.
            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);

            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // For a partitioned index, LOCAL maps to 1 and GLOBAL to 2, and any other locality
            // aborts the export; partitioning type HASH maps to 3, RANGE to 1, LIST to 2 and
            // anything else to 4.
            if (rs.getString(10).equals("YES")) {
                // Partition 정보 설정 :
                index.setIvdPartitioned(true);
                String localityStr = rs.getString(13);
                int locality;
                if ("LOCAL".equals(localityStr)) {
                    locality = 1;
                } else if ("GLOBAL".equals(localityStr)) {
                    locality = 2;
                } else {
                    throw new UnsupportedOperationException(new StringBuffer().append("Unsupported Locality : ").append(
                            localityStr).toString());
                }

                String partitionTypeStr = rs.getString(14);
                int partitionType;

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

            // 소유자의 인덱스에 대한 컬럼 정보를 설정한다.
            setIndexColumn(index, table.getParamName());
            list.add(index);
        }
        pstmt.close();

        Index[] indexes = (Index[]) list.toArray(new Index[0]);

        if (list.size() > 0) {
            // Builds a one-name condition such as IN ('EMP') and formats it into the partition
            // condition template for the partition query.
            List tableNameList = new ArrayList();
            tableNameList.add(table.getParamName());
            String tableNameCondition = getTableNameCondition(tableNameList);
            tableNameCondition = MessageFormat.format(exportQuery.getSqlNormalIndexPartitionsCondition(),
                    tableNameCondition);

            // Partition details are filled in before the indexes are recorded.
            setIndexPartition(indexes, schema, tableNameCondition);

            exportFile.trace(Messages.get("AbstractModeTable.5"), true);

            // 테이블 인덱스 정보를 개체 저장소에 담는다.
            exportInfo.makeObject(list, table.getSchemaName());
        }
    }

    /**
     * 테이블의 인덱스 컬럼 정보를 설정한다.
     * 
     * @param index
     * @param tableName the table's source name, which the dictionary holds; index carries the
     *            remapped one
     * @throws SQLException
     */
    protected void setIndexColumn(Index index, String tableName)
            throws SQLException {
        // The appended text holds three placeholders while four values are bound, so the base
        // query must supply the first one, which receives the index owner.
        StringBuffer sb = new StringBuffer(this.exportQuery.getSqlIndColTable());

        sb.append("   and index_name = ? ").append("   and table_owner = ? ").append("   and table_name = ? ")
                .append(" order by column_position ");

        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
        pstmt.setString(2, index.getName().replaceAll("\"", ""));
        pstmt.setString(3, index.getTableSchema().replaceAll("\"", ""));
        pstmt.setString(4, tableName);

        ResultSet rs = pstmt.executeQuery();
        List list = new ArrayList();
        while (rs.next()) {
            String colName = rs.getString(1);
            String desc = rs.getString(2);
            // Each entry is the column name, a space and the second result column; for example SAL
            // with DESC becomes SAL DESC.
            list.add(new StringBuffer().append(colName).append(" ").append(desc).toString());
        }
        pstmt.close();

        index.setColList(list);
        index.setIvdColList(true);
    }

    /**
     * index partition 정보를 설정한다.
     * 
     * @param indexes
     * @param schema
     * @param tableNameCondition
     * @throws SQLException
     */
    protected void setIndexPartition(Index[] indexes, Schema schema, String tableNameCondition)
            throws SQLException {
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE(new StringBuffer().append("start. indexes : ").append(indexes).append(" schema : ").append(
                    schema).toString());
        }
        // Walks one partition result set across all the indexes as a merge, so the indexes array
        // and the rows must both be ordered by index name in String.compareTo order.
        String sql = this.exportQuery.getSqlNormalIndexPartitions();
        // FOTMATTING으로 대입시 문자열의 작은 값을 처리함.
        sql = sql.replaceAll("'", "''");
        sql = MessageFormat.format(sql, tableNameCondition);
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Query : ").append(sql).toString());
        }
        // A scrollable result set is requested because the merge below steps back with
        // rs.previous().
        PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        // 파티션 정보 설정:
        String partitioningType;
        int indexCnt = indexes.length;
        for (int i = 0; i < indexCnt; i++) {
            Index index = indexes[i];
            String indexName = index.getName();
            List list = new ArrayList();

            // Rows for smaller names are skipped, equal names add partitions, and a larger name
            // steps back one row so the next index reads it. With indexes I1, I2 and rows I1, I1,
            // I2, index I1 collects two entries and I2 then collects one.
            while (rs.next()) {
                String curName = rs.getString(1);
                String localityStr = rs.getString(3);
                partitioningType = rs.getString(4);

                int comp = indexName.compareTo(curName);
                if (comp == 0) {
                    IndexPartition indexPartition = index.getIndexPartition();

                    // The partition key columns are queried again for every matching row, not once
                    // per index.
                    List colList = getIndexPartColumn(index, schema);
                    indexPartition.setPartKeyColList(colList);

                    List partitionDescList = indexPartition.getPartitionDesc();

                    // Every LOCAL row adds a local partition named from column 7 with its remapped
                    // column-8 tablespace, whatever its partitioning type.
                    if ("LOCAL".equals(localityStr)) {
                        if (partitioningType.equals("RANGE") || partitioningType.equals("LIST")
                                || partitioningType.equals("HASH")) {
                            IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));

                            localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8)));
                            partitionDescList.add(localPartition);
                        } else {
                            IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));

                            localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8)));
                            partitionDescList.add(localPartition);

                        }
                    } else if ("GLOBAL".equals(localityStr)) {
                        // GLOBAL HASH rows add a type 3 partition and GLOBAL RANGE rows a type 1
                        // partition with its column-9 bound; rows with other global types add
                        // nothing.
                        if (partitioningType.equals("HASH")) {
                            IndexGlobalPartition globalPartition = new IndexGlobalPartition(3);

                            globalPartition.setPartitionName(rs.getString(7));
                            List tablespaceList = new ArrayList();
                            tablespaceList.add(applyRemapTablespace(rs.getString(8)));
                            globalPartition.setTablespaceNames(tablespaceList);
                            partitionDescList.add(globalPartition);

                        } else if (partitioningType.equals("RANGE")) {
                            IndexGlobalPartition globalPartition = new IndexGlobalPartition(1);

                            globalPartition.setPartitionName(rs.getString(7));
                            List tablespaceList = new ArrayList();
                            tablespaceList.add(applyRemapTablespace(rs.getString(8)));
                            globalPartition.setTablespaceNames(tablespaceList);
                            globalPartition.setBound(rs.getString(9));
                            partitionDescList.add(globalPartition);
                        }
                    }

                    indexPartition.setPartitionDesc(partitionDescList);
                    index.setIndexPartition(indexPartition);
                } else if (comp < 0) {
                    rs.previous();
                    break;
                }
            }
        }
        pstmt.close();
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE("end");
        }
    }

    /**
     * index partition의 컬럼 정보를 설정한다.
     * 
     * @param index
     * @param schema
     * @return
     * @throws SQLException
     */
    protected List getIndexPartColumn(Index index, Schema schema)
            throws SQLException {
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE(new StringBuffer().append("start. index : ").append(index).append(" schema : ").append(schema)
                    .toString());
        }
        String sql = this.exportQuery.getSqlNormalIndexPartitionColumns();
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Query : ").append(sql).toString());
        }
        // Binds the schema's parameter name and the index name with double quotes removed; the
        // list keeps query order.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, index.getName().replaceAll("\"", ""));

        ResultSet rs = pstmt.executeQuery();
        List list = new ArrayList();
        while (rs.next()) {
            String colName = rs.getString(1);
            list.add(colName);
        }
        pstmt.close();
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE(new StringBuffer().append("end ").append(list).toString());
        }

        return list;
    }

    /**
     * constraint 정보를 설정한다.
     * 
     * @param table
     * @throws SQLException
     * @throws IOException
     */
    protected abstract void exportTableConsts(Table table)
            throws SQLException, IOException;

    /**
     * 입력받은 테이블이 참조하는 제약 조건 정보를 내보낸다.
     * 
     * @param tables
     * @throws SQLException
     * @throws IOException
     */
    protected abstract void exportTableRefConsts(Entity[] tables)
            throws SQLException, IOException;

    protected abstract void setConstColumn(Constraint constraint)
            throws SQLException;

    protected abstract void setRefConst(Constraint constraint)
            throws SQLException;

    protected abstract void setTableLobColProp(Table table, String schemaName)
            throws SQLException;

    protected abstract void setFlashbackTime()
            throws SQLException;

    /**
     * Get the Condition of NAME IN ('A', 'B')
     * 
     * @param tableConditionList
     * @return
     */
    protected String getTableNameCondition(List tableConditionList) {
        // Returns an empty string for a null or empty list; otherwise quotes are stripped and
        // single quotes doubled, so EMP and "O'B" become IN ('EMP', 'O''B').
        StringBuffer sb = new StringBuffer("");
        if (tableConditionList != null && tableConditionList.size() > 0) {
            sb.append("IN ('");

            for (int i = 0; i < tableConditionList.size(); i++) {
                if (i == 0) {
                    sb.append(((String) tableConditionList.get(i)).replace("\"", "").replace("'", "''"));
                } else {
                    sb.append("', '").append(((String) tableConditionList.get(i)).replace("\"", "").replace("'", "''"));
                }
            } // end of for
            sb.append("')");
        }
        return sb.toString();
    }

    /**
     * 입력 받은 tablespace 이름에 대해 remap 된 이름으로 변환한다.
     * 
     * @param tablespace
     * @return
     */
    protected String applyRemapTablespace(String tablespace) {
        // The map is keyed by unquoted names: a match returns the mapped value as stored, and a
        // miss returns the input unchanged, quotes included.
        Map ruleMap = this.exportParam.getRemapTablespace();

        if (ruleMap.size() <= 0) {
            return tablespace;
        }

        String value = (String) ruleMap.get(tablespace.replaceAll("\"", ""));
        if (value != null) {
            return value;
        }

        return tablespace;
    }

    /**
     * Looks up the remap rule by the unquoted table name, so both EMP and "EMP" match a rule for
     * EMP; with EMP mapped to EMP2 the result is "EMP2", while an unmatched name comes back
     * untouched.
     */
    protected String applyRemapTable(String table) {
        Map ruleMap = this.exportParam.getRemapTable();

        if (ruleMap.size() <= 0) {
            return table;
        }

        // A mapped value comes back double-quoted, as AbstractModeUser and the row workers give it.
        String value = (String) ruleMap.get(table.replaceAll("\"", ""));
        if (value != null) {
            return "\"" + value + "\"";
        }

        return table;
    }

    /**
     * 통계 정보 구축을 위한 통계 정보를 내보낸다.
     * 
     * @param tables
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected abstract void exportTableStats(Table[] tables, Schema schema)
            throws SQLException, IOException;
}
