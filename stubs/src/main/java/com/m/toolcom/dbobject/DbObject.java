/* Stand-in for the maker's toolcom library: base class of every database object the exporter
 * writes, with the name, owner, type code, DDL and comment members its callers share. */
package com.m.toolcom.dbobject;

public abstract class DbObject
{
	/** Target used by getDdlStmt(boolean) when the object was not given one (server ver 8). */
	public static final int DEFAULT_TARGET = 6;

	protected String schemaName;
	protected String name;
	protected int dbType;
	protected int target;
	protected String comment;
	protected boolean ivdComment;
	protected boolean ivdOwner = true;

	/** Names are kept as given, normally already double-quoted by the catalog queries. */
	protected DbObject(String schemaName, String name, int dbType, int target)
	{
		this.schemaName = schemaName;
		this.name = name;
		this.dbType = dbType;
		this.target = target;
	}

	protected DbObject(String schemaName, String name, int dbType)
	{
		this(schemaName, name, dbType, DEFAULT_TARGET);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	/** The bare name, for bind values. */
	public String getParamName()
	{
		return unquote(name);
	}

	/** The bare schema name, for bind values. */
	public String getParamSchema()
	{
		return unquote(schemaName);
	}

	/** The record type code written to the dump file (1..255). */
	public abstract int getDbObjType();

	/** Display name of a record type code. */
	public static String getDbObjType(int type)
	{
		switch (type)
		{
			case 1 : return "ALTER SESSION";
			case 2 : return "CONSTRAINT";
			case 3 : return "INDEX";
			case 4 : return "OBJECT PRIVILEGE";
			case 5 : return "PUBLIC SYNONYM";
			case 6 : return "ROLE";
			case 7 : return "USER";
			case 8 : return "ROLE PRIVILEGE";
			case 9 : return "SEQUENCE";
			case 10 : return "SYNONYM";
			case 11 : return "SYSTEM PRIVILEGE";
			case 12 : return "TABLE";
			case 13 : return "TABLESPACE";
			case 14 : return "VIEW";
			case 15 : return "PSM";
			case 16 : return "TRIGGER";
			case 17 : return "DIRECTORY";
			case 18 : return "LIBRARY";
			case 19 : return "MATERIALIZED VIEW LOG";
			case 20 : return "MATERIALIZED VIEW";
			case 21 : return "DATABASE LINK";
			default : return "UNKNOWN";
		}
	}

	/** The DDL for the object's own dbType and target. The flag does not change the statement. */
	public String getDdlStmt(boolean pretty)
	{
		return getDdlStmt(pretty, dbType, target);
	}

	/** The DDL statement, without a trailing ';' or '/'. */
	public abstract String getDdlStmt(boolean pretty, int dbType, int target);

	/** The quoted owner the importer switches CURRENT_SCHEMA to; never null. */
	public String getUserInfo()
	{
		return schemaName == null ? "" : schemaName;
	}

	/** <owner>.<table> for the import table filters; never null. */
	public String getTableInfo()
	{
		if (schemaName == null || name == null)
			return "";
		return schemaName + "." + name;
	}

	public boolean hasComments()
	{
		return ivdComment && comment != null;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setIvdComment(boolean ivdComment)
	{
		this.ivdComment = ivdComment;
	}

	public void setIvdOwner(boolean ivdOwner)
	{
		this.ivdOwner = ivdOwner;
	}

	/** The object name, prefixed with "<schema>." when the owner is to be shown. */
	protected String getOwnerName()
	{
		return qualify(ivdOwner ? schemaName : null, name);
	}

	/** "<schema>.<name>", or the name alone when the schema is absent. */
	protected static String qualify(String schema, String objName)
	{
		if (isAbsent(schema))
			return objName;
		return schema + "." + objName;
	}

	/** Strips double quotes; an unquoted or null value comes back unchanged. */
	protected static String unquote(String s)
	{
		if (s == null || s.indexOf('"') < 0)
			return s;
		return s.replace("\"", "");
	}

	/** Wraps a bare identifier in double quotes; a quoted one or null comes back unchanged. */
	protected static String quote(String s)
	{
		if (s == null || s.startsWith("\""))
			return s;
		return "\"" + s + "\"";
	}

	/** A string literal with its single quotes doubled. */
	protected static String literal(String s)
	{
		return "'" + (s == null ? "" : s.replace("'", "''")) + "'";
	}

	/** True for an absent name: null, "" or the two-character string "". */
	protected static boolean isAbsent(String s)
	{
		return s == null || s.length() == 0 || s.equals("\"\"");
	}
}
