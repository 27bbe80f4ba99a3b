/*
 * Reads a schema's objects from the data dictionary over JDBC and turns each result row into a
 * Table, Index, Constraint, MaterializedView or MaterializedViewLog model object, which
 * exportInfo.makeObject then receives as a list. Each export method runs one query bound to the
 * schema's parameter name and builds its objects from the rows. It then calls set* helpers that
 * add column-level details before handing the list over. Most helpers merge a scrollable,
 * name-ordered result set against the array already built, stepping back one row with previous()
 * when the cursor moves past the current object. exportSchemaStats separately creates, fills,
 * exports and drops a DBMS_STATS statistics table for each schema, sharing exportParam and
 * exportFile with the table exporter it drives.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.v4sp1.ModeUser4SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.MaterializedViewLog;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Exporter Mode User 5 Version
 * 
 */
public class ModeUser5 extends ModeUser4SP1 {
     
    /**
     * @param exportInfo
     * @param exportConn
     * @param exportQuery
     */
    public ModeUser5(AbstractExportInfo exportInfo,
               ConnManager exportConn,
               AbstractExportQuery exportQuery) {
        
        // Only delegates to the superclass; conn, exportQuery, exportParam, exportFile, exportInfo
        // and the other fields used below are inherited, not declared here.
        super(exportInfo, exportConn, exportQuery);
    }
    
    /**
     * Make sequence, table, index, constraint, dblink, synonym, view, materialized view,
     * library, PSM, object privilege
     * @param schemas user list
     * @throws SQLException
     * @throws IOException
     */
    public void makeSchemaObjects(Schema[] schemas)
            throws SQLException, IOException {       
        MLogger.DEBUG(schemas.toString());
        // The per-schema call order below fixes the order in which each schema's objects reach
        // exportInfo: sequences, tables, normal indexes, non-referential constraints, database
        // links, synonyms, views, materialized view logs, materialized views, their indexes, then
        // libraries. The calls after the loop run once over the whole array, so their objects
        // follow every schema's own objects.
        int schemaCnt = schemas.length;
        for (int i = 0; i < schemaCnt; i++) {
            // One trace line per schema, made of a message text followed by the schema name, marks
            // where that schema's objects begin in the export trace.
            exportFile.trace(new StringBuffer().append(Messages.getString("ModeUser5.0"))
                    .append(schemas[i].getName()).toString(), true);
            exportSequences(schemas[i]);
            // each schema : table
            exportTables(schemas[i]); // 바로 밑에서 index 를 export
            exportNormalIndexes(schemas[i]);
            // constraints (excluding referential)
            // check, unique, not null, primary key 
            exportConstraints(schemas[i]);
            // dblink
            exportDBLink(schemas[i]);
            // synonyms 
            exportSynonyms(schemas[i]);
            // view 
            exportViews(schemas[i]);
            // materialized view log
            exportMaterializedViewLogs(schemas[i]);
            // materialized view
            exportMaterializedViews(schemas[i]);
            // materialized view index
            exportMaterializedViewIndexes(schemas[i]);
            // library objects
            exportLibraries(schemas[i]);
        }

        // referential constraints 
        // ref constraints 는 모든 스키마의 테이블을 처리한 후 최종적으로 처리한다
        exportRefConstraints(schemas);
        // package, procedure, function, trigger
        exportPSMs(schemas);
        // object privileges 
        exportObjPrivs(schemas);
                    
    } //makeSchemaObjects
    
    /**
     * 스키마별 통계 정보를 stat table 에 수집하여 테이블로 추출한 뒤 stat table 을 삭제한다.
     * 
     * @param schemas export 를 위해 선정된 스키마 목록
     * @param modeTable mode table
     * @throws SQLException 
     * @throws IOException 
     */
    public void exportSchemaStats(Schema[] schemas, AbstractModeTable modeTable)
                            throws SQLException, IOException {
        
        // Each schema that is not skipped goes through four steps in a fixed order: create the
        // stat table, fill it, export it as an ordinary table, and drop it. The generated name
        // returned by createStatTable is the only link between the steps, so it must be passed
        // unchanged to all three later calls.
        MLogger.DEBUG(new StringBuffer().append("Export statistics for schemas : ")
                .append(schemas.toString()).toString());

        int schemaCnt = schemas.length;
        
        for (int i = 0; i < schemaCnt; i++) {
            
            // 시스템 계정(user id 0, 12 ~ 15)은 정보수집하지 않음.
            if (schemas[i].getUserId() == 0 || schemas[i].getUserId() == 12 
                    || schemas[i].getUserId() == 13 || schemas[i].getUserId() == 14 
                    || schemas[i].getUserId() == 15 ) {
                // User ids 0 and 12 through 15 skip all four steps, so no stat table is created or
                // dropped for them; every other id is processed.
                continue;
            }

            String statTableName = createStatTable(schemas[i]);
            
            exportStatInfo(schemas[i], statTableName);
            
            // exportStatTable catches and logs every exception itself, so a failed table export
            // still lets this loop reach dropStatTable for the same name.
            exportStatTable(schemas[i], statTableName, modeTable);
            
            dropStatTable(schemas[i], statTableName);
             
        } //end of for
        
    } // end of method

    /**
     * 실제 수집한 통계 정보가 쌓일 테이블을 생성한다.
     * @param schema
     * @return 생성한 stat table 이름
     * @throws SQLException
     */
    private String createStatTable(Schema schema) throws SQLException {
        // statistics table 생성
        CallableStatement cstmt = 
                    conn.prepareCall("BEGIN DBMS_STATS.CREATE_STAT_TABLE(?, ?); END;");
        cstmt.setString(1, schema.getName());
        // The name is STAT_INFO_, five random capital letters, an underscore and the schema's
        // parameter name. For example, a parameter name APP and the random letters QKDZA give
        // STAT_INFO_QKDZA_APP. The table itself is created for the owner bound as the first
        // argument.
        String statTableName = new StringBuffer().append("STAT_INFO_")
                    .append(getRandomString(5)).append("_").append(schema.getParamName()).toString();
        cstmt.setString(2, statTableName);
        // Any SQLException from this call propagates out of exportSchemaStats, so the schemas
        // after this one are not processed.
        cstmt.execute();
        cstmt.close();
        
        return statTableName;
    } // end of method
    
    /**
     * 알파벳 A~Z 중에서 임의로 size 개의 문자를 뽑는다.
     * @param size 임의 문자열 크기
     * @return 임의의 문자열
     */
    private String getRandomString(int size) {
        StringBuffer sb = new StringBuffer();
        // A fresh Random is built on every call, so no generator state is shared between calls; a
        // size of 0 returns an empty string.
        Random random = new Random();

        String[] chars =
                "A,B,C,D,E,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");

        for (int i = 0; i < size; i++) {
            // nextInt(chars.length) returns an index from 0 to length minus 1, so each draw picks
            // one entry of the split array, and size draws give a string of exactly size letters.
            sb.append(chars[random.nextInt(chars.length)]);
        }

        return sb.toString();
    } // end of method
    
    /**
     * 스키마 통계정보를 stat table 로 내보낸다.
     * @param schema
     * @param statTableName
     * @throws SQLException
     */
    private void exportStatInfo(Schema schema, String statTableName) throws SQLException {
               
        // 통계정보 수집.
        CallableStatement cstmt = 
            conn.prepareCall("BEGIN DBMS_STATS.EXPORT_SCHEMA_STATS(?, ?); END;");
        // This step writes into the table named by createStatTable, so it must run after that call
        // and with the same name.
        cstmt.setString(1, schema.getName()); //파라미터로 받은 특정 스키마 
        cstmt.setString(2, statTableName); // 통계정보 테이블 이름 
        // The block is run through executeQuery even though it returns nothing the method reads;
        // the result is neither read nor kept.
        cstmt.executeQuery();
        cstmt.close();        
    } // end of method
    
    /**
     * stat table 을 일반 테이블처럼 추출한다.
     * @param schema
     * @throws SQLException
     */
    private void exportStatTable(Schema schema, String statTableName, AbstractModeTable modeTable) 
                                    throws SQLException, IOException {
        
        try {          
            // modeTable.exportTable receives no table argument, so the table to export is passed
            // only through the TABLE value of the shared exportParam, here owner.statTable. The
            // statistics flag is also set on the shared exportFile. Neither setting is reset by
            // this method after the export.
            exportParam.setValue("TABLE", schema.getParamName() + "." + statTableName);
            // statistics 정보 수집을 디비덤프 파일의 옵션으로 지정
            exportFile.setStatistics(true);
            
            modeTable.exportTable(false);
            
        } catch (Exception e) {
            // The exception is only logged, not rethrown, which lets the caller go on to
            // dropStatTable.
            MLogger.ERROR(e);
        } // end of try~catch
        
    } // end of method
    
    /**
     * 생성한 statistics table 을 drop 한다.
     * @param schema
     * @throws SQLException
     */
    private void dropStatTable(Schema schema, String statTableName) throws SQLException {

        // statistics table 삭제
        CallableStatement cstmt = 
                    conn.prepareCall("BEGIN DBMS_STATS.DROP_STAT_TABLE(?, ?); END;");
        // Binds the same owner and table name as createStatTable; it runs last so the stat table
        // is removed from the source schema after its rows were exported.
        cstmt.setString(1, schema.getName());
        cstmt.setString(2, statTableName);
        cstmt.executeQuery();
        cstmt.close();       

    } // end of method
    
    /**
     * Context Index(Domain Index) 를 추출한다
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportContextIndexes(Schema schema) throws SQLException, IOException {
                      
        // The query takes the schema parameter name twice. Its rows give table name (1),
        // uniqueness (2), index name (3), PCTFREE (4), INITRANS (5), tablespace (6), logging (7),
        // table owner (8), partitioned flag (10), index type (11) and a fallback tablespace (12).
        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlContextIndexes());
        // 하나의 스키마에 속하는 인덱스 목록을 가져온다.
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        ResultSet rs = null;
        
        rs = pstmt.executeQuery();       
        
        List list = new ArrayList();
        // Every index built here is owned by the exported schema, whereas exportNormalIndexes
        // reads the index owner from column 9.
        String indexSchema = schema.getName();
        while (rs.next()) {
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);
            String tableSchema = rs.getString(8);
            String defaultTsName = rs.getString(6);
            // A tablespace value made of just two double-quote characters counts as having no name
            // and is replaced by column 12 before the tablespace remap is applied.
            if (defaultTsName.equals("\"\"")) {
                defaultTsName = rs.getString(12);
            }
            Index index = new Index(indexSchema, indexName, tableSchema,
                                    tableName, 1);
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(defaultTsName));
            index.setIvdTablespace(true);
                        
            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);
            // Uniqueness sets type 2 first, and an R-TREE or XML type string then overwrites it
            // with 5 or 6; a UNIQUE row whose type string starts with XML therefore ends with type
            // 6.
            if (indexUniqueString.equals("UNIQUE")) { // unique
                index.setIndexType(2);
            }            

            // The prefix tests here are case-sensitive, unlike the uppercased tests in
            // exportNormalIndexes and exportMaterializedViewIndexes.
            if (indexTypeString.startsWith("R-TREE")) { 
                index.setIndexType(5); //rtree
            } else if(indexTypeString.startsWith("XML")){  
                index.setIndexType(6); //xml
            } 
            index.setIvdIndexType(true);

            // The type string is uppercased first, so a suffix such as NORMAL/REV or normal/rev
            // both mark a reverse index.
            if (indexTypeString.toUpperCase().
                    endsWith("/REV")) { // reverse index                
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }            

            if (rs.getString(7).equals("LOGGING")) { // logging index
                index.setIsLogging(true);
            }
            // Logging is marked valid on every row, including rows where column 7 is not LOGGING
            // and the logging value is left untouched.
            index.setIvdLogging(true);
           
            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // The null-safe comparison means a null flag leaves the index unpartitioned. A
            // partitioned context index is always treated as local, and no partition type or
            // IndexPartition is built for it.
            if ("YES".equals(rs.getString(10))) {
                index.setPartitioned(true);                 
                index.setIsLocal(true);
            }
            index.setIvdLocal(true);
            index.setIvdPartitioned(true);

            list.add(index);
        }
        
        pstmt.close();
        
        Index[] indexes = (Index[]) list.toArray(new Index[0]);
                        
        // The trace line, the column lookup and makeObject run only when at least one index was
        // found, so a schema without these indexes produces no output here.
        if (indexes.length > 0) {
            
            exportFile.trace(Messages.getString("ModeUser5.1"), true);
                        
            // setIndexColumn runs one query per index, so the number of round trips grows with the
            // number of indexes found.
            setIndexColumn(indexes, schema);
            
            exportInfo.makeObject(list, schema.getName());
        }
        
    }

    /**
     * Table 을 추출한다 - temporary, external, partitioned, table property 처리
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
  protected void exportTables(Schema schema) throws SQLException, IOException {

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sql;
    StringBuffer sb;
    // Both branches append the same ORDER BY and fill the same two placeholders; they differ only
    // in whether the DBA or the non-DBA table query is the starting template.
    if (true == isDBA()) // DBA 권한으로 접속한 경우
    {        
        StringBuffer sb1 = new StringBuffer(exportQuery.getSqlTablesExceptMVDBA());
        sb1.append(" order by table_name ");
        // MessageFormat 적용을 위해 작은따옴표를 이스케이프한다
        sql = sb1.toString().replaceAll("'", "''");
        
        // MessageFormat treats single quotes as quoting characters, so every quote in the SQL was
        // doubled first. Without that step, a literal such as 'YES' would lose its quotes and
        // placeholders inside it would not be filled. {0} then receives the owner-and-table
        // exclude clause and {1} the table-only exclude clause.
        sql = MessageFormat
                .format(sql, 
                        exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                        exportParam.getExcludeTableClause("a.table_name"));
        
    } else { // 일반 계정으로 접속한 경우

        sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
        sb.append(" order by table_name ");
        sql = sb.toString().replaceAll("'", "''");

        sql = MessageFormat
                .format(sql, 
                        exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                        exportParam.getExcludeTableClause("a.table_name"));
    } //end of if

    MLogger.DEBUG(new StringBuffer("Export query for table : ")
            .append(sql).append("\t <- (owner : ").append(schema.getParamName())
            .append(", schema name : ").append(schema.getName()).append(")")
            .toString());

    // Only the statement is prepared here. Running it may still fail, and the catch below then
    // replaces both the SQL and the statement.
    pstmt = conn.prepareStatement(sql);

    pstmt.setString(1, schema.getParamName());
    pstmt.setString(2, schema.getParamName());

    // On any SQLException from the first query, the method retries with getSqlTables, which binds
    // the schema parameter only once and orders by a.table_name. The loop below reads COMPRESSION,
    // DOP, ROW_MOVEMENT and IOT_TYPE by name, so whichever query runs must return those columns.
    try {
        rs = pstmt.executeQuery();
    } catch (SQLException e) {

        // 조회에 실패하면 기본 테이블 쿼리로 다시 조회한다.
        sb = new StringBuffer(exportQuery.getSqlTables());
        sb.append(" order by a.table_name ");
        sql = sb.toString().replaceAll("'", "''");

        sql = MessageFormat.format(sql, 
            exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
            exportParam.getExcludeTableClause("a.table_name"));

        pstmt = conn.prepareStatement(sql);

        pstmt.setString(1, schema.getParamName());
        rs = pstmt.executeQuery();

    } // end of try~catch

    List list = new ArrayList();
    
    String schemaName = schema.getName();
    String comment = null;
    boolean isLogging = false;
    
    // Rows arrive ordered by table name, and the tables array keeps that order. The three setIOT
    // helpers depend on this because they merge their own name-ordered rows against the array.
    while (rs.next()) {

        String name = rs.getString(1);
        Table table = new Table(schemaName, name, 1);

        table.setIvdOwner(false);

        String tsName = rs.getString(2);
        table.setTsName(applyRemapTablespace(tsName));
        table.setIvdTsName(true);

        table.setProperty(rs.getInt(6));
        table.setIvdProperty(true);

        PhysAttr physAttr = new PhysAttr(1);

        physAttr.setIniTrans(rs.getInt(3));
        physAttr.setIvdIniTrans(true);

        physAttr.setPctFree(rs.getInt(4));
        physAttr.setIvdPctFree(true);

        // Only the exact value YES in column 5 turns logging on; any other value exports the table
        // as not logging.
        isLogging = rs.getString(5).equals("YES");
        physAttr.setLogging(isLogging);
        physAttr.setIvdLogging(true);

        physAttr.setBufferPool(rs.getString(12));
        physAttr.setIvdBufferPool(true);

        table.setPhysAttr(physAttr);
        table.setIvdPhysAttr(true);

        comment = rs.getString(7);

        // A null comment leaves the comment flag unset; the variable is cleared after use, and it
        // is reassigned from column 7 on every row.
        if (comment != null) {
            table.setComment(comment);
            table.setIvdComment(true);
            comment = null;
        }
        // table compression option
        if("YES".equals(rs.getString("COMPRESSION"))) {           
            table.setCompression(true);
            table.setIvdCompression(true);
        }
        // table degree option
        table.setDop(rs.getInt("DOP"));
        // row movement option
        if("ENABLED".equalsIgnoreCase(rs.getString("ROW_MOVEMENT"))) {
            table.setRowMovement(true);
            table.setIvdRowMovement(true);
        }
        // for IOT
        String iotType = rs.getString("IOT_TYPE");
        // Only IOT and IOT_OVERFLOW mark a table as an IOT. The isIvdIotType flag set here is what
        // the setIOT helpers check before they consume rows for a table.
        if(iotType != null && (iotType.equals("IOT") 
                                || iotType.equals("IOT_OVERFLOW"))) {
            table.setIotType(iotType);
            table.setIvdIotType(true);
        }
        
        // hasXMLTypeAsObject is an inherited field, not a column of this row, so every table of
        // the schema gets the same value.
        if (hasXMLTypeAsObject) {
            table.setHasXMLTypeAsObject(true);
        }
        
  
        list.add(table);

    }// end of while

    pstmt.close();
    
    Table[] tables = (Table[]) list.toArray(new Table[0]);

    // Helpers run only when tables were found. The array and list hold the same Table references,
    // so changes the helpers make through the array are visible in the list that makeObject
    // receives.
    if (tables.length > 0) {
                  
      // each schema : directory
      exportDirectories(tables, schema);
      
      // The trace line is written after directories are exported and before the table details are
      // collected.
      exportFile.trace(Messages.getString("ModeUser5.2"), true); // table dump start.
      
      // table column 설정
      setTableColumn(tables, schema);
      
      // table partition 설정
      setTablePartition(tables, schema);
      
      // external table 설정
      setExternalTableInfo(tables, schema);
                  
      setTableLobColProp(tables, schema);
      
      // Passing an empty condition makes each IOT helper add no table-name filter to its query, so
      // all IOT tables of the schema are fetched.
      setIOTPhysAttr(tables, schema, "");

      setIOTIncludeColumn(tables, schema, "");
      
      setIOTPkConstraint(tables, schema, "");
      // Row data is exported only when rows were requested, and before makeObject receives the
      // table definitions.
      if (exportParam.isRows()) {
          exportTableRows(tables);
      }
      
      exportInfo.makeObject(list, schema.getName());
    }
    
  }
  
    /**
     * Constraint(CHECK, UNIQUE, NOT NULL, PRIMARY KEY) 를 추출한다
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */

    protected void exportConstraints(Schema schema) throws SQLException, IOException {

        // With the constraint option off, the method returns before running any query.
        if(!exportParam.isConstraint()) {
            return;
        }
        
        // check, unique, not null, primary key
        ResultSet rs = null;

        // The debug log shows the SQL template before its quotes are doubled and its placeholders
        // filled.
        String sql = exportQuery.getSqlConstraint();

        if(MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer("Export query for constraint : ").append(sql)
                    .append("\t (owner : ").append(schema.getParamName())
                    .append(", schema name : ").append(schema.getName()).append(")")
                    .toString());
        }

        // MessageFormat 적용을 위해 작은따옴표를 이스케이프한다
        sql = sql.replaceAll("\'", "\'\'");

        // exclude table 조건을 추가한다
        sql = MessageFormat.format(sql, 
                exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"),
                exportParam.getExcludeTableClause("c.table_name"), "");
        // The formatted SQL has the owner-and-table exclude clause in {0}, the table-only exclude
        // clause in {1} and an empty string in {2}; the statement binds the schema parameter name
        // twice.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();
        
        int constType = -1;
        List constList = new ArrayList();
        while (rs.next()) {

            // Column 5 is the constraint owner, column 1 its name, column 2 the table name and
            // column 9 the table's IOT type.
            String schemaName = rs.getString(5);
            String constName = rs.getString(1);            
            String objectName = rs.getString(2);
            String iotType = rs.getString(9);
            
            // CHECK maps to 1, UNIQUE to 3, and PRIMARY KEY to 2 unless the table is an IOT. NOT
            // NULL maps to 5 only when inline NOT NULL is off and the table is not an IOT. Every
            // other type, referential included, is skipped with continue. For example, a NOT NULL
            // row with useInlineNotNullConstraint true is skipped.
            String constraintTypeStr = rs.getString(3);
            if (constraintTypeStr.equals("CHECK")) // check 
                constType = 1;
            else if (constraintTypeStr.equals("UNIQUE")) // unique 
                constType = 3;
            else if (constraintTypeStr.equals("PRIMARY KEY")) { // primary
                // IOT 의 primary key 는 테이블 정의에서 처리한다
                if(iotType != null && iotType.equals("IOT")) {
                    continue;
                }
                constType = 2;
            } else if (!constraintTypeStr.equals("NOT NULL") || useInlineNotNullConstraint
                    || (iotType != null && iotType.equals("IOT"))) {
                // inline not null 을 사용하거나 IOT 인 경우 not null 제약은 따로 만들지 않는다
                continue;
            } else {
                constType = 5; // not null
            }
            
            // The table name passes through applyRemapTable, so the constraint refers to the
            // remapped table while keeping its own name and owner.
            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), 
                    constType, 1, 3);            
            constraint.setIvdOwner(false);
            
            // Any status other than ENABLED exports the constraint disabled.
            if (rs.getString(4).equals("ENABLED")) 
                constraint.setEnabled(true); // enabled
            else
                constraint.setEnabled(false); // disabled
            
            // Column 6 is copied for every constraint type, not only for CHECK.
            constraint.setCondition(rs.getString(6)); //for check clause
            
            constraint.setManualFlag(true);

            constList.add(constraint);
        }//while
        
        pstmt.close();
        
        // setOwnConstColumn gets type -1, which selects its non-referential query branch, and a
        // one-element array holding this schema.
        if (constList.size() > 0) {
            exportFile.trace(Messages.getString("ModeUser5.3"), true); // constraint dump start.
                      
            // constraint column 추출            
            Schema[] schemas = new Schema[1];
            schemas[0] = schema;
            // The column lookup must finish before makeObject, since the constraints are handed
            // over with their column lists already set.
            setOwnConstColumn(-1, constList, schemas);

            // create constraint, index
            exportInfo.makeObject(constList, schema.getName());
        }

    }
    
    /**
     * constraint column 정보를 수집한다.
     * Notice that parameter has to be sorted for constraint name!!
     * 
     * @param constType constraint type
     * @param constList constraint 정보 리스트
     * @param schemas 스키마 정보
     * @throws SQLException
     */
    protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException {

        // Builds one placeholder per schema, for example " ?, ?, ?" for three schemas, so the IN
        // list and the bind loop below always have the same count.
        StringBuffer schemaNames = new StringBuffer();
        for (int i = 0; i < schemas.length; i++) {
            if (i > 0) schemaNames.append(",");
            schemaNames.append(" ?");
        }   
        
        StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
        
        sb.append("  where b.owner in (");         
        sb.append(schemaNames);
        sb.append(") ");
        
        sb.append("    and b.owner = a.owner ");
        
        sb.append("    and b.constraint_name = a.constraint_name ");
        
        sb.append("    and b.owner = t.owner and b.table_name = t.table_name ");
        
        // Type 4 keeps only referential rows and excludes constraints on materialized views not
        // built on a prebuilt table. Any other value, such as the -1 from exportConstraints, keeps
        // a row when its table is not an IOT, or when it is an IOT and the constraint is neither
        // NOT NULL nor a primary key, or when the constraint is neither a primary key nor NOT NULL
        // and its table is not a non-prebuilt materialized view. Referential rows are always
        // removed in that branch.
        if (constType == 4) { // referential
            sb.append("     and b.con_type = 'REFERENTIAL' ");
            // prebuilt 가 아닌 materialized view 의 constraint 는 제외한다.
            sb.append("     and b.table_name NOT IN  ( ");
            sb.append("             select m.mview_name ");
            sb.append("             from all_mviews m ");
            sb.append("             where m.owner= b.owner ");
            sb.append("             and m.build_mode != 'PREBUILT' ) ");
            
        } else {
            sb.append("    and (");
            // 1. IOT 가 아닌 테이블
            sb.append("          ( t.iot_type is null or ");
            // 2. IOT 에서는 primary key, not null 제약을 제외한다
            sb.append("            (t.iot_type like 'IOT%' and b.con_type != 'NOT NULL' and ");
            sb.append("             b.constraint_type != 'P')");
            sb.append("          ) ");
            // 3. prebuilt 가 아닌 materialized view 의 constraint 는 제외한다
            sb.append("          or ");
            sb.append("          (");
            sb.append("            b.constraint_type not in ('P') ");
            sb.append("            and b.con_type != 'NOT NULL' ");
            sb.append("            and b.table_name NOT IN  ( ");
            sb.append("               select m.mview_name ");
            sb.append("                 from all_mviews m ");
            sb.append("                where m.owner= b.owner ");
            sb.append("                  and m.build_mode != 'PREBUILT' ) ");
            sb.append("          )");
            sb.append("        )");
            
            sb.append("    and b.con_type != 'REFERENTIAL' ");
            
        }                
        // Rows are sorted by owner, constraint name and column position, so each constraint's
        // columns come out in key order and the merge below walks the rows only once.
        sb.append("  order by b.owner, b.constraint_name, a.position ");

        // The cursor must be scrollable because the merge steps back with previous() after reading
        // the first row of the next constraint.
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(),
                                                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                        ResultSet.CONCUR_READ_ONLY);

        for (int i = 0; i < schemas.length; i++) {
            pstmt.setString(i + 1, schemas[i].getParamName());
        }
        
        ResultSet rs = null;
        rs = pstmt.executeQuery();
        
        int constCnt = constList.size();
        for (int i = 0; i < constCnt; i++) {
            
            Constraint constraint = (Constraint) constList.get(i);
            
            String fullName = constraint.getFullName();

            List colList = new ArrayList();
            // This is a merge join. For each constraint, rows whose full name sorts lower are
            // skipped, equal rows add their column, and the first higher row is pushed back for
            // the next constraint. With constraints A and C and rows A, A, B, C, A gets two
            // columns, B is skipped and C gets one. This works only when constList follows the
            // same order as the rows' full names.
            while (rs.next()) {
                String curName = rs.getString(1); // full name
                
                String colName = rs.getString(2);
                
                int comp = fullName.compareTo(curName);

                if (comp == 0) {
                    colList.add(colName); 
                } else if (comp < 0) {
                    rs.previous();
                    break;
                } 

            } //while
            
            // A constraint with no matching rows still receives an empty list.
            constraint.setColList(colList);            
        } //for
        
        pstmt.close();        
        
    } //setOwnConstColumn
    
    /**
     * 일반 index 를 추출한다
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
                
        // With the index option off, the method returns before running any query.
        if(!exportParam.isIndex()) {
            return;
        }

        StringBuffer sb = null;
        PreparedStatement pstmt = null;        
        ResultSet rs = null;

        // Ordering by index name builds the indexes array in that order before the column and
        // partition helpers run on it.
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
            // Unlike the context and materialized view index exports, the index owner comes from
            // column 9 and the table name is remapped.
            String indexSchema = rs.getString(9);
            if (defaultTsName.equals("\"\"")) {
                defaultTsName = rs.getString(12);
            }
            
            Index index = new Index(indexSchema, indexName, tableSchema,
                                    applyRemapTable(tableName), // remapping table
                                    1);

            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(defaultTsName));
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);
            if (indexUniqueString.equals("UNIQUE")) { // unique                
                index.setIndexType(2);
            }            

            // The uppercased prefixes give R-TREE type 5 and XML type 6, either one overriding the
            // unique type 2 set just before.
            if (indexTypeString.toUpperCase().
            startsWith("R-TREE")) { 
                index.setIndexType(5); //rtree
            } else if(indexTypeString.toUpperCase().startsWith("XML")){  
                index.setIndexType(6); //xml
            } 
            index.setIvdIndexType(true);
          
            if (indexTypeString.toUpperCase().
            endsWith("/REV")) { // reverse index                
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }            

            // set parallel
            index.setIvdParallel(true);
            // INDEX_PARALLEL_CNT is parsed again for every row. The value -1 turns parallel off,
            // and any other number, 0 included, becomes the parallel value. A non-numeric value
            // makes parseInt throw NumberFormatException and ends the index export for this
            // schema.
            int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));  
            if(-1 == indexParallelCnt) {                
                index.setIsParallel(false);
            } else {
                index.setIsParallel(true);
                index.setParalValue(indexParallelCnt);
            }
            
            // set nologging
            if(exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
                // INDEX_NOLOGGING set to Y, in any case, forces non-logging for every index
                // regardless of column 7; otherwise only a LOGGING value switches logging on.
                index.setIsLogging(false);
            } else if (rs.getString(7).equals("LOGGING")) {
                index.setIsLogging(true);
            }
            index.setIvdLogging(true);
           
            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            // For a partitioned index, column 13 gives the locality and column 14 the partition
            // type. The IndexPartition built here carries only these two codes, and
            // setIndexPartition is called later for the whole array.
            if (rs.getString(10).equals("YES")) {
                index.setIvdPartitioned(true);
                
                String localityStr = rs.getString(13);
                int locality ;
                if ("LOCAL".equals(localityStr)) {
                	locality = 1;
                } else if ("GLOBAL".equals(localityStr)) {
                	locality = 2;
                } else {
                	// An unknown locality, null included, throws UnsupportedOperationException and
                	// ends the export of this schema's indexes.
                	throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
                }
                
                // HASH maps to 3, RANGE to 1 and LIST to 2; every other value, null included, maps
                // to 4, the composite case.
                String partitionTypeStr = rs.getString(14);
                int partitionType;
                if ("HASH".equals(partitionTypeStr)) {
                	partitionType = 3;
                } else if ("RANGE".equals(partitionTypeStr)) {
                	partitionType = 1;
                } else if ("LIST".equals(partitionTypeStr)) {
                	partitionType = 2;
                } else { // Composite Partition Index
                	partitionType = 4;
                }
                
                IndexPartition indexPartition = new IndexPartition(locality, partitionType);
                // The partition takes the same double-quote removal setting as its index.
                indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
                index.setIndexPartition(indexPartition);
                
            }

            list.add(index);
        }//while

        pstmt.close();
        
        Index[] indexes = (Index[]) list.toArray(new Index[0]);
        
        if (indexes.length > 0) {
            
            exportFile.trace(Messages.getString("ModeUser5.4"), true); // normal index dump start.
            
            // Columns are set before partitions, and both before makeObject receives the list.
            setIndexColumn(indexes, schema);
            
            setIndexPartition(indexes, schema);
            
            exportInfo.makeObject(list, schema.getName());
        }
        
    }

    /**
     * index column 정보를 수집한다.
     * 
     * @param indexes index 객체 배열
     * @param schema 스키마 정보
     * @throws SQLException
     */
    protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
                
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // Runs a separate forward-only query for each index instead of a merge, so no ordering
        // between the array and the rows is needed; each statement is closed at the end of its
        // iteration.
        int indexCnt = indexes.length;
        for (int i = 0; i < indexCnt; i++) {

            Index index = indexes[i];

            String indexName = index.getName();

            List list = new ArrayList();
            String sql = exportQuery.getSqlIndColUser(); 
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Double quotes are removed from both names before binding, so a quoted name such as
            // "IDX_A" is looked up as IDX_A.
            pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
            pstmt.setString(2, indexName.replaceAll("\"", ""));                                

            rs = pstmt.executeQuery();
            while (rs.next()) {
                String colName = rs.getString(1);
                String desc = rs.getString(2);
                String expression = rs.getString(3);
                // function-based 인덱스는 expression 값을 추가한다.
                if (null != expression && expression.length() > 0) {
                    list.add(expression);
                } else {                    
                    // Without an expression, each entry is the column name, a space and the sort
                    // direction; ID and DESC give ID DESC.
                    list.add(new StringBuffer().append(colName).append(" ").append(desc).toString());
                }
            } //while           

            index.setColList(list); // index column
            index.setIvdColList(true);

            pstmt.close();
        }

    } // end of method

    /**
     * Builds one MaterializedView per row of the DBA or the non-DBA query, bound once to the
     * schema, then sets its columns and hands the list to makeObject. Only the DBA query supplies
     * a start value in column 14.
     */
    protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {
               
        String sql = null;
        boolean isDBA = isDBA();

        if (isDBA) {
            sql = exportQuery.getSqlMaterializedViewsDBA();
        } else {
            sql = exportQuery.getSqlMaterializedViews();
        }

        PreparedStatement pstmt = conn.prepareStatement(sql);

        pstmt.setString(1, schema.getParamName());
        ResultSet rs = null;

        rs = pstmt.executeQuery();

        String schemaName = schema.getName();        
        List list = new ArrayList();

        boolean isLogging = false;     
        
        String buildMode;
        while (rs.next()) {
            String name = rs.getString(1);
            MaterializedView mview = new MaterializedView(schemaName, name, 3);
            mview.setIvdOwner(false);

            // In column 3, N means never refresh. F and C map to FAST and COMPLETE, and any other
            // non-null code maps to FORCE. A null leaves the refresh settings untouched here.
            String autoFast = rs.getString(3);
            if (autoFast != null) {
                if (autoFast.equalsIgnoreCase("N")) {
                    mview.setNeverRefresh(true);
                } else {
                    mview.setRefresh(true);
                    String refreshMode;

                    if (autoFast.equalsIgnoreCase("F"))
                        refreshMode = "FAST";
                    else if (autoFast.equalsIgnoreCase("C"))
                        refreshMode = "COMPLETE";
                    else
                        refreshMode = "FORCE";
                    mview.setAutoFast(refreshMode);
                }
                autoFast = null;
            }
            
            // Column 4 is applied after column 3, so both can mark the same view. NEVER sets
            // never-refresh; any other value enables refresh, with ON COMMIT only for COMMIT, so
            // DEMAND gives refresh with onCommit false.
            String onCommit = rs.getString(4);
            if (onCommit != null) {
                if (onCommit.equalsIgnoreCase("NEVER")) {
                    mview.setNeverRefresh(true);
                } else {
                    mview.setRefresh(true);
                    mview.setOnCommit(onCommit.equalsIgnoreCase("COMMIT"));
                }
            }
            
            String enableQueryRewrite = rs.getString(5);
            // Only Y, in any case, enables query rewrite.
            mview.setEnableQueryRewrite(enableQueryRewrite.equalsIgnoreCase("Y"));
            enableQueryRewrite = null;

            String query = rs.getString(6);
            if (query != null) {
                mview.setSelectQuery(query);
                query = null;
            }

            // A non-null refresh interval is stored exactly as read.
            String interval = rs.getString(7);
            if (interval != null) {
                mview.setAutoFun(interval);
                interval = null;
            }

            PhysAttr physAttr = new PhysAttr(1);

            // Columns 10 to 12 hold INITRANS, PCTFREE and the YES-or-not logging flag, and column
            // 13 the degree of parallelism.
            physAttr.setIniTrans(rs.getInt(10));
            physAttr.setIvdIniTrans(true);

            physAttr.setPctFree(rs.getInt(11));
            physAttr.setIvdPctFree(true);

            isLogging = rs.getString(12).equals("YES");
            physAttr.setLogging(isLogging);
            physAttr.setIvdLogging(true);
            
            mview.setDop(rs.getInt(13));
            
            // Column 14 is read only on DBA connections. SYSDATE is kept as a bare expression, and
            // any other value V becomes 'V' in single quotes. Views read through the non-DBA query
            // always get startWith false.
            if (isDBA) {
                String startWith = rs.getString(14);
                if (startWith.equals("SYSDATE")) {
                    mview.setStrStartWith(rs.getString(14));
                    mview.setStartWith(true); 
                } else {
                    mview.setStrStartWith(
                            new StringBuffer().append("'")
                            .append(rs.getString(14))
                            .append("'").toString());
                    mview.setStartWith(true);
                }
            } else {
                mview.setStartWith(false);
            }
            
            mview.setPhysAttr(physAttr);    
            
            // A PREBUILT build mode marks the physical attributes valid and may take reduced
            // precision from column 8. Any other non-null mode is passed on as the build mode, and
            // the physical attributes stay unmarked.
            buildMode = rs.getString(2); 
            if (buildMode != null) {
                
                if (buildMode.equals("PREBUILT")) {
                	String reducedPrecision = rs.getString(8);
                    mview.setOnPrebuiltTable(true);
                    mview.setIvdPhysAttr(true);                        
                    if (reducedPrecision != null) {
                        mview.setReducedPrecision(reducedPrecision.equalsIgnoreCase("Y"));
                    }
                } else {
                    mview.setBuild(true);
                    mview.setBuildMode(buildMode);
                }
            }
                        
            String comment = rs.getString(9);

            if (comment != null) {
                mview.setComment(comment);
                mview.setIvdComment(true);
                comment = null;
            }
            
            list.add(mview);
        }// while

        pstmt.close();

        MaterializedView[] mviews = (MaterializedView[]) list.toArray(new MaterializedView[0]);
        
        if (mviews.length > 0) {
            
            exportFile.trace(Messages.getString("ModeUser5.5"), true); // mat view dump start.
            
            // The column lookup merges its rows against the mviews array, so it depends on both
            // lists following the same name order.
            setMaterializedViewColumn(mviews, schema);
            
            exportInfo.makeObject(list, schema.getName());            
        }        
        
    } 
    
    /**
     * Materialized View Column 정보를 수집한다.
     * 
     * @param mviews mview 객체 배열
     * @param schema 스키마
     * @throws SQLException
     */
    protected void setMaterializedViewColumn(MaterializedView[] mviews, Schema schema) throws SQLException {
        
        // The check query runs only to see whether it succeeds: success selects the column query
        // with char-length semantics, failure the plain one. None of its rows are read, and
        // closing stmt in the finally block also closes that result set.
        boolean hasCharLengthColumn = false; // Char length
        String sql = null; // Materialized View column query
        ResultSet rs = null;

        // check char length column
        if (exportQuery.getSqlCheckCharLengthColumn() != null) {                        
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
                
        if (hasCharLengthColumn) // char length semantic
        	sql = exportQuery.getSqlMaterializedViewColumnsWithCharLength();
        else sql = exportQuery.getSqlMaterializedViewColumns();

        // Two scrollable cursors, one for columns and one for column comments, are walked in step
        // with the mviews array; each is bound once to the schema.
        PreparedStatement pstmt = conn.prepareStatement(sql,
                                                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                        ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        rs = pstmt.executeQuery();
        
        PreparedStatement pstmtComments = conn.prepareStatement(exportQuery.getSqlMViewColumnComments(),
                                                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                    ResultSet.CONCUR_READ_ONLY);
        pstmtComments.setString(1, schema.getParamName());
        
        ResultSet rsComments = pstmtComments.executeQuery();

        int viewCnt = mviews.length;
        for (int i = 0; i < viewCnt; i++) { // each view

            String mviewName = mviews[i].getName();

            List list = new ArrayList();
            // For each view, rows whose name sorts lower are skipped, equal rows become columns,
            // and the first higher row is pushed back with previous() for the next view.
            while (rs.next()) {
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String dataType = rs.getString(3);

                int comp = mviewName.compareTo(curName);

                if (comp == 0) {
                    // M_ROW$$ is not exported as a column; its presence marks the view as WITH
                    // ROWID instead.
                    if (columnName.equals("\"M_ROW$$\"")) {
                        mviews[i].setIvdWithRowId(true);
                        mviews[i].setWithRowid(true);
                        continue;
                    }
                    
                    Column col = new Column(columnName, dataType, 3);
                    col.setTableName(mviewName);
                    col.setDefaultExp(rs.getString(4));
                    col.setIvdDefault(true);
                    col.setLength(rs.getInt(5));                    
                    col.setIvdLength(true);
                    col.setPrec(rs.getInt(6));
                    col.setIvdPrec(true);
                    col.setScale(rs.getInt(7));
                    col.setIvdScale(true);
                    col.setNullable(rs.getString(8));
                    col.setIvdNullable(true);
                    col.setLong2Clob(false);
                    // Every column gets the same size ratio from exportParam, and LONG-to-CLOB
                    // conversion is turned off.
                    col.setSizeRatio(exportParam.getSizeRatio());
                    
                    list.add(col);
                    
                } else if (comp < 0) {
                    rs.previous();
                    break;
                } 
            } //while

            // column comments 정보를 가져온다
            while (rsComments.next()) {
                // The comments cursor is merged the same way and is read only after the column
                // list for the current view is complete.
                String curName = rsComments.getString(1);
                String columnName = rsComments.getString(2);
                String comment = rsComments.getString(3);

                int comp = mviewName.compareTo(curName);
                if (comp == 0) {
                    // Each comment row goes to the first column of this view that has that name
                    // and reports no comment yet; a comment whose column is not in the list is
                    // dropped.
                    for (int c = 0; c < list.size(); c++) {
                        Column col = (Column) list.get(c);
                        if (!col.hasComments()) {
                            if (col.getName().equals(columnName)) {
                                col.setComment(comment);
                                col.setIvdComment(true);
                                break;
                            }
                        } 
                    }
                } else if (comp < 0) {
                    rsComments.previous();
                    break;
                }
            }
            
            // Columns are set even when the list is empty, so a view without matching rows ends
            // with an empty array.
            mviews[i].setColumns((Column[]) list.toArray(new Column[0]));
            mviews[i].setIvdColList(true);

        } // end of each materialized view
        
        pstmt.close();        
        pstmtComments.close();
        
    } 
    
    
    protected void exportMaterializedViewLogs(Schema schema) 
                        throws SQLException, IOException {
               
        // Bound once to the schema; column 1 is the master table, and one log is built per row.
        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViewLogs());
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = null;

        rs = pstmt.executeQuery();

        String schemaName =  schema.getName();        
        List list = new ArrayList();

        while (rs.next()) {
            String masterName = rs.getString(1);
            MaterializedViewLog mviewLog = new MaterializedViewLog(schemaName, masterName, 3);
            
            mviewLog.setIvdLogOwner(false);

            String tsName = rs.getString(2);
        	mviewLog.setTsName(applyRemapTablespace(tsName));
            mviewLog.setIvdTsName(true);

            PhysAttr physAttr = new PhysAttr(1);

            // Columns 3 and 4 hold INITRANS and PCTFREE, column 5 the property value and column 6
            // the comment.
            physAttr.setIniTrans(rs.getInt(3));
            physAttr.setIvdIniTrans(true);

            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            
            mviewLog.setPhysAttr(physAttr);
            mviewLog.setIvdPhysAttr(true);

            mviewLog.setProperty(rs.getInt(5));
            mviewLog.setIvdProperty(true);

            String comment = rs.getString(6);
            if (comment != null) {
                mviewLog.setComment(comment);
                mviewLog.setIvdComment(true);
                comment = null;
            }

            // Columns 7 to 10 hold YES flags for rowid, primary key, filter columns and sequence,
            // in that order.
            mviewLog.setWithRowid(rs.getString(7).equals("YES"));
            mviewLog.setWithPrimaryKey(rs.getString(8).equals("YES"));
            mviewLog.setWithFilterCols(rs.getString(9).equals("YES"));
            mviewLog.setWithSequence(rs.getString(10).equals("YES"));

            // WITH is marked valid only when at least one of the four flags is set; a log with
            // none keeps IvdWith unset.
            if(mviewLog.isWithRowid() 
                    || mviewLog.isWithPrimaryKey()
                    || mviewLog.isWithSequence()
                    || mviewLog.isWithFilterCols()) {
                mviewLog.setIvdWith(true);
            }

            // Only YES in column 11 enables the new-values option.
            mviewLog.setIncludeNewVal(rs.getString(11).equals("YES"));

            list.add(mviewLog);
        }
        
        pstmt.close();
        
        //make create mview log sql
        MaterializedViewLog[] mviewLogs = (MaterializedViewLog[])list.toArray(new MaterializedViewLog[0]);
        
        if (mviewLogs.length > 0) {
            
            exportFile.trace(Messages.getString("ModeUser5.6"), true);
            
            // The column step can switch the rowid and sequence flags on again from special
            // columns, without changing the WITH validity decided above.
            setMaterializedViewLogColumn(mviewLogs, schema);
            
            exportInfo.makeObject(list, schema.getName());            
        }     
        
    } 
    
    /**
     * Merges a name-ordered column query against mviewLogs, keyed by master table name; the cursor
     * is scrollable so the merge can step back with previous().
     */
    protected void setMaterializedViewLogColumn(MaterializedViewLog[] mviewLogs, Schema schema) throws SQLException {

        PreparedStatement pstmt = conn.prepareStatement(
                                                exportQuery.getSqlMaterializedViewLogColumns(),
                                                ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        
        ResultSet rs = pstmt.executeQuery();        

        int viewCnt= mviewLogs.length;
        for(int i=0; i< viewCnt; i++){ //each view

            String mviewLogName = mviewLogs[i].getMasterName();
            List list = new ArrayList();

            while(rs.next()){
                String curName = rs.getString(1);
                String columnName = rs.getString(2);
                String dataType = rs.getString(3);
                
                int comp = mviewLogName.compareTo(curName);
                
                if(comp == 0){ // table name
                    // M_ROW$$ and SEQUENCE$$ become the rowid and sequence flags instead of
                    // columns.
                    if (columnName.equals("\"M_ROW$$\"")) {
                        mviewLogs[i].setWithRowid(true);
                        continue;
                    } else if (columnName.equals("\"SEQUENCE$$\"")) {
                        mviewLogs[i].setWithSequence(true);
                        continue;
                    }         
                    
                    // Log columns carry only their name and data type.
                    Column col = new Column(columnName, dataType, 3);
                    list.add(col);
                }else if(comp < 0){
                    rs.previous();
                    break;
                } 
            }
            mviewLogs[i].setColumns((Column[])list.toArray(new Column[0]));                                        
        } //for
        pstmt.close();
        
    }

    /**
     * materialized view index 를 추출한다
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportMaterializedViewIndexes(Schema schema) throws SQLException, IOException {

        // Uses the same row layout and mappings as exportNormalIndexes, except that the owner is
        // always the exported schema, the table name is not remapped, and INDEX_NOLOGGING is not
        // consulted.
        if(!exportParam.isIndex()) {
            return;
        }
        
        StringBuffer sb = null;
        PreparedStatement pstmt = null;
        
        ResultSet rs = null;
       
        sb = new StringBuffer(exportQuery.getSqlMaterializedViewIndexes());
        sb.append(" order by a.index_name ");

        pstmt = conn.prepareStatement(sb.toString());
        
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        
        rs = pstmt.executeQuery();
        
        List list = new ArrayList();
        String indexSchema = schema.getName();
        while (rs.next()) {
            
            String indexName = rs.getString(3);
            String tableName = rs.getString(1);
            String tableSchema = rs.getString(8);
            String defaultTsName = rs.getString(6);
            if (defaultTsName.equals("\"\"")) {
                defaultTsName = rs.getString(12);
            }
            
            Index index = new Index(indexSchema, indexName, tableSchema,
                                    tableName, 1);
            index.setIvdTableOwner(false);
            index.setIvdOwner(false);
            index.setTsName(applyRemapTablespace(defaultTsName));
            index.setIvdTablespace(true);

            String indexUniqueString = rs.getString(2);
            String indexTypeString = rs.getString(11);
            if (indexUniqueString.equals("UNIQUE")) { // unique                
                index.setIndexType(2);
            }  
            
            if (indexTypeString.toUpperCase().
            startsWith("R-TREE")) { 
                index.setIndexType(5); //rtree
            } else if(indexTypeString.toUpperCase().startsWith("XML")){  
                index.setIndexType(6); //xml
            } 
            index.setIvdIndexType(true);
          
            if (indexTypeString.toUpperCase().
            endsWith("/REV")) { // reverse index                
                index.setIsReverse(true);
                index.setIvdReverse(true);
            }            

            // set parallel
            index.setIvdParallel(true);
            // As in exportNormalIndexes, -1 turns parallel off, and a non-numeric value makes
            // parseInt throw NumberFormatException.
            int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));  
            if(-1 == indexParallelCnt) {                
                index.setIsParallel(false);
            } else {
                index.setIsParallel(true);
                index.setParalValue(indexParallelCnt);
            }
            
            // set logging
            if (rs.getString(7).equals("LOGGING")) {
                index.setIsLogging(true);
            }
            index.setIvdLogging(true);
           
            PhysAttr physAttr = new PhysAttr(1);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            physAttr.setIniTrans(rs.getInt(5));
            physAttr.setIvdIniTrans(true);
            index.setPhysAttr(physAttr);
            index.setIvdPhysAttr(true);

            if (rs.getString(10).equals("YES")) {
                index.setIvdPartitioned(true);
                
                String localityStr = rs.getString(13);
                int locality ;
                if ("LOCAL".equals(localityStr)) {
                    locality = 1;
                } else if ("GLOBAL".equals(localityStr)) {
                    locality = 2;
                } else {
                    throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
                }
                
                String partitionTypeStr = rs.getString(14);
                int partitionType;
                if ("HASH".equals(partitionTypeStr)) {
                    partitionType = 3;
                } else if ("RANGE".equals(partitionTypeStr)) {
                    partitionType = 1;
                } else if ("LIST".equals(partitionTypeStr)) {
                    partitionType = 2;
                } else { // Composite Partition Index
                    partitionType = 4;
                }
                
                IndexPartition indexPartition = new IndexPartition(locality, partitionType);
                indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
                index.setIndexPartition(indexPartition);
                
            }

            list.add(index);
        }//while

        pstmt.close();

        Index[] indexes = (Index[]) list.toArray(new Index[0]);

        if (indexes.length > 0) {
            
            exportFile.trace(Messages.getString("ModeUser5.8"), true);

            // Columns come from one merged query for the whole schema rather than one query per
            // index.
            setMaterializedViewIndexColumn(indexes, schema);

            setIndexPartition(indexes, schema);

            exportInfo.makeObject(list, schema.getName());
        }
        
    }

    /**
     * set {@link Index}s having columns for MaterializedView
     * 
     * @param indexes Index array
     * @param schema Schema
     * @throws SQLException
     */
    protected void setMaterializedViewIndexColumn(Index[] indexes, Schema schema)
                                                    throws SQLException {

        StringBuffer sb = new StringBuffer();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        sb.append(exportQuery.getSqlMViewIndColUser());

        // Row layout is column name (1), direction (2), index name (3) and expression (4). Rows
        // must follow the same index-name order as the indexes array, which
        // exportMaterializedViewIndexes builds ordered by a.index_name.
        pstmt = conn.prepareStatement(sb.toString(),
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        
        rs = pstmt.executeQuery();

        int indexCnt = indexes.length;
        for (int i = 0; i < indexCnt; i++) { // materialized view index

            // get column
            Index index = indexes[i]; // target index
            String indexName = index.getName();

            List list = new ArrayList();
            
            while(rs.next()){
                String colName = rs.getString(1);
                String desc = rs.getString(2);
                String curName = rs.getString(3);
                String expression = rs.getString(4);
                
                // With indexes I1 and I2 and rows I1, I1, I2, I1 gets two entries; the I2 row read
                // during I1's loop is stepped back and then matched when I2's turn comes.
                int comp = indexName.compareTo(curName);

                if (comp == 0) {
                    if (null != expression && expression.length() > 0) {
                        // function-based 인덱스는 expression 값을 추가한다
                        list.add(expression);
                    } else {
                        // ColName, Descend
                        list.add(new StringBuffer().append(colName)
                                .append(" ").append(desc).toString());
                    }
                } else if (comp < 0) {
                    rs.previous();
                    break;
                } 
                    
            }    
            
            index.setColList(list); // index column
            index.setIvdColList(true);

        }

        pstmt.close();

    } 
    
    /**
     * rename 할 index 정보를 추출한다
     * 
     * @param schema
     * @throws SQLException
     * @throws IOException
     */
    protected void renameNormalIndexes(Schema schema) throws SQLException, IOException {

        // Runs only when the constraint option is on, not the index option.
        if(!exportParam.isConstraint()) {
            return;
        }

        exportFile.trace("    rename indexes", true);

        ResultSet rs = null;

        PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlRenameIndexes());
        pstmt.setString(1, schema.getParamName());
        pstmt.setString(2, schema.getParamName());
        rs = pstmt.executeQuery();
       
        List indexList = new ArrayList();
        while (rs.next()) {
            String oldOwner = rs.getString(1);
            String oldIndexName = rs.getString(2);
            String newIndexName = rs.getString(3);

            // The Index serves only to carry the rename: its table owner and table name are empty,
            // and column 3 supplies the new name.
            Index index = new Index(oldOwner, oldIndexName, "", "", 1);
            index.setIvdOwner(false);
            index.setRename(true);
            index.setNewIndexName(newIndexName);
            indexList.add(index);
            
        }//while

        pstmt.close();

        if (indexList.size() > 0) {
            Schema[] schemas = new Schema[1];
            schemas[0] = schema;
            exportInfo.makeObject(indexList, schema.getName());
        }

    }

	protected void setIOTPkConstraint(Table[] tables, Schema schema, String tableNameCondition) throws SQLException {
		if(MLogger.isTraceEnabled()){
			MLogger.TRACE(new StringBuffer().append("start. tables : ").append(tables).append(" schema : ").append(schema)
									.append("tableNameCondition : ").append(tableNameCondition)
									.toString());
		}
		// Quotes are doubled for MessageFormat, then {0} gets a table-name filter only when
		// tableNameCondition is non-empty; exportTables passes an empty string, so no filter is
		// added.
		String sql = exportQuery.getSqlIOTPrimaryKey().replaceAll("'", "''");
		String sqlTableNameCondition = "";
		if(tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTPrimaryKeyCondition(), tableNameCondition);
		}
		sql = MessageFormat.format(sql, sqlTableNameCondition);
		
		if(MLogger.isDebugEnabled()) {
			MLogger.DEBUG(new StringBuffer().append("Query : ").append(sql).toString());
		}
		PreparedStatement pstmt = conn.prepareStatement(sql, 
																										ResultSet.TYPE_SCROLL_INSENSITIVE,
																										ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());	
		ResultSet rs = pstmt.executeQuery();
	
		int tableCnt = tables.length;
		for (int i = 0; i < tableCnt; i++) {
			Table table = tables[i];
			
			// Only tables marked as IOT consume rows. Rows whose name sorts before the current IOT
			// are skipped, and the first higher row is stepped back for the next IOT.
			if(table.isIvdIotType()) {
				List list = new ArrayList();
				String tableName = table.getName();
				while(rs.next()){
					String curName = rs.getString(2);
					String columnName = rs.getString(4);
					String constraintName = rs.getString(3);
					int comp = tableName.compareTo(curName);
					
					if(comp == 0) { // table name
						Column col = new Column(schema.getName(), tableName, columnName, null
																			, 1
																			, Utils.toToolComTarget(exportParam.getServerVer()));
						list.add(col);
						// Every matching row adds a key column in query order and sets the
						// constraint name, so the value from the last matching row is kept.
						table.setPkConstraint(constraintName);
						table.setIvdPkConstraint(true);
					}else if(comp < 0){
						rs.previous();
						break;
					}
					
				}
				tables[i].setPkColumns((Column[]) list.toArray(new Column[0]));
				tables[i].setIvdPkColumns(true);
			}
		}
		
		pstmt.close();
		if(MLogger.isTraceEnabled()) {
			MLogger.TRACE("end");
		}
	} 
	
	
	/* set physical attribution of iot tables */
	protected void setIOTPhysAttr(Table[] tables, Schema schema, String tableNameCondition) throws SQLException {
		if(MLogger.isTraceEnabled()){
			MLogger.TRACE(new StringBuffer().append("start. tables : ").append(tables).append(" schema : ").append(schema)
										.append("tableNameCondition : ").append(tableNameCondition)
										.toString());
		}
		String sql = exportQuery.getSqlIOTPhysAttr().replaceAll("'", "''");
		String sqlTableNameCondition = "";
		if(tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTPhysAttrCondition(), tableNameCondition);
		}
		sql = MessageFormat.format(sql, sqlTableNameCondition);
		
		if(MLogger.isDebugEnabled()) {
			MLogger.DEBUG(new StringBuffer().append("Query : ").append(sql).toString());
		}
		PreparedStatement pstmt = conn.prepareStatement(sql, 
																										ResultSet.TYPE_SCROLL_INSENSITIVE,
																										ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());					
		ResultSet rs = pstmt.executeQuery();
		
		int tableCnt = tables.length;
		for(int i = 0; i < tableCnt; i++) {
			Table table = tables[i];
			
			if(table.isIvdIotType()) {
				String tableName = table.getName();
				while(rs.next()) {
					String curName = rs.getString(1);
					String tablespaceName = rs.getString(2);
					int pctFree = rs.getInt(3);
					int iniTrans = rs.getInt(4);
					int pctThreshold = rs.getInt(5);
					String overflowTsname = rs.getString(6);
					int comp = tableName.compareTo(curName);
					
					// Overwrites the tablespace, INITRANS and PCTFREE that exportTables stored,
					// reusing the PhysAttr already held by the table. PCTTHRESHOLD is set only
					// when positive, so 0 leaves it unset, while the overflow tablespace is stored
					// even when null.
					if(comp == 0) {
						table.setTsName(applyRemapTablespace(tablespaceName));
						table.setIvdTsName(true);
						
						PhysAttr physAttr = table.getPhysAttr();
						physAttr.setIniTrans(iniTrans);
						physAttr.setIvdIniTrans(true);
						physAttr.setPctFree(pctFree);
						physAttr.setIvdPctFree(true);
						table.setPhysAttr(physAttr);
						table.setIvdPhysAttr(true);
						
						table.setOverflowTsName(overflowTsname);
						table.setIvdOverflowTsname(true);
						if(pctThreshold > 0) {
							table.setPctThreshold(pctThreshold);
							table.setIvdPctThreshold(true);
						}
						
					} else if(comp < 0) {
						rs.previous();
						break;
					}
				}
			}
		}
		
		pstmt.close();
		if(MLogger.isTraceEnabled()) {
			MLogger.TRACE("end");
		}
	}
	
	protected void setIOTIncludeColumn(Table[] tables, Schema schema, String tableNameCondition) throws SQLException{
		if(MLogger.isTraceEnabled()){
			MLogger.TRACE(new StringBuffer().append("start. tables : ").append(tables).append(" schema : ").append(schema)
				.append("tableNameCondition : ").append(tableNameCondition)
				.toString());
		}
		String sql = exportQuery.getSqlIOTIncludingColumn().replaceAll("'", "''");
		String sqlTableNameCondition = "";
		if(tableNameCondition != null && tableNameCondition.length() > 0) {
			sqlTableNameCondition = MessageFormat.format(exportQuery.getSqlIOTIncludingColumnCondition(), tableNameCondition);
		}
		sql = MessageFormat.format(sql, sqlTableNameCondition);
		
		if(MLogger.isDebugEnabled()) {
			MLogger.DEBUG(new StringBuffer().append("Query : ").append(sql).toString());
		}
		PreparedStatement pstmt = conn.prepareStatement(sql, 
																										ResultSet.TYPE_SCROLL_INSENSITIVE,
																										ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());	
		ResultSet rs = pstmt.executeQuery();
		int tableCnt = tables.length;
		for(int i = 0; i < tableCnt; i++) {
			Table table = tables[i];
			if(table.isIvdIotType()) {
				String tableName = table.getName();
				while(rs.next()) {
					String curName = rs.getString(1);
					String columnName = rs.getString(2);
					int comp = tableName.compareTo(curName);
					if(comp == 0) {
						// When several rows match one table, each call replaces the previous
						// column, so the last row read wins.
						table.setIncludeColumn(columnName);
						table.setIvdIncludeColumn(true);
					} else if(comp < 0) {
						rs.previous();
						break;
					}
				}
			}
		}
		pstmt.close();
		if(MLogger.isTraceEnabled()){
			MLogger.TRACE("end");
		}
	}


         
}
