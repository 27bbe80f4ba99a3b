/* Stand-in for the maker's toolcom library: a role, as CREATE ROLE with its stored password. */
package com.m.toolcom.dbobject;

public class Role extends DbObject
{
	/** The stored password as the dictionary holds it; may be null. */
	private String password;
	/** True when the password is the stored (encrypted) value rather than clear text. */
	private boolean ivdEncrypted;

	public Role(String name, String password, int dbType)
	{
		super(null, name, dbType);
		this.password = password;
	}

	public int getDbObjType()
	{
		return 6;
	}

	public void setIvdEncrypted(boolean ivdEncrypted)
	{
		this.ivdEncrypted = ivdEncrypted;
	}

	/** CREATE ROLE <name> [IDENTIFIED BY [VALUES] '<password>'] */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE ROLE ").append(name);
		if (password != null && password.length() > 0)
		{
			sb.append(ivdEncrypted ? " IDENTIFIED BY VALUES " : " IDENTIFIED BY ");
			sb.append(literal(password));
		}
		return sb.toString();
	}
}
