/* Stand-in for the maker's toolcom library: a schema (user); in FULL mode written as CREATE USER. */
package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

public class Schema extends DbObject
{
	private String password;
	private int userId;
	private String tsName;
	private boolean ivdTsName;
	private boolean ivdEncrypted;
	private List constList = new ArrayList();

	/**
	 * @param name quoted user name
	 * @param password the stored password ("" outside FULL mode)
	 */
	public Schema(String name, String password, int dbType)
	{
		super(name, name, dbType);
		this.password = password;
	}

	public int getDbObjType()
	{
		return 7;
	}

	/** No table: the import table filters do not keep a user. */
	public String getTableInfo()
	{
		return "";
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getUserId()
	{
		return userId;
	}

	/** @param tsName quoted default tablespace */
	public void setTsName(String tsName)
	{
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean ivdTsName)
	{
		this.ivdTsName = ivdTsName;
	}

	/** The password is the stored (encrypted) value, written as IDENTIFIED BY VALUES. */
	public void setIvdEncrypted(boolean ivdEncrypted)
	{
		this.ivdEncrypted = ivdEncrypted;
	}

	public List getConstList()
	{
		return constList;
	}

	/**
	 * "CREATE USER <name> [IDENTIFIED BY VALUES '<stored>' | IDENTIFIED BY <password>]
	 * [DEFAULT TABLESPACE <ts>]".
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE USER ").append(name);
		if (password != null && password.length() > 0)
		{
			if (ivdEncrypted)
				sb.append(" IDENTIFIED BY VALUES ").append(literal(password));
			else
				sb.append(" IDENTIFIED BY ").append(quote(password));
		}
		if (ivdTsName && !isAbsent(tsName))
			sb.append(" DEFAULT TABLESPACE ").append(quote(tsName));
		return sb.toString();
	}
}
