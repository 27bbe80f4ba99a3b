/* Stand-in for the maker's toolcom library: a private or public synonym, as CREATE [OR REPLACE]
 * [PUBLIC] SYNONYM ... FOR .... */
package com.m.toolcom.dbobject;

public class Synonym extends DbObject
{
	/** Quoted, or bare "schema"-less text such as T@LINK for a remote object. */
	private String targetName;
	/** Quoted; absent (null or "") for a remote object. */
	private String targetSchema;
	private boolean orReplace;

	/** A synonym owned by "PUBLIC" is a public synonym. */
	public Synonym(String schemaName, String name, String targetName, String targetSchema, int dbType)
	{
		super(schemaName, name, dbType);
		this.targetName = targetName;
		this.targetSchema = targetSchema;
	}

	public int getDbObjType()
	{
		return 10;
	}

	public void setOrReplace(boolean orReplace)
	{
		this.orReplace = orReplace;
	}

	private boolean isPublic()
	{
		return "PUBLIC".equals(unquote(schemaName));
	}

	/**
	 * CREATE [OR REPLACE] PUBLIC SYNONYM <name> FOR <target>, or CREATE [OR REPLACE] SYNONYM
	 * [<owner>.]<name> FOR <target>. The importer looks for the literal text "CREATE OR REPLACE
	 * PUBLIC SYNONYM", and it runs every synonym last, so a private one carries its owner.
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE ");
		if (orReplace)
			sb.append("OR REPLACE ");
		if (isPublic())
			sb.append("PUBLIC SYNONYM ").append(name);
		else
			sb.append("SYNONYM ").append(getOwnerName());
		sb.append(" FOR ").append(qualify(targetSchema, targetName));
		return sb.toString();
	}
}
