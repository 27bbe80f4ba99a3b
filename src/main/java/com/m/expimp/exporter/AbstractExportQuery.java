/*
 * Holds the catalog query text the exporter uses, as SQL strings returned through getters. Eight
 * queries are fixed here as constants, covering tablespace server name, roles, users, public
 * synonyms and the DBA check; each remaining getter is abstract, so a subclass supplies that SQL.
 * Queries containing "?" need their bind values set by the caller before they run. Many select
 * lists wrap names in double quotes, so those values come back ready to use as quoted SQL
 * identifiers in generated DDL, while WHERE clauses compare against the stored, unquoted names.
 */
package com.m.expimp.exporter;

public abstract
class AbstractExportQuery {

    /**
     * Takes one bind value, a tablespace id, and joins through the tablespace's server id to the
     * server name; rownum < 2 keeps at most one row.
     */
    private static final String sqlSvrName = 
        " select s.name "+
        "   from sys._dd_ts t, "+
        "        sys._vt_ctrlf_df f, "+
        "        sys._vt_ctrlf_svr s "+
        "  where t.ts_id = ? "+
        "    and f.tsno = t.ts_id "+
        "    and s.svr_id = t.server_id "+
        "    and rownum < 2 ";

    /**
     * Returns the quoted name and the password for each sys._dd_user row whose type_no is 0.
     */
    private static final String sqlRole = 
        " select '\"'||name||'\"', " +
        "        password "+
        "   from sys._dd_user "+
        "  where type_no = 0 ";

    /**
     * Returns every role except the three names listed; unlike the other queries, the role name
     * comes back unquoted.
     */
    private static final String sqlRoleExcept = " select role  "+
            "from dba_roles "+
            "where role not in ('DBA', 'CONNECT', 'HS_ADMIN_ROLE')";
    
    /**
     * Column order is quoted user name, password, quoted default tablespace and user id; rows for
     * SYS, SYSCAT, SYSGIS and PUBLIC are left out.
     */
    private static final String sqlFullUser = " select '\"'||username||'\"', "+
            "        password, "+
            "        '\"'||default_tablespace||'\"', "+
            "        user_id "+
            "   from dba_users "+
            "  where username not in ('SYS', 'SYSCAT', 'SYSGIS', 'PUBLIC') ";
    
    /**
     * Has no filter and no bind value, so it returns every user visible in all_users.
     */
    private static final String sqlUserUser = " select '\"'||username||'\"', user_id    from all_users ";
    
    /**
     * The bind value is matched against the stored user name without quotes, although the selected
     * name comes back quoted.
     */
    private static final String sqlTableUser = " select '\"'||username||'\"', user_id  from all_users where username=? ";
    
    /**
     * Takes one bind value, the synonym owner, given without quotes; it returns four quoted names:
     * the target owner, the target name, the synonym name and the owner.
     */
    private static final String sqlPublicSynonym = " select '\"'||org_object_owner||'\"', "+
            "        '\"'||org_object_name||'\"', "+
            "        '\"'||synonym_name||'\"', "+
            "        '\"'||owner||'\"' "+
            "   from dba_synonyms "+
            "  where owner = ? ";
   
    /**
     * Returns one row whose ISDBA column counts the user_role_privs rows granting DBA; 0 means
     * none were found.
     */
    public static final String USER_ROLE_CHECK = " select count(*) ISDBA "+
                            " from user_role_privs "+
                            " where granted_role = 'DBA' ";
    
    /**
     * Returns the same text as the public USER_ROLE_CHECK field.
     */
    protected String getUserRole() {
        return USER_ROLE_CHECK;
    }
    
    /**
     * Each abstract getter returns one SQL text that a subclass defines; this class only fixes
     * which queries exist.
     */
    public abstract String getSqlTablespace();
    
    protected String getSqlSvrName() {
        return sqlSvrName;
    }
    
    protected String getSqlRole() {
        return sqlRole;
    }

    protected String getSqlRoleExcept() {
        return sqlRoleExcept;
    }
    
    public String getSqlFullUser() {
        return sqlFullUser;
    }

    protected String getSqlUserUser() {
        return sqlUserUser;
    }
    
    protected String getSqlTableUser() {
        return sqlTableUser;
    }
    
    /**
     * Tables, views, their columns and their comments are fetched by separate queries, so a
     * subclass has to keep the column lists that callers read consistent across them.
     */
    public abstract String getSqlTables();

    public abstract String getSqlViews();

    protected abstract String getSqlTableColumns();
    
    public abstract String getSqlTablePartition();
    
    public abstract String getSqlTableSubPartitions();
    
    public abstract String getSqlTableSubPartitionColumns();
    
    public abstract String getSqlTablePartitionTable();

    protected abstract String getSqlTablePartColumn();
    
    protected abstract String getSqlViewColumns();

    protected abstract String getSqlTableColumnTable();

    protected abstract String getSqlColumnComments();

    protected abstract String getSqlTableColumnsComment();

    protected abstract String getSqlTableColumnComments();

    public abstract String getSqlMViewColumnComments();
    
    protected abstract String getSqlViewColumnComments();

    /**
     * Ordinary synonyms come from a subclass query, while public synonyms use the fixed query
     * returned below.
     */
    protected abstract String getSqlSynonyms();

    protected abstract String getSqlLibraries();
    
    protected String getSqlPublicSynonym() {
        return sqlPublicSynonym;
    }
    
    protected abstract String getSqlDirectory();

    protected abstract String getSqlExternalTableInfo();

    protected abstract String getSqlExternalTableInfoForTable();

    protected abstract String getSqlSequence();

    protected abstract String getSqlRoleSysPrivs();
    
    protected abstract String getSqlUserRoleSysPrivs();
    
    protected abstract String getSqlUserObjPrivs01();
    
    protected abstract String getSqlUserObjPrivs02();
    
    protected abstract String getSqlUserObjPrivs03();
    
    /**
     * Each getter ending in DBA pairs with one of the same name without that ending; this class
     * does not decide which one of a pair gets run.
     */
    protected abstract String getSqlUserObjPrivs01DBA();
    
    protected abstract String getSqlUserObjPrivs02DBA();
    
    protected abstract String getSqlUserObjPrivs03DBA();
    
    protected abstract String getSqlTableObjPrivs();
    
    protected abstract String getSqlTableObjPrivsDBA();
    
    protected abstract String getSqlObjPrivCols();
    
    protected abstract String getSqlObjPrivColsDBA();
    
    public abstract String getSqlIndexes();
    
    public abstract String getSqlNormalIndexPartitions();
    
    /**
     * The getters ending in Condition stand apart from the query getters of the same stem, and a
     * subclass defines each of them.
     */
    public abstract String getSqlNormalIndexPartitionsCondition();
    
    public abstract String getSqlNormalIndexPartitionColumns();
    
    public abstract String getSqlIOTPhysAttr();
    
    public abstract String getSqlIOTPhysAttrCondition();
    
    public abstract String getSqlIOTIncludingColumn();
    
    public abstract String getSqlIOTIncludingColumnCondition();
    
    public abstract String getSqlIOTPrimaryKey();
    
    public abstract String getSqlIOTPrimaryKeyCondition();
    
    public abstract String getSqlIndColUser();
    
    public abstract String getSqlIndColTable();
    
    public abstract String getSqlConstraint();
    
    public abstract String getSqlConstraintCondition();
    
    public abstract String getSqlRefConstraint();
    
    public abstract String getSqlOwnConstCol();
    
    public abstract String getSqlConstCols();
    
    public abstract String getSqlRefConst();
    
    public abstract String getSqlRefConstCol();
    
    public abstract String getSqlPSM01();
    
    public abstract String getSqlPSM02();
    
    public abstract String getSqlPSM03();
    
    protected abstract String getSqlDataFile();
    
    public abstract String getSqlDBLinks();

    public abstract String getSqlUserDBLinks();

    public abstract String getSqlDBLinksDBA();

    public abstract String getSqlMaterializedViews();

    public abstract String getSqlMaterializedViewsDBA();
    
    public abstract String getSqlMaterializedViewColumns();
    
    public abstract String getSqlMaterializedViewLogs();

    public abstract String getSqlMaterializedViewLogColumns();

    public abstract String getSqlMaterializedViewIndexes();
    
    public abstract String getSqlMViewIndColUser();

    /**
     * The getters with ExceptMV, ExceptCon or ExceptXMLType in their names are separate queries
     * from the base getters, each with SQL supplied by a subclass.
     */
    public abstract String getSqlTablesExceptMV();
    
    protected abstract String getSqlTableColumnsExceptMV();
    
    public abstract String getSqlIndexesExceptCon();
    
    public abstract String getSqlIndColUserExceptCon();
    
    public abstract String getTableLobColProp();
    
    public abstract String getTableLobColpropExceptXMLType();

    public abstract String getSqlRenameIndexes();
    
    public abstract String getSqlContextIndexes();

    public abstract String getSqlTablesExceptMVDBA();

    public abstract String getSqlFlashbackTime();

    /**
     * Column queries come in plain and WithCharLength forms; which one is used is decided outside
     * this class.
     */
    public abstract String getSqlCheckCharLengthColumn();

    public abstract String getSqlTableColumnsWithCharLength();

    public abstract String getSqlTableColumnsExceptMVWithCharLength();

    public abstract String getSqlTableColumnTableWithCharLength();

    public abstract String getSqlMaterializedViewColumnsWithCharLength();

    public abstract String getSqlViewColumnsWithCharLength();

    /**
     * Interval-partition queries come in their own getters alongside the plain partition ones.
     */
    public abstract String getSqlCheckIntervalColumn();

    public abstract String getSqlTablePartitionsWithInteval();

    public abstract String getSqlTablePartitionTableWithInterval();

    public abstract String getSqlTypes();

}
