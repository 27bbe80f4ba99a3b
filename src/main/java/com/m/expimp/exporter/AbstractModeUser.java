/*
 * Reads one or more database schemas through queries supplied by an AbstractExportQuery and turns
 * each result row into a tool object: sequences, table and view columns, indexes, synonyms, DB
 * links, PSM source, and system and object privileges. Each list is handed to
 * exportInfo.makeObject for output. start sets the flashback time and then runs exportSchema,
 * which lists the target users and calls makeSchemaObjects. That method exports each schema's
 * objects in a fixed order, then referential constraints, PSMs and object privileges across all
 * schemas, and statistics when requested. Several helpers match a name-sorted result set against a
 * name-sorted array in one forward pass, stepping the cursor back one row when it overshoots.
 * exportTableRows hands row export to worker threads, using a shared boolean array as both the
 * busy flags and the monitor to wait on.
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
import com.m.expimp.exporter.v5.ModeTable5;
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
import com.m.toolcom.dbobject.DbLink;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Library;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Sequence;
import com.m.toolcom.dbobject.Synonym;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Export mode.(user)
 */
public abstract class AbstractModeUser
{
  /** export information */
  protected AbstractExportInfo  exportInfo;
  /** Connection*/
  protected Connection          conn;
  /** export file management */
  protected FileManager         exportFile;
  /** running parameter */
  protected ParamManager        exportParam;
    /** table export Connection */
    protected Connection[]        tableConn;

    /** thread count */
    protected int                 threadCnt;

  /** query criteria */
  protected AbstractExportQuery exportQuery;
  /** connection management */
  protected ConnManager         exportConn;

  /** mode for table info */
  protected AbstractModeTable   modeTable;

  /**
   * When true, setTableColumn marks every column's nullability as valid, not only the columns of
   * tables flagged by isIvdIotType; the value is copied once from the export parameters in the
   * constructor.
   */
  protected boolean               useInlineNotNullConstraint;
    protected boolean				hasXMLTypeAsObject;

  /**
   * constructor
   * 
   * @param exportInfo
   *            export information
   * @param exportConn
   *            connection management
   * @param exportQuery
   *            query criteria
   */
  public AbstractModeUser(AbstractExportInfo exportInfo, ConnManager exportConn,
      AbstractExportQuery exportQuery)
  {
    this.exportInfo = exportInfo;
    this.exportQuery = exportQuery;

    // All metadata queries in this class run on the main connection. tableConn holds one
    // connection per worker slot and is indexed by slot number in exportTableRows, so it needs at
    // least threadCnt entries.
    this.exportConn = exportConn;
    this.conn = exportConn.getMainConn();
    this.threadCnt = exportConn.getThreadCnt();
      this.tableConn = exportConn.getTableConn();

    this.exportFile = exportInfo.getExportFile();
    this.exportParam = exportInfo.getExportParam();

    // Read once here, so changing the inline-constraint parameter after construction has no effect
    // on this instance.
    this.useInlineNotNullConstraint = exportParam.isUseInlineConstraint();
  }

  /**
   * information extract(public) Sets the flashback time, then exports the
   * target schemas.
   * 
   * @exception Exception
   *                exception
   */
  public void start() throws Exception
  {
    // The flashback time is set before exportSchema so it is already in place when the first
    // metadata query runs.
    MLogger.DEBUG("start()");

    // set flashback time
    setFlashbackTime();

    // Get target
    exportSchema();
  }

  /**
   * Get target and export its objects(protected)
   * 
   * @exception Exception
   *                exception
   */
  protected void exportSchema() throws Exception
  {
    // Lists the target schemas with one query, stops with an exception when none match, then
    // exports their objects and, when requested, their statistics.
    MLogger.DEBUG("exportSchema()");

    MLogger.INFO("Export query for schema : " + this.getSchemaQuery());

    String name;
    int userId;
    String pwd;
    Schema schema;

    // getSchemaQuery builds the whole query with the user names inlined as literals, so a plain
    // Statement is used and nothing is bound.
    Statement stmt = this.conn.createStatement();
    stmt.execute(this.getSchemaQuery());

    java.sql.ResultSet rs = stmt.getResultSet();

    // Every Schema gets an empty password; only the name (column 1) and the user id (column 2)
    // come from the query.
    pwd = "";

    List list = new ArrayList();
    while (rs.next())
    {
      name = rs.getString(1);
      userId = rs.getInt(2);

      schema = new Schema(name, pwd, 1);
      schema.setUserId(userId);

      list.add(schema);
    }

    // The statement is closed before any export starts, so the schema list is fully built in
    // memory first.
    stmt.close();

    // if there is no target,error output
    if (list.size() <= 0)
    {
      // An empty schema list ends the export here, before any object is read or written.
      throw new Exception(Messages.get("AbstractModeUser.0")); //$NON-NLS-1$
    }

    // The same list is converted to an array twice, once for object export and once for
    // statistics, so both see the same schemas in the same order.
    try
    {
      // make information about object for use target
      makeSchemaObjects((Schema[]) list.toArray(new Schema[0]));

      // extract statistics information
      if (this.exportParam.isStatistics())
      {
        // Statistics always use ModeTable5, whatever the server version. The instance is also kept
        // in the modeTable field.
        this.modeTable = new ModeTable5(this.exportInfo, this.exportConn,
            this.exportQuery);

        this.exportSchemaStats((Schema[]) list.toArray(new Schema[0]),
                               this.modeTable);
      }
    }
    catch (Exception e)
    {
      // The failure is logged here and rethrown unchanged, so the caller still sees the original
      // exception.
      MLogger.ERROR(e);
      throw e;
    }
  }

  /**
   * Get criteria of schema(protected)
   * 
   * @return query
   * @exception Exception
   *                exception
   */
  protected String getSchemaQuery() throws Exception
  {
    // Example: with parameter users A and O'B, the query gets " where username in ( 'A','O''B' )
    // order by username " appended; single quotes are doubled so the name stays inside its
    // literal.
    StringBuffer sb = new StringBuffer(this.exportQuery.getSqlUserUser());
    Entity[] users = this.exportParam.getUsers();
    int userCnt = users.length;
    // With no users given, no where clause is added, so every row of the base query is exported,
    // ordered by username.
    if (userCnt > 0)
    {
      sb.append(" where username in ( ");
      for (int i = 0; i < userCnt; i++)
      {
        // The check is case-insensitive and throws as soon as it reaches SYS, SYSCAT or SYSGIS, so
        // one reserved name rejects the whole list.
        if (users[i].getParamSchemaName().equalsIgnoreCase("SYS") || //$NON-NLS-1$
            users[i].getParamSchemaName().equalsIgnoreCase("SYSCAT") ||//$NON-NLS-1$
            users[i].getParamSchemaName().equalsIgnoreCase("SYSGIS")) //$NON-NLS-1$
        {
          throw new Exception(Messages.get("AbstractModeUser.11")); //$NON-NLS-1$
        }

        if (i != 0)
        {
          sb.append(",");
        }
        // escape quotes inside the literal
        sb.append("'" + users[i].getParamSchemaName().replace("'", "''") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      sb.append(" ) "); //$NON-NLS-1$
    }

    sb.append("order by username "); //$NON-NLS-1$

    return sb.toString();
  }

  /**
   * make information about object for target(public)
   * 
   * @param schemas
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                I/O exception
   */
  public void makeSchemaObjects(Schema[] schemas) throws SQLException,
      IOException
  {
    MLogger.DEBUG("makeSchemaObjects()");

    // about object for target
    final int schemaCnt = schemas.length;
    // Per-schema work runs in this order: sequences, tables, normal indexes, constraints, DB
    // links, synonyms, views. Views come last, after the tables and synonyms they may depend on
    // have been written.
    for (int i = 0; i < schemaCnt; i++)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.1") //$NON-NLS-1$
          + schemas[i].getName(), true);

      // export sequence
      this.exportSequences(schemas[i]);

      // export table
      this.exportTables(schemas[i]);

      // export normal index
      this.exportNormalIndexes(schemas[i]);

      // export constraint
      this.exportConstraints(schemas[i]);
      
      // export DBLink
      this.exportDBLink(schemas[i]);

      // export Synonym
      this.exportSynonyms(schemas[i]);
      // export view
      this.exportViews(schemas[i]);
    }

    // Referential constraints, PSMs and object privileges are exported once for all schemas
    // together, after every schema's own objects, because they can refer to objects in other
    // target schemas.
    MLogger.INFO("Extract Referential Constraint");
    // export referential constraint
    this.exportRefConstraints(schemas);
    MLogger.INFO("Extract PSM");
    // export function,procedure,package
    this.exportPSMs(schemas);

    MLogger.INFO("Extract Privilege");
    // export object privilege
    this.exportObjPrivs(schemas);
  }

  /**
   * Get statistics information(public)
   * 
   * @param schemas
   *            Target
   * @param modeTable
   *            table extract
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  public abstract void exportSchemaStats(Schema[] schemas,
      AbstractModeTable modeTable) throws SQLException, IOException;

  /**
   * export system privilege via Role(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected void exportRoleSysPriv(final Schema schema) throws SQLException,
      IOException
  {
    // Exports the system privileges linked to one schema through roles, as SysPriv objects with
    // their grant option.
    String priv;
    String grantee;
    int option;

    // Nothing is queried when the grant option is off.
    if (!this.exportParam.isGrant())
    {
      return;
    }

    PreparedStatement pstmt = this.conn
        .prepareStatement(this.exportQuery.getSqlUserRoleSysPrivs());
    // The query takes the schema name twice; both placeholders get the same value.
    pstmt.setString(1, schema.getParamName());
    pstmt.setString(2, schema.getParamName());

    java.sql.ResultSet rs = pstmt.executeQuery();
    List list = new ArrayList();
    while (rs.next())
    {
      priv = rs.getString(1);
      grantee = rs.getString(2);
      option = rs.getInt(3);

      // Column 1 is the privilege, column 2 the grantee and column 3 the option value copied into
      // setOption.
      SysPriv sysPriv = new SysPriv(priv, grantee, 1);
      sysPriv.setOption(option);
      list.add(sysPriv);
    }
    pstmt.close();

    if (list.size() > 0)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.2"), true); //$NON-NLS-1$
      this.exportInfo.makeObject(list, schema.getName());
    }
  }

  /**
   * Get table information(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected abstract void exportTables(Schema schema) throws SQLException,
      IOException;

    /**
     * Reports whether ALL_DIRECTORIES is listed in ALL_OBJECTS. Any SQLException gives false, and
     * the result set and statement are closed quietly in finally, so this method never throws
     * SQLException.
     */
    private boolean checkAllDirectories() {
        String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_DIRECTORIES'";
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            stmt = this.conn.createStatement();
            rs = stmt.executeQuery(query);
            // A count above zero means the view is visible. A missing row and a zero count both
            // give false.
            if (rs.next()) {
                if (rs.getInt(1) > 0)
                    return true;
                else
                    return false;
            }
            else {
                return false;
            }
        }
        catch (SQLException se) {
            // A failed query is treated as the view being absent, so the directory export is
            // skipped instead of aborting.
            return false;
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception e) {
                }
            }
        }

    }

    /**
     * Same check as checkAllDirectories, for ALL_EXTERNAL_TABLES. Failure or a zero count gives
     * false, which makes setExternalTableInfo return early.
     */
    private boolean checkExternalTables() {
        String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_EXTERNAL_TABLES'";
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            stmt = this.conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                if (rs.getInt(1) > 0)
                    return true;
                else
                    return false;
            }
            else {
                return false;
            }
        }
        catch (SQLException se) {
            return false;
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception e) {
                }
            }
        }

    }

    /**
     * setting directory object (protected)
     * 
     * @param tables
     *            target table array
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     * @exception IOException
     *                IO exception
     */
    protected void exportDirectories(final Table[] tables, Schema schema) throws SQLException,
                    IOException {
    	// Collects the directories linked to the given tables and exports them, preceded by CREATE
    	// ANY DIRECTORY and DROP ANY DIRECTORY grants to the schema.
    	String directoryQuery = this.exportQuery.getSqlDirectory();

    	// Skipped when the query object has no directory query or the dictionary view is absent.
    	if(directoryQuery == null || !checkAllDirectories()) {
    		return;
    	}

    	// A scrollable result set is needed because the matching loop calls rs.previous().
    	PreparedStatement pstmt = this.conn.prepareStatement(directoryQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    	pstmt.setString(1, schema.getParamName());
    	ResultSet rs = pstmt.executeQuery();
    	Directory directory = null;
    	List directories = new ArrayList();

    	// This is a merge of two ascending lists. For each table, rows with a smaller name are
    	// skipped, equal rows are kept, and the first larger row is stepped back and left for the
    	// next table. Example: tables [A, C] and rows A, B, C give A for table A. Row B stops
    	// table A and is then skipped for C, and row C matches C.
    	for (int i = 0; i < tables.length; i++) {
    		String curName = tables[i].getParamName(); // current table's name

    		while (rs.next()) {
        		String tableName = rs.getString(1);
        		String dirName = rs.getString(2);
        		String path = rs.getString(3);

        		// check name match(mapping after table list is sorted)
        		int comp = curName.compareTo(tableName);
        		// Each matching row adds its own Directory, so two tables using the same directory
        		// produce two entries.
        		if (comp == 0) { // filters directory information by table name
        			directory = new Directory(dirName, path);
        			directories.add(directory);
        		}
        		else if (comp < 0) {
        			// Stepping back leaves the overshooting row for the next table's rs.next().
        			// After the last row, next() returns false and later tables collect nothing.
        			rs.previous();
        			break;
        		}
    		}
    	}

    	pstmt.close();

    	// Both system privileges are written before the directories themselves, and only when at
    	// least one directory matched.
    	if (directories.size() > 0) {
    		this.exportFile.trace(Messages.get("AbstractModeUser.3"), true); //$NON-NLS-1$
    		this.exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", schema.getName(), 1));
    		this.exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", schema.getName(), 1));

    		this.exportFile.trace(Messages.get("AbstractModeUser.4"), true); //$NON-NLS-1$
    		// The owner passed with the whole list is taken from the last matched directory's
    		// getUserInfo.
    		this.exportInfo.makeObject(directories, directory.getUserInfo());
    	}
    }

    /**
     * setting external table information (protected)
     * 
     * @param table
     *            target table
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     * @exception IOException
     *                IO exception
     */
    protected void setExternalTableInfo(final Table[] table, Schema schema) throws SQLException, IOException {
    	// Marks tables that appear in the external-table query as external and copies their
    	// default directory, access parameters and location.
    	String externalTableQuery = this.exportQuery.getSqlExternalTableInfo();
    	if ((externalTableQuery == null) || (!checkExternalTables()))
    		return;

    	// The scrollable type is needed for the rs.beforeFirst() rewind at the end of each table's
    	// scan.
    	PreparedStatement pstmt = this.conn.prepareStatement(externalTableQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    	pstmt.setString(1, schema.getParamName());

    	ResultSet rs = pstmt.executeQuery();

    	String tableName = null;
    	String default_directory_name = null;
    	String access_parameter = null;
    	String location = null;

    	// Unlike the other matching loops, this one reads every row for every table and never
    	// stops early. It therefore does not depend on sort order, at a cost of tables × rows
    	// reads.
    	for (int i=0; i < table.length; i++) {
    		String curName = table[i].getParamName(); // current table's name
    		while (rs.next()) {
    			tableName = rs.getString(1);
    			default_directory_name = rs.getString(2);
    			access_parameter = rs.getString(3);
          location = rs.getString(4);
    			// check name match
    			int comp = curName.compareTo(tableName);
    			// Only an exact, case-sensitive name match sets the external attributes and
    			// setIvdExternal(true). exportTableRows later skips row export for tables flagged
    			// this way.
    			if (comp == 0) { // filters external table information by table name
    				table[i].setDirName(default_directory_name);
        		    table[i].setAccessParam(access_parameter);
          			table[i].setLocation(location);
        		    table[i].setIvdExternal(true);
    			}
    		}
    		// The rewind puts the cursor before the first row so the next table's scan starts from
    		// the top again.
    		rs.beforeFirst(); // reset cursor;
    	}
    	pstmt.close();
    }
    
    /**
     * column export(protected)
     * 
     * @param tables
     *            table array
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     */
    protected void setTableColumn(final Table[] tables, Schema schema) throws SQLException {
      PreparedStatement pstmtColums = null;
      ResultSet rsColumns = null;
      StringBuffer sb = new StringBuffer();
      PreparedStatement pstmtColumnComments = null;
      ResultSet rsColumnComments = null;
      
      // Both flags are set by probe queries that only need to run without an SQLException; their
      // results are never read.
      boolean hasCharLengthColumn = false;
      boolean hasVirtualColumn = false;
      
      // check whether the CHAR_LENGTH column exists
      if(this.exportQuery.getSqlCheckCharLengthColumn() != null){
	      // If the CHAR_LENGTH probe query executes, the char-length query variants are used. If
	      // it throws, the plain variants are used.
	      Statement stmtColumns = this.conn.createStatement();
	      try {
	    	  rsColumns = stmtColumns.executeQuery(this.exportQuery.getSqlCheckCharLengthColumn());
	    	  hasCharLengthColumn = true;
	      } catch (SQLException e) {
	    	  hasCharLengthColumn = false;
	      }finally{
	    	  stmtColumns.close();
	      }
      }
      
      // The except-MV variants are chosen whenever getSqlTableColumnsExceptMV is non-null,
      // including in the char-length branch. This gives four possible base queries.
      if(hasCharLengthColumn){
	      if(this.exportQuery.getSqlTableColumnsExceptMV()!= null){
				sb.append(this.exportQuery.getSqlTableColumnsExceptMVWithCharLength());
			}else{
				sb.append(this.exportQuery.getSqlTableColumnsWithCharLength());
			}
      }else{
	      if(this.exportQuery.getSqlTableColumnsExceptMV()!= null){
				sb.append(this.exportQuery.getSqlTableColumnsExceptMV());
			}else{
				sb.append(this.exportQuery.getSqlTableColumns());
			}
      }
      // check whether the VIRTUAL_COLUMN column exists
      Statement stmtColumns = this.conn.createStatement();
      // Running this query without error is taken to mean that all_tab_cols has a virtual_column
      // column.
      try {
    	  rsColumns = stmtColumns.executeQuery("select 1 from all_tab_cols where virtual_column = 'Y'");
    	  hasVirtualColumn = true;
      } catch (SQLException e) {
    	  hasVirtualColumn = false;
      }finally{
    	  stmtColumns.close();
      }

      
      // Single quotes are doubled because MessageFormat treats a quote as an escape. Example:
      // "where x = 'Y' and {1}" becomes "where x = ''Y'' and {1}", which formats back to "where x
      // = 'Y' and ...". Without this step, every quoted literal in the query would lose its
      // quotes.
      String sql = sb.toString().replaceAll("'", "''");
      if(hasVirtualColumn){
    	  // {0} adds ", virtual_column " to the select list only when the probe succeeded. {1} and
    	  // {2} add the table exclusion clauses built against t.owner and t.table_name.
    	  sql = MessageFormat.format(sql, new Object[] { ", virtual_column ",
  				this.exportParam.getExcludeTableWithSchemaClause("t.owner", "t.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
  				this.exportParam.getExcludeTableClause("t.table_name") }); //$NON-NLS-1$
      }else{
    	  sql = MessageFormat.format(sql, new Object[] { "",
  				this.exportParam.getExcludeTableWithSchemaClause("t.owner", "t.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
  				this.exportParam.getExcludeTableClause("t.table_name") }); //$NON-NLS-1$    	  
      }
      // set query
      pstmtColums = this.conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // The schema name is the only bind parameter. The scrollable type supports the previous()
      // calls in the matching loop.
      pstmtColums.setString(1, schema.getParamName());
      // If the chosen query fails to execute, it is rebuilt once from the plain getSqlTableColumns
      // with the same formatting. A second failure propagates to the caller.
      try{
    	  rsColumns = pstmtColums.executeQuery();  
      }catch(SQLException e){
    	  sb = new StringBuffer(this.exportQuery.getSqlTableColumns());
    	  sql = sb.toString().replaceAll("'", "''");
          if(hasVirtualColumn){
        	  sql = MessageFormat.format(sql, new Object[] { ", virtual_column ",
      				this.exportParam.getExcludeTableWithSchemaClause("t.owner", "t.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
      				this.exportParam.getExcludeTableClause("t.table_name") }); //$NON-NLS-1$
          }else{
        	  sql = MessageFormat.format(sql, new Object[] { "",
      				this.exportParam.getExcludeTableWithSchemaClause("t.owner", "t.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
      				this.exportParam.getExcludeTableClause("t.table_name") }); //$NON-NLS-1$    	  
          }
          // set query
          pstmtColums = this.conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          pstmtColums.setString(1, schema.getParamName());
    	  rsColumns = pstmtColums.executeQuery();
      }
      
      // set column comment query statement
      pstmtColumnComments = this.conn.prepareStatement(this.exportQuery
          .getSqlTableColumnComments(), ResultSet.TYPE_SCROLL_INSENSITIVE,
          ResultSet.CONCUR_READ_ONLY);
      // Comments for all of the schema's columns are fetched in one query and matched by table
      // name in the same forward pass as the columns.
      pstmtColumnComments.setString(1, schema.getParamName());

      rsColumnComments = pstmtColumnComments.executeQuery();

      int tableCnt = tables.length;

      List list;
      Column col;

      int c;
      // Tables and both result sets must be sorted by table name in the same order. Each table
      // takes the rows equal to its name, and the first larger row is stepped back for the next
      // table.
      for (int i = 0; i < tableCnt; i++)
      {
        // compare table name
        String tableName = tables[i].getName();

        list = new ArrayList();
        while (rsColumns.next())
        {
          // Column 1 is the table name, 2 the column name and 3 the data type. Columns 4 to 11
          // hold the default, length, precision, scale, nullable flag, encryption type, salt and
          // char semantics.
          String curName = rsColumns.getString(1);
          String columnName = rsColumns.getString(2);
          String dataType = rsColumns.getString(3);

          // check name match(mapping after table list is sorted)
          int comp = tableName.compareTo(curName);
          // Rows named before the current table (comp > 0) fall through both branches and are
          // dropped.
          if (comp == 0)
          {
            // Table columns carry a server target derived from the configured server version,
            // unlike view columns, which use the three-argument constructor.
            col = new Column(null, null, columnName, dataType,
                1, Utils.toToolComTarget(this.exportParam.getServerVer()));
            col.setDefaultExp(rsColumns.getString(4));
            col.setIvdDefault(true);

            col.setLength(rsColumns.getInt(5));
            col.setIvdLength(true);

            col.setPrec(rsColumns.getInt(6));
            col.setIvdPrec(true);

            col.setScale(rsColumns.getInt(7));
            col.setIvdScale(true);

            col.setNullable(rsColumns.getString(8));
            // The nullable value is always stored. It is marked valid only with the
            // inline-constraint option or when the table is flagged by isIvdIotType.
            if (this.useInlineNotNullConstraint ||
                tables[i].isIvdIotType())
            {
              col.setIvdNullable(true);
            }

            col.setLong2Clob(false);

            col.setSizeRatio(this.exportParam.getSizeRatio());
            col.setTableName(tableName);
            
            col.setEncryptionType(rsColumns.getString(9));
            col.setSalt(rsColumns.getString(10));
            col.setCharSemantics(rsColumns.getString(11));
            // Column 12 exists only when {0} added virtual_column to the select list. Any value
            // other than "Y" gives false.
            if (hasVirtualColumn)
            	col.setIvdVirtual(rsColumns.getString(12).equals("Y")? true : false);
            list.add(col);
          }
          else if (comp < 0)
          {
            // The row belongs to a later table, so it is handed back before moving on.
            rsColumns.previous();
            break;
          }
        } // end of while statement

        // Each comment row goes to the first column of this table that has the same name and no
        // comment yet. Comments for columns not in the list are dropped.
        while (rsColumnComments.next())
        {
          String curName = rsColumnComments.getString(1);
          String columnName = rsColumnComments.getString(2);
          String comment = rsColumnComments.getString(3);

          // check name match(mapping after table list is sorted)
          int comp = tableName.compareTo(curName);
          if (comp == 0)
          {
            for (c = 0; c < list.size(); c++)
            {
              col = (Column) list.get(c);
              if (!col.hasComments())
              {
                if (col.getName().equals(columnName))
                {
                  col.setComment(comment);
                  col.setIvdComment(true);
                  break;
                }
              }
            } // end of for statement
          }
          else if (comp < 0)
          {
            rsColumnComments.previous();
            break;
          }

        } // end of while statement

        // A table with no matching rows gets an empty column array, still marked valid.
        tables[i].setColumns((Column[]) list.toArray(new Column[0]));
        tables[i].setIvdColList(true);
      } // end of for statement

      pstmtColums.close();
      pstmtColumnComments.close();
    }
    
    /**
	 * setting column comment (protected)
	 * 
	 * @param columnsComments
	 *            comments keyed by "table.column"
	 * @param cols
	 *            current table target column read
	 * @param schema
	 *            target
	 * @param table
	 *            table
	 * @exception SQLException
	 *                SQL exception
	 */
	protected void setColumnsComments(HashMap columnsComments, List cols, Schema schema, Table table) throws SQLException {
		Column column = null;
		String key = null;
		String comments = null;

		// Keys are "table.column" built from the unquoted-as-stored table.getName() and
		// column.getName(), for example "EMP.ID"; columns with no entry keep their current comment
		// state.
		for (int i = 0; i < cols.size(); i++) {
			column = (Column)cols.get(i);
			key = table.getName() + "." + column.getName(); //$NON-NLS-1$
			if ((comments = (String)columnsComments.get(key)) != null) {
				column.setComment(comments);
				column.setIvdComment(true);
			}
		}
	}

    /**
     * setting table partition extract (protected)
     * 
     * @param tables
     *            table array
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     */
    protected abstract void setTablePartition(final Table[] tables, Schema schema) throws SQLException;

    /**
     * setting table subpartition (protected)
     * 
     * @param tableName
     *            table name
     * @param schemaName
     *            schema name
     * @param partitionName
     *            partition name
     * @exception SQLException
     *                SQL exception
     */
    protected abstract SubPartition[] setTableSubPartition(final String tableName, String schemaName, String partitionName) throws SQLException;

    /**
     * setting table partition key column (protected))
     * 
     * @return partition key column list
     * @param table
     *            current partition target table
     * @param schema
     *            target
     */
    protected List getTablePartColumn(Table table, Schema schema) throws SQLException {
    	// Returns the partition key column names of one table, in query order. The schema and
    	// table parameter names are bound in that order.
    	PreparedStatement pstmt = this.conn.prepareStatement(this.exportQuery.getSqlTablePartColumn());
    	pstmt.setString(1, schema.getParamName());
    	pstmt.setString(2, table.getParamName());

    	java.sql.ResultSet rs = pstmt.executeQuery();
    	List list = new ArrayList();

    	while (rs.next()) {
    		String colName = rs.getString(1);
    		list.add(colName);
    	}

    	pstmt.close();
    	return list;
    }

    /**
     * setting subpartition key column(protected))
     * 
     * @return subpartition key column list
     * @param tableName
     *            table name
     * @param schemaName
     *            schema name
     */
    protected List setTableSubPartColumns(String tableName, String schemaName) throws SQLException {
    	// Returns subpartition key column names, binding schemaName and tableName exactly as
    	// passed, without taking them from Schema or Table objects.
    	PreparedStatement pstmt = this.conn.prepareStatement(this.exportQuery.getSqlTableSubPartitionColumns());
    	pstmt.setString(1, schemaName);
    	pstmt.setString(2, tableName);

    	java.sql.ResultSet rs = pstmt.executeQuery();
    	List list = new ArrayList();

    	while (rs.next()) {
    		String colName = rs.getString(1);
    		list.add(colName);
    	}

    	pstmt.close();
    	return list;
    }

    /**
     * Setting table LOB
     * 
     * @param tables
     *            target tables
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     */
    protected abstract void setTableLobColProp(final Table[] tables, Schema schema) throws SQLException;

    /**
     * Get view information(protected)
     * 
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     * @exception IOException
     *                IO exception
     */
    protected abstract void exportViews(Schema schema) throws SQLException, IOException;

    /**
     * Setting column information (protected)
     * 
     * @param views
     *            target view array
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     */
    protected void setViewColumn(final View[] views, Schema schema) throws SQLException {
      boolean hasCharLengthColumn;
      String sql = null;
      ResultSet rs = null;
      
      // The same CHAR_LENGTH probe as for tables picks between the two view column queries. Views
      // have no except-MV or virtual-column variants.
      hasCharLengthColumn = false;
      
      // check whether the CHAR_LENGTH column exists
      if(this.exportQuery.getSqlCheckCharLengthColumn() != null){
	      Statement stmt = this.conn.createStatement();
	      try {
	    	  rs = stmt.executeQuery(this.exportQuery.getSqlCheckCharLengthColumn());
	    	  hasCharLengthColumn = true;
	      } catch (SQLException e) {
	    	  hasCharLengthColumn = false;
	      }finally{
	    	  stmt.close();
	      }
      }
      // Neither view query is passed through MessageFormat, so it is used with its quotes as
      // written.
      if(hasCharLengthColumn){
    	  sql = this.exportQuery.getSqlViewColumnsWithCharLength();
      }else{
    	  sql = this.exportQuery.getSqlViewColumns();
      }


    	// Both view result sets are scrollable because the matching loops step back with
    	// previous().
    	PreparedStatement pstmt = this.conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    	pstmt.setString(1, schema.getParamName());
    	rs = pstmt.executeQuery();

    	// set column comment query statement
    	PreparedStatement pstmtComments = null;
    	pstmtComments = this.conn.prepareStatement(this.exportQuery.getSqlViewColumnComments(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    	pstmtComments.setString(1, schema.getParamName());
    	ResultSet rsComments = pstmtComments.executeQuery();

    	int viewCnt = views.length;

    	List list;
    	Column col;
    	int c;

    	// The same sorted merge as setTableColumn, keyed on view name. Views and both result sets
    	// must share one ascending name order.
    	for (int i = 0; i < viewCnt; i++) {
    		// compare view name
    		String viewName = views[i].getName();
    		list = new ArrayList();

    		while (rs.next()) {
    			String curName = rs.getString(1);
    			String columnName = rs.getString(2);
    			String dataType = rs.getString(3);

    			int comp = viewName.compareTo(curName);
    			if (comp == 0) {
    				// Unlike table columns, nullability is always marked valid here and no
    				// encryption, salt or char-semantics values are read.
    				col = new Column(columnName, dataType, 1);
    				col.setTableName(viewName); // set table name for output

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

    				col.setSizeRatio(this.exportParam.getSizeRatio());
    				list.add(col);
    			}
    			// move cursor back
    			else if (comp < 0) {
    				rs.previous();
    				break;
    			}
    		}

    		// attach comments to the collected columns
    		while (rsComments.next()) {
    			// Comment rows are matched to the view's collected columns as for tables: the
    			// first column with the same name that has no comment yet gets the comment.
    			String curName = rsComments.getString(1);
    			String columnName = rsComments.getString(2);
    			String comment = rsComments.getString(3);

    			int comp = viewName.compareTo(curName);
    			if (comp == 0) {
    				for (c = 0; c < list.size(); c++) {
    					col = (Column) list.get(c);
    					if (!col.hasComments()) {
    						if (col.getName().equals(columnName)) {
    							col.setComment(comment);
    							col.setIvdComment(true);
    							break;
    						}
    					}
    				}
    			}
    			else if (comp < 0) {
    				rsComments.previous();
    				break;
    			}
    		}

    		// A view without matching rows gets an empty column array, still marked valid.
    		views[i].setColumns((Column[]) list.toArray(new Column[0]));
    		views[i].setIvdColList(true);
    	}

    	pstmt.close();
    }

    /**
     * Get sequence information(protected)
     * 
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     * @exception IOException
     *                IO exception
     */
    protected void exportSequences(Schema schema) throws SQLException, IOException {
    	// Reads every sequence owned by the schema and exports them as one list under the schema
    	// name.
    	String sql = this.exportQuery.getSqlSequence();
    	MLogger.DEBUG("Export query for sequence : " + sql 
	    	     	+"\t <- (sequence owner : " + schema.getParamName()
	    	     	+", schema name : "+schema.getName() + ")");

    	PreparedStatement pstmt = this.conn.prepareStatement(sql);
    	pstmt.setString(1, schema.getParamName());

    	ResultSet rs = pstmt.executeQuery();

    	String sequenceName;
    	Sequence sequence;
    	String schemaName = schema.getName();

    	List list = new ArrayList();
    	while (rs.next()) {
    		sequenceName = rs.getString(1);

    		// The sequence owner is schema.getName(), while the query filters on getParamName().
    		// Owner validity is switched off below.
    		sequence = new Sequence(schemaName, sequenceName, 1);

    		sequence.setIvdOwner(false);

    		sequence.setIncrementBy(rs.getLong(2));
    		sequence.setIvdIncrementBy(true);

    		// Minimum, maximum and start values are read as BigDecimal, so values beyond the long
    		// range survive. Increment and cache are read as long.
    		sequence.setMinValue(rs.getBigDecimal(3));
    		sequence.setIvdMinValue(true);

    		sequence.setMaxValue(rs.getBigDecimal(4));
    		sequence.setIvdMaxValue(true);

    		sequence.setCycle(rs.getString(5));
    		sequence.setIvdCycle(true);

    		// The start value is stored without a matching valid flag, unlike the other
    		// attributes.
    		sequence.setStart(rs.getBigDecimal(6));

    		sequence.setCache(rs.getLong(7));
    		sequence.setIvdCache(true);

    		sequence.setOrder(rs.getString(8));
    		sequence.setIvdOrder(true);

    		list.add(sequence);
    	}

    	pstmt.close();

    	if (list.size() > 0) {
    		this.exportFile.trace(Messages.get("AbstractModeUser.5"), true); //$NON-NLS-1$
    		this.exportInfo.makeObject(list, schema.getName());
    	}
    }

    /**
     * Get synonym information (protected)
     * 
     * @param schema
     *            target
     * @exception SQLException
     *                SQL exception
     * @exception IOException
     *                IO exception
     */
    protected void exportSynonyms(Schema schema) throws SQLException, IOException {
    	// Exports the schema's synonyms with OR REPLACE. Each one takes its owner from the query
    	// row, not from the schema object.
    	String sql = this.exportQuery.getSqlSynonyms();
    	MLogger.DEBUG("Export query synonym : " + sql 
   	     			 +"\t (owner : " + schema.getParamName()
   	     			 +", schema name "+schema.getName() + ")");

    	PreparedStatement pstmt = this.conn.prepareStatement(sql);
    	pstmt.setString(1, schema.getParamName());

    	ResultSet rs = pstmt.executeQuery();

    	String synonymName;
    	String repName;String repSchemaName;

    	Synonym synonym;
    	String schemaName;

    	List list = new ArrayList();
    	// Column order in this query differs from the constructor: column 3 is the synonym name, 2
    	// the referenced object, 1 the referenced schema and 4 the owner.
    	while (rs.next()) {
    		synonymName = rs.getString(3);
    		repName = rs.getString(2);
    		repSchemaName = rs.getString(1);
    		schemaName = rs.getString(4);

    		// When the referenced name contains '@', its first and last characters are cut off,
    		// whatever they are. Example: "\"OBJ@LNK\"" becomes "OBJ@LNK".
    		if (repName != null && repName.indexOf('@') >= 0) {
    			repName = repName.substring(1, repName.length()-1);
    		}
    		
    		// The referenced object name goes through table remapping, so a synonym follows a
    		// renamed table.
    		synonym = new Synonym(schemaName, synonymName, applyRemapTable(repName), repSchemaName, 1);
    		synonym.setIvdOwner(true);
    		synonym.setOrReplace(true);
    		
    		list.add(synonym);
    	}

    	pstmt.close();

    	if (list.size() > 0) {
    		this.exportFile.trace(Messages.get("AbstractModeUser.6"), true); //$NON-NLS-1$
    		this.exportInfo.makeObject(list, schema.getName());
    	}
    }

  /*
   * Get LIBRARIES information(protected)
   */
  protected void exportLibraries(Schema schema) throws SQLException,
      IOException
  {
    // Exports the schema's libraries with OR REPLACE. Column 1 is the library name and column 2
    // the file specification.
    String sql = this.exportQuery.getSqlLibraries();
    MLogger.DEBUG("Export query library : " + sql
                  + "\t (owner : " + schema.getParamName()
                  + ", schema name " + schema.getName() + ")");

    PreparedStatement pstmt = this.conn.prepareStatement(sql);
    pstmt.setString(1, schema.getParamName());

    ResultSet rs = pstmt.executeQuery();

    String libraryName;
    String fileSpec;

    Library library;

    List list = new ArrayList();
    while (rs.next())
    {
      libraryName = rs.getString(1);
      fileSpec = rs.getString(2);
      // The library owner is schema.getName(). Owner validity is turned off on the next step.
      library = new Library(schema.getName(), libraryName, fileSpec);

      library.setIvdOwner(false);
      library.setOrReplace(true);

      list.add(library);
    }

    pstmt.close();

    if (list.size() > 0)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.10"), true); //$NON-NLS-1$
      this.exportInfo.makeObject(list, schema.getName());
    }
  }

  /**
   * Check user privilege(protected)
   * 
   * @return user privilege
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected boolean isDBA() throws SQLException, IOException
  {
    // Runs the user-role query on every call. The user counts as DBA when the first column of the
    // first row is above zero; no row gives false.
    boolean isDBA = false;

    PreparedStatement pstmt = this.conn.prepareStatement(this.exportQuery
        .getUserRole());

    ResultSet rs = pstmt.executeQuery();
    if (rs.next())
    {
      if (rs.getInt(1) > 0)
      {
        isDBA = true;
      }
    }
    pstmt.close();

    return isDBA;
  }

  /**
   * Get object privilege(protected)
   * 
   * @param schemas
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected void exportObjPrivs(Schema[] schemas) throws SQLException,
      IOException
  {
    // Skipped entirely when the grant option is off, so setObjPrivColumn is not reached either.
    if (!this.exportParam.isGrant())
    {
      return;
    }

    // A DBA also exports privileges for roles returned by the role query, which are added as extra
    // bind values after the schemas.
    boolean isDBA = isDBA();

    StringBuffer sql = new StringBuffer(1000);

    Statement stmt = null;
    ResultSet rsRole = null;
    List listRole = null;
    int roleCnt = 0;
    // Without DBA rights, listRole stays null and roleCnt stays 0, so only schema names are bound.
    if (isDBA)
    {
      stmt = this.conn.createStatement();
      rsRole = stmt.executeQuery(this.exportQuery.getSqlRoleExcept());

      listRole = new ArrayList();
      String roleName;
      while (rsRole.next())
      {
        roleName = rsRole.getString(1);
        listRole.add(roleName);
        roleCnt++;
      }
    }

    // The query is part 01, N placeholders, part 02, N placeholders, part 03, where N = schemas +
    // roles. Example: 2 schemas and 1 role give " ?, ?, ?" twice, six parameters in all.
    sql.append((isDBA ? this.exportQuery.getSqlUserObjPrivs01DBA()
        : this.exportQuery.getSqlUserObjPrivs01()));
    for (int i = 0; i < (schemas.length + roleCnt); i++)
    {
      if (i > 0)
      {
        sql.append(",");
      }
      sql.append(" ?");
    }

    sql.append((isDBA ? this.exportQuery.getSqlUserObjPrivs02DBA()
        : this.exportQuery.getSqlUserObjPrivs02()));
    for (int i = 0; i < (schemas.length + roleCnt); i++)
    {
      if (i > 0)
      {
        sql.append(",");
      }
      sql.append(" ?");
    }

    sql.append((isDBA ? this.exportQuery.getSqlUserObjPrivs03DBA()
        : this.exportQuery.getSqlUserObjPrivs03()));

    MLogger
        .DEBUG("Export query for object previlege : " + sql.toString());

    PreparedStatement pstmt = this.conn.prepareStatement(sql.toString());

    int i0, r0, i1, r1, j;
    i0 = 0;
    r0 = 0;
    i1 = 0;
    r1 = 0;
    j = 0;

    // j runs on across the four loops, so parameters are bound as schemas, roles, schemas, roles.
    // This matches the two placeholder groups built above.
    for (i0 = 0; i0 < schemas.length; i0++, j++)
    {
      MLogger.DEBUG("\t object previlege owner [" + i0 + "] : "
          + schemas[i0].getParamName());
      pstmt.setString(j + 1, schemas[i0].getParamName());
    }
    // Double quotes are removed from role names before binding, so the values are compared as bare
    // names.
    for (r0 = 0; r0 < roleCnt; r0++, j++)
    {
      MLogger.DEBUG("\t object previlege owner role [" + r0 + "] : "
          + listRole.get(r0));
      pstmt
          .setString(j + 1, ((String) listRole.get(r0)).replaceAll("\"", ""));
    }
    for (i1 = 0; i1 < schemas.length; i1++, j++)
    {
      pstmt.setString(j + 1, schemas[i1].getParamName());
    }
    for (r1 = 0; r1 < roleCnt; r1++, j++)
    {
      pstmt
          .setString(j + 1, ((String) listRole.get(r1)).replaceAll("\"", ""));
    }

    ResultSet rs = pstmt.executeQuery();

    String privilege;
    String owner;
    String tableName;
    String grantee;
    ObjPriv objPriv;

    List list = new ArrayList();
    while (rs.next())
    {
      // Column 1 is the privilege, 2 the owner, 3 the object, 4 the grant option and 5 the
      // grantee. The object name is remapped so privileges follow renamed tables.
      privilege = rs.getString(1);
      owner = rs.getString(2);
      tableName = rs.getString(3);
      grantee = rs.getString(5);

      objPriv = new ObjPriv(privilege, grantee, owner, applyRemapTable(tableName), 1);

      objPriv.setIvdOwner(true);

      objPriv.setOption(rs.getInt(4));

      list.add(objPriv);
    }

    pstmt.close();

    // The role statement exists only in the DBA case, so only then is there one to close.
    if (true == isDBA)
    {
      stmt.close();
    }

    // The array and the list hold the same ObjPriv objects, so column lists set through the array
    // also appear in the list passed to makeObject.
    ObjPriv[] objPrivs = (ObjPriv[]) list.toArray(new ObjPriv[0]);
    if (objPrivs.length > 0)
    {
      // Get column information
      setObjPrivColumn(objPrivs, schemas, listRole, roleCnt);

      // The owner argument is null because the privilege list spans all target schemas.
      this.exportFile.trace(Messages.get("AbstractModeUser.7"), true); //$NON-NLS-1$

      this.exportInfo.makeObject(list, null);
    }
  }

  /**
   * Get column privilege information(protected)
   * 
   * @param objPrivs
   *            object privilege array
   * @param schemas
   *            target
   * @param roles
   *            the roles bound as grantees in the privilege query, or null
   * @param roleCnt
   *            the number of roles
   * @exception SQLException
   *                SQL exception
   */
  protected void setObjPrivColumn(ObjPriv[] objPrivs, Schema[] schemas, List roles, int roleCnt)
      throws SQLException, IOException
  {
    // Fills each ObjPriv with its column-level privilege columns. Grantees are bound in the same
    // way as in exportObjPrivs.
    boolean isDBA = isDBA();

    StringBuffer sb = new StringBuffer((isDBA ? this.exportQuery.getSqlObjPrivColsDBA()
        : this.exportQuery.getSqlObjPrivCols()));
    // Grantees are bound from the schemas and then the roles, as in the privilege query.
    sb.append(" where grantee in ( ");
    // One placeholder is added per schema and per role. Example: 2 schemas and 1 role give
    // "grantee in (  ?, ?, ? )".
    for (int i = 0; i < (schemas.length + roleCnt); i++)
    {
      if (i > 0)
      {
        sb.append(",");
      }
      sb.append(" ?");
    }
    sb.append(" ) ");
    // Column rows come in privilege, owner, table, grantee order, and the loop below relies on
    // objPrivs being in the same order.
    sb.append(" order by privilege, ");
    sb.append("          owner, ");
    sb.append("          table_name, ");
    sb.append("          grantee ");

    // A scrollable result set is needed for the previous() call in the matching loop.
    PreparedStatement pstmt = this.conn.prepareStatement(sb.toString(),
        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    // Schemas take parameters 1 to schemas.length, and roles follow from schemas.length + 1. This
    // is why roleCnt must equal the size of roles.
    for (int i = 0; i < schemas.length; i++)
    {
      pstmt.setString(i + 1, schemas[i].getParamName());
    }
    for (int i = 0; i < roleCnt; i++)
    {
      pstmt.setString(schemas.length + i + 1, ((String) roles.get(i)).replaceAll("\"", ""));
    }

    ResultSet rs = pstmt.executeQuery();

    // Each entry takes only the consecutive rows that match all four keys, and the first row that
    // does not match is stepped back. Rows are never skipped, so the rows and objPrivs must be in
    // the same order for column lists to be found.
    for (int i = 0; i < objPrivs.length; i++)
    {
      ObjPriv objPriv = objPrivs[i];
      String obj = objPriv.getObjName();
      String owner = objPriv.getOwner();
      String priv = objPriv.getName();
      String grantee = objPriv.getGrantee();

      List list = new ArrayList();
      while (rs.next())
      {
        String colName = rs.getString(1);
        String curObj = rs.getString(2);
        String curOwner = rs.getString(3);
        String curPriv = rs.getString(4);

        // Column 1 is the column name, 2 the object, 3 the owner, 4 the privilege and 5 the
        // grantee. The object is remapped before comparing because the ObjPriv names were remapped
        // when they were created.
        if (priv.equals(curPriv) && obj.equals(applyRemapTable(curObj))
            && owner.equals(curOwner) && grantee.equals(rs.getString(5)))
        {
          list.add(colName);
        }
        else
        {
          rs.previous();
          break;
        }
      }
      objPriv.setColList(list);
    }

    pstmt.close();
  }

  /**
   * Get normal index information(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected void exportNormalIndexes(Schema schema) throws SQLException,
      IOException
  {
    // option check
    if (!this.exportParam.isIndex())
    {
      return;
    }

    // Indexes are sorted by index name. setIndexColumn and setIndexPartition both depend on this
    // order when they merge their own name-sorted results.
    StringBuffer sb = new StringBuffer(this.exportQuery.getSqlIndexes());

    sb.append("   and a.owner = ?  order by a.index_name "); //$NON-NLS-1$

    MLogger.DEBUG("Export query for index : " + sb.toString()
                  + "\t <- (table owner : " + schema.getParamName()
                  + ", schema name : " + schema.getName() + ")");

    PreparedStatement pstmt = this.conn.prepareStatement(sb.toString());
    pstmt.setString(1, schema.getParamName());

    ResultSet rs = pstmt.executeQuery();

    String indexName;
    String tableName;
    String tableSchema;
    String defaultTsName;
    String indexSchema;
    Index index;

    List list = new ArrayList();
    while (rs.next())
    {
      // Column 1 is the table, 2 uniqueness, 3 the index name, 4 pct free, 5 ini trans, 6
      // tablespace, 7 logging, 8 the table owner, 9 the index owner, 10 the partitioned flag, 11
      // the index type, 12 a second tablespace, 13 locality and 14 partition type.
      indexName = rs.getString(3);
      tableName = rs.getString(1);
      tableSchema = rs.getString(8);
      defaultTsName = rs.getString(6);

        indexSchema = rs.getString(9);
        // When column 6 is exactly two double-quote characters, the tablespace is taken from
        // column 12 instead.
        if(defaultTsName.equals("\"\"")) {
            defaultTsName = rs.getString(12);
        }

      // The table name is remapped so the index follows a renamed table. The index name itself is
      // kept.
      index = new Index(indexSchema, indexName, tableSchema,
          applyRemapTable(tableName) , 1);
        
        

      index.setIvdTableOwner(false);
      index.setIvdOwner(false);
      // The chosen tablespace also goes through tablespace remapping.
      index.setTsName(applyRemapTablespace(defaultTsName));
      index.setIvdTablespace(true);

      String indexUniqueString = rs.getString(2);
        String indexTypeString = rs.getString(11);

      // UNIQUE sets type 2. An R-TREE or XML type string then overwrites it with 5 or 6, so a
      // unique R-TREE index ends up as 5. Other non-unique indexes keep the default type.
      if (indexUniqueString.equals("UNIQUE"))
      {
        index.setIndexType(2);
      }

        if ( indexTypeString.startsWith("R-TREE") ) {
            index.setIndexType(5);
        }
        else
        if ( indexTypeString.startsWith("XML") ) {
            index.setIndexType(6);
        }

      index.setIvdIndexType(true);

        // The "/REV" suffix check ignores case and marks the index reverse.
        if (indexTypeString.toUpperCase().endsWith("/REV")) {
            index.setIsReverse(true);
            index.setIvdReverse(true);
        }
        
        
        // INDEX_NOLOGGING=Y forces no logging. Otherwise logging is set true only when column 7
        // reads "LOGGING" and keeps its default for any other value.
        String	indexNoLoggingOpt = this.exportParam.getValue("INDEX_NOLOGGING");
        if(indexNoLoggingOpt.equalsIgnoreCase("Y")) {
        	index.setIsLogging(false);
      } else {
            if (rs.getString(7).equals("LOGGING"))
            {
              index.setIsLogging(true);
            }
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
        
        // Only "YES" in column 10 attaches an IndexPartition. Its descriptors are filled later in
        // setIndexPartition.
        if (rs.getString(10).equals("YES")) {
            index.setIvdPartitioned(true);
            
            // LOCAL maps to 1 and GLOBAL to 2. Any other locality throws
            // UnsupportedOperationException, which ends the whole index export for this schema.
            int locality = 0;
            String localityStr = rs.getString(13);
            
            if ("LOCAL".equals(localityStr)) {
            	locality = 1;
            } else if ("GLOBAL".equals(localityStr)) {
            	locality = 2; 
            } else {
            	throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
            }
            
            // HASH maps to 3, RANGE to 1 and LIST to 2. Every other partition type becomes 4.
            int partitionType = 0;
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
            
            // The partition copies the index's double-quote removal setting so both are written
            // the same way.
            IndexPartition indexPartition = new IndexPartition(locality, partitionType);
            indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
            index.setIndexPartition(indexPartition);
        }

      list.add(index);
    }

    pstmt.close();

    // if export target count is 0, there's nothing to do
    Index[] indexes = (Index[]) list.toArray(new Index[0]);
    // With no indexes, column and partition lookups are skipped and nothing is exported.
    if (indexes.length > 0)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.8"), true); //$NON-NLS-1$

      // get index column information

      setIndexColumn(indexes, schema);
      
      // Partitions are filled after columns. Both helpers walk the full index array, including
      // non-partitioned indexes.
      setIndexPartition(indexes, schema);

      this.exportInfo.makeObject(list, schema.getName());
    }
  }
  
  /**
   * Adds partition descriptors and key columns to partitioned indexes by merging the name-sorted
   * partition query with the index array. It assumes every index matched here already has an
   * IndexPartition from exportNormalIndexes.
   */
  protected void setIndexPartition(Index[] indexes, Schema schema) throws SQLException {
  	if (MLogger.isTraceEnabled()) {
  		MLogger.TRACE("start. indexe : " + indexes + " schema : " + schema);
  	}
  	
  	String sql = this.exportQuery.getSqlNormalIndexPartitions();
  	
  	// Quotes are doubled for the same MessageFormat reason as in setTableColumn, and {0} is
  	// replaced by an empty string.
  	sql = sql.toString().replaceAll("'", "''");
    sql = MessageFormat.format(sql, 
    		new Object[] {""});
    
    if (MLogger.isDebugEnabled()) {
    	MLogger.DEBUG("Query : " + sql);
    }

    // set statement
    PreparedStatement pstmt = this.conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());

    // execute query
    java.sql.ResultSet rs = pstmt.executeQuery();

    int indexCnt = indexes.length;
    
    // This is the same sorted merge on index name: smaller rows are skipped, equal rows are used
    // and the first larger row is stepped back.
    for (int i = 0; i < indexCnt; i++) {
    	// compare index name
    	Index index = indexes[i];
    	String indexName = index.getName();
    	
    	List list = new ArrayList();
    	while (rs.next()) {
    		String curName = rs.getString(1);
    		String localityStr = rs.getString(3);
    		String partitioningType = rs.getString(4);
    		
    		// make index name list
    		int comp = indexName.compareTo(curName);
    		if (comp == 0) {
    			// The IndexPartition attached in exportNormalIndexes is updated in place.
    			IndexPartition indexPartition = index.getIndexPartition();

    			// The key column query runs again for every matching partition row, replacing the
    			// key list each time with the same result.
    			List colList = getIndexPartColumn(index , schema);
    			indexPartition.setPartKeyColList(colList);
    			List partitionDescList = indexPartition.getPartitionDesc();
    			
    			// Every LOCAL partition, whatever its partitioning type, becomes an
    			// IndexLocalPartition named from column 7 with the remapped tablespace from column
    			// 8.
    			if ("LOCAL".equals(localityStr)) {
    				if ((partitioningType.equals("RANGE")) || (partitioningType.equals("LIST")) || (partitioningType.equals("HASH"))) {
    					IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));
    					localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8)));
    					partitionDescList.add(localPartition);
    				} else {
        				IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));
    					localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8)));
    					partitionDescList.add(localPartition);
    				}
    			} else if ("GLOBAL".equals(localityStr)) {
    				// GLOBAL HASH becomes a type-3 global partition. GLOBAL RANGE becomes a type-1
    				// partition that also carries the bound from column 9. Other global types add
    				// no descriptor.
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
    			// The descriptor list is the partition's own list, appended to in place and then
    			// set back.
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
     * Returns the partition key column names of one index, in query order.
     */
    protected List getIndexPartColumn(Index index , Schema schema) throws SQLException
    {
    	if (MLogger.isTraceEnabled()) {
    		MLogger.TRACE("start. index : " + index + " schema : " + schema);
    	}
        String sql = this.exportQuery.getSqlNormalIndexPartitionColumns();

    	if (MLogger.isDebugEnabled()) {
    		MLogger.DEBUG("Query : " + sql);
    	}
        PreparedStatement pstmt = this.conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());
        // Double quotes are removed from the index name before it is bound, so the stored quoted
        // name still matches the dictionary value.
        pstmt.setString(2, index.getName().replaceAll("\"", ""));

        java.sql.ResultSet rs = pstmt.executeQuery();
        List list = new ArrayList();

        while (rs.next()) {
            String colName = rs.getString(1);
            list.add(colName);
        }
        pstmt.close();

    	if (MLogger.isTraceEnabled()) {
    		MLogger.TRACE("end " + list);
    	}
        return list;
    }

  /**
   * Get index column information(protected)
   * 
   * @param indexes
   *            target index
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   */
  protected void setIndexColumn(Index[] indexes, Schema schema)
      throws SQLException
  {
    // Sets each index's column list from one schema-wide query whose rows are sorted by index name
    // in the same order as the index array.
    PreparedStatement pstmt = this.conn.prepareStatement(this.exportQuery
        .getSqlIndColUser(), ResultSet.TYPE_SCROLL_INSENSITIVE,
        ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());

    ResultSet rs = pstmt.executeQuery();

    int indexCnt = indexes.length;

    List list;
    for (int i = 0; i < indexCnt; i++)
    {
      Index index = indexes[i];
      String indexName = index.getName();

      list = new ArrayList();
      // Column 1 is the column name, 2 its ordering and 3 the index name. Matching uses the same
      // merge as the other name-sorted helpers.
      while (rs.next())
      {
        String colName = rs.getString(1);
        String desc = rs.getString(2);
        String curName = rs.getString(3);
        
        int comp = indexName.compareTo(curName);
        if (comp == 0)
        {
          // Each entry is "column ordering". Example: row ("ID", "DESC", "IDX1") adds "ID DESC" to
          // index IDX1.
          list.add(new StringBuffer().append(colName).append(" ").append(
              desc).toString());
        }
        else if (comp < 0)
        {
          rs.previous();
          break;
        }
      }
      index.setColList(list);
      index.setIvdColList(true);
    }

    pstmt.close();
  }
  
  /**
   * get PSM information(protected)
   * 
   * @param schemas
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected void exportPSMs(Schema[] schemas) throws SQLException, IOException
  {
    if (MLogger.isDebugEnabled())
    {
      MLogger.DEBUG("exportPSMs()");
    }

    // Builds one query for all schemas from three parts, separated by two groups of one
    // placeholder per schema, and binds the schema names twice.
    StringBuffer sql = new StringBuffer(200);

    ResultSet rs = null;
    PreparedStatement pstmt = null;

    // Example: 3 schemas give " ?, ?, ?" after part 01 and again after part 02, six parameters in
    // all.
    sql.append(this.exportQuery.getSqlPSM01());
    for (int i = 0; i < schemas.length; i++)
    {
      if (i > 0)
      {
        sql.append(",");
      }
      sql.append(" ?");
    }
    sql.append(this.exportQuery.getSqlPSM02());
    for (int i = 0; i < schemas.length; i++)
    {
      if (i > 0)
      {
        sql.append(",");
      }
      sql.append(" ?");
    }
    sql.append(this.exportQuery.getSqlPSM03());

    if (MLogger.isInfoEnabled())
    {
      MLogger.INFO("Export query for PSM : " + sql.toString());
    }

    pstmt = this.conn.prepareStatement(sql.toString());

    int i0, i1, j;
    i0 = 0;
    i1 = 0;
    j = 0;

    // j runs on across both loops, so parameters 1..N and N+1..2N both get the schema names in
    // array order.
    for (i0 = 0; i0 < schemas.length; i0++, j++)
    {
      MLogger.DEBUG("\t psm owner [" + i0 + "] : "
          + schemas[i0].getParamName());
      pstmt.setString(j + 1, schemas[i0].getParamName());
    }
    for (i1 = 0; i1 < schemas.length; i1++, j++)
    {
      pstmt.setString(j + 1, schemas[i1].getParamName());
    }

    rs = pstmt.executeQuery();
    String type;
    String name;
    String owner;

    List psmList = new ArrayList();

    // setting buffer
    StringBuffer text = new StringBuffer("");
    // Rows are source lines. Consecutive rows with the same type, name and owner are joined with
    // "\n", and a change of key closes the previous object. Example: (P,p,U,"a"), (P,p,U,"b"),
    // (F,f,U,"c") give p = "a\nb" and f = "c". The query must keep each object's lines adjacent.
    if (rs.next())
    {
      String bufType = rs.getString(1);
      String bufName = rs.getString(2);
      String bufOwner = rs.getString(3);

      String tmp = rs.getString(4);
      if (tmp != null)
      {
        text.append(tmp);
      }

      // Translate if type and name of current line are the same with
      // buffer,if not, make as a PSM object
      while (rs.next())
      {
        type = rs.getString(1);
        name = rs.getString(2);
        owner = rs.getString(3);

        // The comparison is case-sensitive on type, name and owner.
        if (isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner))
        {
          // setting buffer to add currently user text
          String tmp1 = rs.getString(4);

          if (tmp1 != null)
          {
            // A null line adds neither text nor a newline.
            text.append("\n" + tmp1);
          }
        }
        else
        {
          // if type and name are not the same as previous, make as a PSM
          // object,reset buffer to current text
          PSM psm = new PSM(bufName, bufOwner, text.toString(),
              1);
          // Each PSM is built from the name, owner and text only. Owner validity is off and the
          // schema is removed from the text.
          psm.setIvdOwner(false);
          psm.setRemoveSchema(true);
          psmList.add(psm);

          // reset buffer
          text = new StringBuffer("");
          String tmp2 = rs.getString(4);
          if (tmp2 != null)
          {
            text.append(tmp2);
          }
        }

        bufType = type;
        bufName = name;
        bufOwner = owner;
      }

      // make last PSM object
      PSM psm = new PSM(bufName, bufOwner, text.toString(), 1);
      // The last buffered object is emitted after the loop. An empty result never enters the if,
      // so no empty PSM is produced.
      psm.setIvdOwner(false);
      psm.setRemoveSchema(true);
      psmList.add(psm);
    }

    pstmt.close();

    // if no PSM was found, there's nothing to do
    if (psmList.size() > 0)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.9"), true); //$NON-NLS-1$
      // The owner argument is null because the PSM list covers all target schemas.
      this.exportInfo.makeObject(psmList, null);
    }
  }

  /**
   * Check if two function are the same(protected)
   * 
   * @param previousType
   *            previous function
   * @param previousName
   * @param previousOwner
   * @param currentType
   *            current function
   * @param currentName
   * @param currentOwner
   */
  protected boolean isSamePSMFunction(String previousType,
      String previousName, String previousOwner, String currentType,
      String currentName, String currentOwner)
  {
    // Two rows belong to the same object only when type, name and owner are all equal.
    return (previousType.equals(currentType)
        && previousName.equals(currentName) && previousOwner
          .equals(currentOwner));

  }

  /**
   * Export table rows(protected)
   * 
   * @param tables
   *            table
   * @exception IOException
   *                IO exception
   */
  protected void exportTableRows(Table[] tables) throws IOException
  {
    // Compressed output is written by a single thread, since each worker packs every finished
    // file it finds, so the pool shrinks to one worker. Uncompressed output keeps the configured
    // thread count.
    if (this.exportParam.isCompress())
    {
      // The field itself is overwritten, so threadCnt stays 1 for any later call on this instance.
      threadCnt = 1;
    }

    // Each slot t has its own worker object and uses tableConn[t], so a slot never shares a
    // connection with another running slot.
    AbstractExportRows[] exportRows = new AbstractExportRows[threadCnt];
    Thread thr;

    // Every worker gets this array and its slot index. A slot is free when its entry is false. The
    // scheduler blocks in wait() on this array until a notify on the same array wakes it.
    boolean[] threadActive = new boolean[threadCnt];

    for (int i = 0; i < threadCnt; i++)
    {
      threadActive[i] = false;
    }

    int t = 0, j;

    int tableCnt = tables.length;

    int partitionCnt = 0;
    Partition[] partitions = null;
    Partition partition = null;

    // The archive stream is opened once, on the first call, and is shared through exportFile, so
    // every worker and every later schema writes into the same file.
    if (this.exportParam.isCompress() && this.exportFile.getCompressObj() == null)
    {
      // Pack type "TAR" writes through a TarArchive on the export file. Any other pack type writes
      // a ZIP stream wrapped in a buffer.
      if (this.exportParam.getPackType().equals("TAR")) { //$NON-NLS-1$
        OutputStream os = new FileOutputStream(this.exportParam.getFile());
        TarArchive archive = new TarArchive(os, 0x005000);
        this.exportFile.setCompressObject(archive);
      } else {
        ZipOutputStream zos = new ZipOutputStream(
                              new BufferedOutputStream(
                              new FileOutputStream(this.exportParam.getFile())));
        this.exportFile.setCompressObject(zos);
      }
    }
    Table table;

    for (int i = 0; i < tableCnt; i++)
    {
      // Each table is either skipped as external, exported as one job, or split into one job per
      // partition.
      table = tables[i];
      partitions = table.getPartitions();

        // if external table, export ddl only
        if(table.isIvdExternal()) {
            // External tables get no row export. Only their name, and partition names when
            // partition rules exist, are remapped, in place on the Table object.
            if (this.exportParam.getRemapTable().size() > 0)
            {
                // source table name -> destination table name
                  table.setName(applyRemapTable(table.getName()));
                  // Partition names are remapped only when the table also has partitions and
                  // partition rules exist.
                  if ((this.exportParam.getRemapTablePartition().size() > 0) && table.getPartitionCnt() > 0) {
                      // remap partition names
                      for(j=0;j < partitions.length ;j++) {
                          partitions[j].setPatitionName(applyRemapTablePartition(partitions[j].getPatitionName()));
                      }
                  }
              }

            // External tables never take a worker slot.
            continue;
        }

      // no partition
      if (null == partitions)
      {
        // find idle thread
        while (true)
        {
          // Finding a slot and marking it busy happen under the same lock, so no two tables can be
          // given the same slot.
          synchronized (threadActive)
          {
            // t stops at the first free slot. If it reaches threadCnt, every slot is busy.
            for (t = 0; (t < threadCnt) && (threadActive[t] == true); t++)
            {
              ;
            }

            if (t < threadCnt)
            {
              // Server version 3 uses ExportRows3 and 4 uses ExportRows4. Versions 5 and 6 use
              // ExportRows4SP1, 7 uses ExportRows5SP1, and 8 or any other value uses ExportRows6.
              if (this.exportParam.getServerVer() == 3)
              {
                exportRows[t] = new ExportRows3(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam);
              }
                else if (this.exportParam.getServerVer() == 4)
              {
                exportRows[t] = new ExportRows4(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam);
              }
                               else if ( this.exportParam.getServerVer() == 6 || this.exportParam.getServerVer() == 5 )
                   {
                exportRows[t] = new ExportRows4SP1(this.tableConn[t], table,
                                                   threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                   this.exportParam);
                   }
              else if (this.exportParam.getServerVer() == 7)
              {
                exportRows[t] = new ExportRows5SP1(this.tableConn[t], table,
                                                   threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                   this.exportParam);
              }
              else if (this.exportParam.getServerVer() == 8)
              {
                exportRows[t] = new ExportRows6(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam);
              }
              else
              {
                exportRows[t] = new ExportRows6(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam);
              }

              // The slot is marked busy before the thread starts and while the lock is still held,
              // so the next search cannot pick it.
              threadActive[t] = true;
              thr = new Thread(exportRows[t]);
              thr.start();

              // get next table
              break;
            }
            else
            {
              // wait until idle thread
              try
              {
                // wait() releases the lock until a notify. An interrupt is only logged, and the
                // loop searches for a slot again.
                threadActive.wait();
              }
              catch (InterruptedException e)
              {
                MLogger.ERROR(e);
              }
            }
          } // synchronized
        }

        // This path only handles tables with no partitions, so the next table starts here.
        continue;
      } // end of if statement

      // table has partitions: one thread per partition
      partitionCnt = table.getPartitionCnt();

      // j advances only after a worker starts, so a partition that found every slot busy is tried
      // again after the wait.
      for (j = 0; j < partitionCnt;)
      {
        partition = partitions[j];

        // find idle thread
        while (true)
        {
          synchronized (threadActive)
          {
            for (t = 0; (t < threadCnt) && (threadActive[t] == true); t++)
            {
              ;
            }

            if (t < threadCnt)
            {
              // The selected partition is set on the shared Table object before each partition's
              // worker is built.
              table.setSelectedPartition(partition.getPatitionName());

              if (this.exportParam.getServerVer() == 3)
              {
                exportRows[t] = new ExportRows3(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam, partition);
              }
                                else if (this.exportParam.getServerVer() == 4)
              {
                exportRows[t] = new ExportRows4(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam, partition);
              }
                        else if ( this.exportParam.getServerVer() == 6 || this.exportParam.getServerVer() == 5 )
                   {
                exportRows[t] = new ExportRows4SP1(this.tableConn[t], table,
                                                   threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                   this.exportParam, partition);
                   }
                             else if (this.exportParam.getServerVer() == 7)
              {
                exportRows[t] = new ExportRows5SP1(this.tableConn[t], table,
                                                   threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                   this.exportParam, partition);
              }
              else if (this.exportParam.getServerVer() == 8)
              {
                exportRows[t] = new ExportRows6(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam, partition);
              }
              else
              {
                exportRows[t] = new ExportRows6(this.tableConn[t], table,
                                                threadActive, t, this.exportParam.getLog(), this.exportFile,
                                                this.exportParam, partition);
              }

              threadActive[t] = true;
              thr = new Thread(exportRows[t]);
              thr.start();

              // get next partition
              j++;
              // Leaves the slot search so the loop can take the next partition.
              break;
            }
            else
            {
              try
              {
                threadActive.wait();
              }
              catch (InterruptedException e)
              {
                MLogger.ERROR(e);
              }
            }
          }
        }
      } // end for statement
    } // end for statement

    // waiting as long as the entire thread is finished
    synchronized (threadActive)
    {
      // Each slot is checked in turn under the lock, so this returns only once every entry has
      // been seen false. The archive stream stays open for later calls.
      for (int i = 0; i < threadCnt; i++)
      {
        while (threadActive[i])
        {
          try
          {
            threadActive.wait();
          }
          catch (InterruptedException e)
          {
            MLogger.ERROR(e);
          }
        }
      }
    }
  }
  
  /**
   * Get DBLink information(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected void exportDBLink(final Schema schema) throws SQLException, IOException
  {
    // Chooses the DB link query by ownership and DBA rights. Another user's links are exported
    // only by a DBA.
    String user = this.exportParam.getUserName();

    String dblinkQuery = null;
    // The login user name is upper-cased before comparing, while the schema parameter name is
    // compared as stored.
    if (user.toUpperCase().equals(schema.getParamName()))
    {
      if ( this.isDBA() )
      {
        dblinkQuery = this.exportQuery.getSqlDBLinksDBA();
      }
      else
      {
        dblinkQuery = this.exportQuery.getSqlUserDBLinks();
      }
    }
    else
    {
      // For another user's schema, a DBA uses the DBA query. Anyone else gets a trace message and
      // no DB links for that schema.
      if ( this.isDBA() )
      {
        dblinkQuery = this.exportQuery.getSqlDBLinksDBA();
      }
      else
      {
        this.exportFile.trace("DBA privilege is required to export other user's DBLink", true);
        return;
      }
    }
    
    if (MLogger.isDebugEnabled())
    {
      MLogger.DEBUG("Export query for DBLink : " + dblinkQuery
                + "\t (owner : " + schema.getParamName()
                + ", schema name : " + schema.getName() + ")");
    }

    PreparedStatement pstmt = this.conn.prepareStatement(dblinkQuery);
    pstmt.setString(1, schema.getParamName());

    ResultSet rs = pstmt.executeQuery();

    String name;
    DbLink dblink;
    String schemaName = schema.getName();

    List list = new ArrayList();
    
    StringBuffer password = null;
    String username;
    String host;
    boolean isPublic;
    while (rs.next())
    {
      password = new StringBuffer();
      
      // Column 1 equal to "PUBLIC" marks a public link. Column 2 is the name, 3 the user and 4 the
      // host.
      isPublic = rs.getString(1).equals("PUBLIC") ? true : false;
      
      name = rs.getString(2);
      username = rs.getString(3);
      host = rs.getString(4);
      
      // isDBA runs its query again for every row. A DBA gets column 5 wrapped in single quotes,
      // and everyone else gets a fixed placeholder text.
      if ( this.isDBA() )
      {
        password.append("'");
        password.append(rs.getString(5));
        password.append("'");
      }
      else
      {
        password.append("dummy");
      }

      // Every link is created under schema.getName(), including public ones, which are flagged
      // only by isPublic.
      dblink = new DbLink(schemaName, name, username, password.toString(), isPublic, host);
      
      list.add(dblink);
    }

    pstmt.close();

    if (list.size() > 0)
    {
      this.exportFile.trace(Messages.get("AbstractModeUser.10"), true); //$NON-NLS-1$
      this.exportInfo.makeObject(list, schema.getName());
    }
  }

  /**
   * Get constraint information(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected abstract void exportConstraints(Schema schema) throws SQLException, IOException;

  /**
   * Get referential constraint information(public)
   * 
   * @param schemas
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  public abstract void exportRefConstraints(Schema[] schemas) throws SQLException, IOException;

  /**
   * Extract information of materialized view(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected abstract void exportMaterializedViews(Schema schema) throws SQLException, IOException;

  /**
   * Extract information of materialized view log(protected)
   * 
   * @param schema
   *            target
   * @exception SQLException
   *                SQL exception
   * @exception IOException
   *                IO exception
   */
  protected abstract void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException;

  /**
   * Set flashback time(protected)
   * 
   * @exception SQLException
   *                SQL exception
   */
  protected abstract void setFlashbackTime() throws SQLException;

    /**
     * apply tablespace remapping option
     */
    protected String applyRemapTablespace(String tablespace) {
        // Returns the mapped tablespace name, unquoted, when a rule exists for the name without
        // its double quotes. Otherwise the input is returned unchanged. Example: rule TS1→TS2
        // turns "\"TS1\"" into "TS2".
        Map ruleMap;

        ruleMap = this.exportParam.getRemapTablespace();
        if (ruleMap.size() <= 0)
            return tablespace;

        // An empty rule map returns early, before the lookup. A null tablespace with non-empty
        // rules throws NullPointerException here.
        String value = (String) ruleMap.get(tablespace.replaceAll("\"", ""));
        if (value != null)
            return value;

        return tablespace;
    }

    /**
     * apply table remapping option
     */
    protected String applyRemapTable(String table) {
        // Remaps a table name through the table rules, looking up the name without double quotes.
        // A mapped name is returned wrapped in double quotes.
        Map ruleMap;

        ruleMap = this.exportParam.getRemapTable();
        if (ruleMap.size() <= 0)
            return table;

        // Example: rule T1→T2 turns "\"T1\"" or "T1" into "\"T2\"". A name with no rule comes back
        // unchanged, quotes included.
        String value = (String) ruleMap.get(table.replaceAll("\"", ""));
        if (value != null )
          return "\"" + value + "\"";


        return table;
    }

    /**
	 * apply table partition remapping option
	 */
    protected String applyRemapTablePartition(String partition) {
        // Remaps a partition name in the same way as applyRemapTable: the lookup ignores double
        // quotes and a mapped value is returned quoted.
        Map ruleMap;

        ruleMap = this.exportParam.getRemapTablePartition();
        if (ruleMap.size() <= 0) {
            return partition;
        }

        // Example: rule P1→P9 turns "\"P1\"" into "\"P9\"". Without a rule, the input is returned
        // unchanged.
        String value = (String) ruleMap.get(partition.replaceAll("\"", ""));
        if (value != null) {
            
            return "\"" + value + "\"";
        }

       // no remap rule found: return the original value
       return partition;
    }

}
