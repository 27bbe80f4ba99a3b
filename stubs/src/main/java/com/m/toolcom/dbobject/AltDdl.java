/* Stand-in for the maker's toolcom library: the statement that makes a user's schema the current
 * one, ALTER SESSION SET CURRENT_SCHEMA = <user>. */
package com.m.toolcom.dbobject;

public class AltDdl extends DbObject
{
	/** The user is quoted, as the importer and exporter keep it. */
	public AltDdl(String user, int dbType)
	{
		super(user, user, dbType);
	}

	public int getDbObjType()
	{
		return 1;
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		return "ALTER SESSION SET CURRENT_SCHEMA = " + schemaName;
	}
}
