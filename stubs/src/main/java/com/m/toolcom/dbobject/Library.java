/* Stand-in for the maker's toolcom library: an external procedure library, as CREATE [OR REPLACE]
 * LIBRARY <name> AS '<file spec>'. */
package com.m.toolcom.dbobject;

public class Library extends DbObject
{
	private String fileSpec;
	private boolean orReplace;

	public Library(String schemaName, String name, String fileSpec)
	{
		super(schemaName, name, 1);
		this.fileSpec = fileSpec;
	}

	public int getDbObjType()
	{
		return 18;
	}

	public void setOrReplace(boolean orReplace)
	{
		this.orReplace = orReplace;
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		return "CREATE " + (orReplace ? "OR REPLACE " : "") + "LIBRARY " + getOwnerName() + " AS "
			+ literal(fileSpec);
	}
}
