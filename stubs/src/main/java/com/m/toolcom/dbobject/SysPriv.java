/* Stand-in for the maker's toolcom library: a system privilege or role granted to a user or role,
 * as GRANT ... TO ... [WITH ADMIN OPTION]. */
package com.m.toolcom.dbobject;

public class SysPriv extends DbObject
{
	/** setOption value of a grant made WITH ADMIN OPTION (decode(admin_option, 'YES', 4, 0)). */
	public static final int ADMIN_OPTION = 4;

	/** Quoted in user mode, bare in full mode (dba_sys_privs.grantee). */
	private String grantee;
	private int option;

	/** The privilege (or granted role) is the object name and is written as it is. */
	public SysPriv(String privilege, String grantee, int dbType)
	{
		super(null, privilege, dbType);
		this.grantee = grantee;
	}

	public int getDbObjType()
	{
		return 11;
	}

	public void setOption(int option)
	{
		this.option = option;
	}

	/** The grantee, quoted. */
	public String getUserInfo()
	{
		return quote(grantee);
	}

	/** GRANT <privilege> TO <grantee> [WITH ADMIN OPTION] */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("GRANT ").append(name).append(" TO ").append(granteeName(grantee));
		if (option == ADMIN_OPTION)
			sb.append(" WITH ADMIN OPTION");
		return sb.toString();
	}

	/** The grantee as written in GRANT: PUBLIC stays a keyword, any other name is quoted. */
	static String granteeName(String grantee)
	{
		if ("PUBLIC".equals(unquote(grantee)))
			return "PUBLIC";
		return quote(grantee);
	}
}
