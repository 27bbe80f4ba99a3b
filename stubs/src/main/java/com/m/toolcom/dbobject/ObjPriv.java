/* Stand-in for the maker's toolcom library: an object privilege, as GRANT <priv> [(<cols>)] ON
 * <owner>.<object> TO <grantee> [WITH GRANT OPTION]. */
package com.m.toolcom.dbobject;

import java.util.List;

public class ObjPriv extends DbObject
{
	/** setOption value of a grant made WITH GRANT OPTION (decode(grantable, 'YES', 1, 0)). */
	public static final int GRANT_OPTION = 1;

	private String grantee;
	private String objName;
	private int option;
	/** Quoted column names of a column privilege; empty or null for a whole-object grant. */
	private List colList;

	/** The privilege is the object name, bare, as the dictionary holds it; the others are quoted. */
	public ObjPriv(String privilege, String grantee, String owner, String objName, int dbType)
	{
		super(owner, privilege, dbType);
		this.grantee = grantee;
		this.objName = objName;
	}

	public int getDbObjType()
	{
		return 4;
	}

	public String getGrantee()
	{
		return grantee;
	}

	public String getOwner()
	{
		return schemaName;
	}

	public String getObjName()
	{
		return objName;
	}

	public void setOption(int option)
	{
		this.option = option;
	}

	public void setColList(List colList)
	{
		this.colList = colList;
	}

	/** <owner>.<object>, the table the grant belongs to. */
	public String getTableInfo()
	{
		return schemaName + "." + objName;
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("GRANT ").append(name);
		if (colList != null && colList.size() > 0)
		{
			sb.append(" (");
			for (int i = 0; i < colList.size(); i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(colList.get(i));
			}
			sb.append(")");
		}
		sb.append(" ON ").append(qualify(ivdOwner ? schemaName : null, objName));
		sb.append(" TO ").append(SysPriv.granteeName(grantee));
		if (option == GRANT_OPTION)
			sb.append(" WITH GRANT OPTION");
		return sb.toString();
	}
}
