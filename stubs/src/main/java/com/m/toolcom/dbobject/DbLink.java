/* Stand-in for the maker's toolcom library: a database link, as CREATE [PUBLIC] DATABASE LINK ...
 * CONNECT TO ... IDENTIFIED BY ... USING '<host>'. */
package com.m.toolcom.dbobject;

public class DbLink extends DbObject
{
	/** Bare dictionary name. */
	private String username;
	/**
	 * Already an SQL token: the stored password as a literal, '<Base64 text>' (the dictionary keeps
	 * it Base64-encoded, and the importer decodes the text between "IDENTIFIED BY '" and "' USING"),
	 * or the bare placeholder dummy when the exporter may not read it.
	 */
	private String password;
	private boolean isPublic;
	private String host;

	/** The link name, the user name and the host are bare dictionary values. */
	public DbLink(String schemaName, String name, String username, String password, boolean isPublic, String host)
	{
		super(schemaName, name, 1);
		this.username = username;
		this.password = password;
		this.isPublic = isPublic;
		this.host = host;
	}

	public int getDbObjType()
	{
		return 21;
	}

	/** The owner, quoted (full mode passes the bare PUBLIC). */
	public String getUserInfo()
	{
		return quote(schemaName);
	}

	/**
	 * CREATE [PUBLIC] DATABASE LINK <name> [CONNECT TO <user> IDENTIFIED BY <password>] USING
	 * '<host>'. Nothing follows the USING literal: the importer appends DBLINK_OWNER IS <user>,
	 * and it takes any "PUBLIC" in the text for a public link.
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE ");
		if (isPublic)
			sb.append("PUBLIC ");
		sb.append("DATABASE LINK ").append(quote(name));
		if (username != null)
			sb.append(" CONNECT TO ").append(quote(username)).append(" IDENTIFIED BY ").append(password);
		sb.append(" USING ").append(literal(host));
		return sb.toString();
	}
}
