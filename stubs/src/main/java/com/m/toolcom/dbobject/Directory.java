/* Stand-in for the maker's toolcom library: a directory object, as CREATE OR REPLACE DIRECTORY
 * <name> AS '<path>'. */
package com.m.toolcom.dbobject;

public class Directory extends DbObject
{
	private String path;

	/** The name and the path are bare dictionary values. */
	public Directory(String name, String path)
	{
		super(null, name, 1);
		this.path = path;
	}

	public int getDbObjType()
	{
		return 17;
	}

	/** Directories belong to no user schema; their owner is SYS. */
	public String getUserInfo()
	{
		return "\"SYS\"";
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		return "CREATE OR REPLACE DIRECTORY " + quote(name) + " AS " + literal(path);
	}
}
