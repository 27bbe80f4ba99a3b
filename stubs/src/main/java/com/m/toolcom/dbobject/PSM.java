/* Stand-in for the maker's toolcom library: a stored program unit (function, procedure, package,
 * package body, trigger, type, type body), as CREATE OR REPLACE [WRAPPING] <source>. */
package com.m.toolcom.dbobject;

import java.util.regex.Pattern;

public class PSM extends DbObject
{
	/** The source, as the dictionary keeps it: starting at the unit kind, without CREATE. */
	private String text;
	/** FUNCTION, PROCEDURE, PACKAGE, PACKAGE BODY, TRIGGER, TYPE or TYPE BODY; null from v3. */
	private String type;
	private boolean removeSchema;
	private boolean wrappingFlag;

	/** The name is bare, the owner quoted. */
	public PSM(String name, String owner, String text, String type, int dbType)
	{
		super(owner, name, dbType);
		this.text = text;
		this.type = type;
	}

	public PSM(String name, String owner, String text, int dbType)
	{
		this(name, owner, text, null, dbType);
	}

	/** 16 for a trigger, 15 for every other unit; without a type the source's first word decides. */
	public int getDbObjType()
	{
		String kind = type;
		if (kind == null)
			kind = text == null ? "" : text.trim().toUpperCase();
		return kind.startsWith("TRIGGER") ? 16 : 15;
	}

	/** Strip the owner from the unit name in the source header. */
	public void setRemoveSchema(boolean removeSchema)
	{
		this.removeSchema = removeSchema;
	}

	/** The source is clear text that the server is to wrap again. */
	public void setWrappingFlag(boolean wrappingFlag)
	{
		this.wrappingFlag = wrappingFlag;
	}

	/**
	 * CREATE OR REPLACE [WRAPPING ]<source>. Servers that do not know WRAPPING get it removed by
	 * the importer, which looks for it after the start of the text.
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		String source = text == null ? "" : text;
		if (removeSchema && schemaName != null)
		{
			String owner = Pattern.quote(unquote(schemaName));
			Pattern header = Pattern.compile("^(\\s*(?:PACKAGE\\s+BODY|TYPE\\s+BODY|FUNCTION|PROCEDURE|PACKAGE|TRIGGER|TYPE)\\s+)(?:\"" + owner + "\"|" + owner + ")\\s*\\.\\s*", Pattern.CASE_INSENSITIVE);
			source = header.matcher(source).replaceFirst("$1");
		}
		return "CREATE OR REPLACE " + (wrappingFlag ? "WRAPPING " : "") + source;
	}
}
