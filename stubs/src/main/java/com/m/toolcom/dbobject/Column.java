/* Stand-in for the maker's toolcom library: a column of a table, view or materialized view, with
 * its driver type code and its definition in CREATE TABLE. */
package com.m.toolcom.dbobject;

import com.m.internal.jdbc.MInternalTypes;

public class Column extends DbObject
{
	private String tableName;
	private String dataType;
	private String defaultExp;
	private boolean ivdDefault;
	private int length;
	private boolean ivdLength;
	private int prec;
	private boolean ivdPrec;
	private int scale;
	private boolean ivdScale;
	private String nullable;
	private boolean ivdNullable;
	private boolean long2Clob;
	private int sizeRatio = 1;
	private String encryptionType;
	private String salt;
	private String charSemantics;
	private boolean ivdVirtual;

	/**
	 * A table column.
	 * @param schemaName owner, may be null
	 * @param tableName owning table, may be null
	 * @param name quoted column name
	 * @param dataType dictionary data type, e.g. VARCHAR2 or TIMESTAMP(6); null for key-only columns
	 */
	public Column(String schemaName, String tableName, String name, String dataType, int dbType, int target)
	{
		super(schemaName, name, dbType, target);
		this.tableName = tableName;
		this.dataType = dataType;
	}

	/** A view or materialized view column. */
	public Column(String name, String dataType, int dbType)
	{
		super(null, name, dbType);
		this.dataType = dataType;
	}

	/** Columns are never written as records of their own. */
	public int getDbObjType()
	{
		return 0;
	}

	/** The driver type code of the data type, as the row codecs use it. */
	public int getType()
	{
		return dataType == null ? 0 : MInternalTypes.getTypeCode(dataType);
	}

	public int getLength()
	{
		return length;
	}

	public String getEncryptionType()
	{
		return encryptionType;
	}

	public String getComment()
	{
		return comment;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public void setDefaultExp(String defaultExp)
	{
		this.defaultExp = defaultExp;
	}

	public void setIvdDefault(boolean ivdDefault)
	{
		this.ivdDefault = ivdDefault;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setIvdLength(boolean ivdLength)
	{
		this.ivdLength = ivdLength;
	}

	public void setPrec(int prec)
	{
		this.prec = prec;
	}

	public void setIvdPrec(boolean ivdPrec)
	{
		this.ivdPrec = ivdPrec;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public void setIvdScale(boolean ivdScale)
	{
		this.ivdScale = ivdScale;
	}

	/** @param nullable 'Y' or 'N' */
	public void setNullable(String nullable)
	{
		this.nullable = nullable;
	}

	/** Writes NOT NULL inline for a column that is not nullable. */
	public void setIvdNullable(boolean ivdNullable)
	{
		this.ivdNullable = ivdNullable;
	}

	/** Writes LONG as CLOB and LONG RAW as BLOB. */
	public void setLong2Clob(boolean long2Clob)
	{
		this.long2Clob = long2Clob;
	}

	/** Multiplies the length of byte-semantics character columns. */
	public void setSizeRatio(int sizeRatio)
	{
		this.sizeRatio = sizeRatio;
	}

	public void setEncryptionType(String encryptionType)
	{
		this.encryptionType = encryptionType;
	}

	/** @param salt YES or NO */
	public void setSalt(String salt)
	{
		this.salt = salt;
	}

	/** @param charSemantics 'B' byte or 'C' char length semantics */
	public void setCharSemantics(String charSemantics)
	{
		this.charSemantics = charSemantics;
	}

	/** Marks a virtual column, whose default expression is its defining expression. */
	public void setIvdVirtual(boolean ivdVirtual)
	{
		this.ivdVirtual = ivdVirtual;
	}

	boolean isIvdVirtual()
	{
		return ivdVirtual;
	}

	/** The column definition as written in CREATE TABLE. */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer(name);
		String type = getTypeSpec();
		if (type != null)
			sb.append(" ").append(type);
		String exp = defaultExp == null ? "" : defaultExp.trim();
		if (ivdVirtual)
		{
			sb.append(" AS (").append(exp).append(") VIRTUAL");
		}
		else
		{
			if (ivdDefault && exp.length() > 0)
				sb.append(" DEFAULT ").append(exp);
			if (encryptionType != null && encryptionType.trim().length() > 0)
			{
				sb.append(" ENCRYPT USING ").append(literal(encryptionType.trim()));
				if ("NO".equalsIgnoreCase(salt))
					sb.append(" NO SALT");
			}
		}
		if (ivdNullable && "N".equals(nullable))
			sb.append(" NOT NULL");
		return sb.toString();
	}

	/** The data type with its length, precision and scale. */
	private String getTypeSpec()
	{
		if (dataType == null)
			return null;
		String type = dataType.trim();
		String upper = type.toUpperCase();
		if (type.indexOf('(') >= 0)
			return type;
		if (long2Clob && upper.equals("LONG"))
			return "CLOB";
		if (long2Clob && upper.equals("LONG RAW"))
			return "BLOB";
		boolean charType = upper.equals("CHAR") || upper.equals("VARCHAR") || upper.equals("VARCHAR2");
		if (charType || upper.equals("NCHAR") || upper.equals("NVARCHAR") || upper.equals("NVARCHAR2")
				|| upper.equals("RAW") || upper.equals("UROWID"))
		{
			if (!ivdLength || length <= 0)
				return type;
			if (charType && "C".equals(charSemantics))
				return type + "(" + length + " CHAR)";
			return type + "(" + (charType && sizeRatio > 1 ? length * sizeRatio : length) + ")";
		}
		if (upper.equals("NUMBER") || upper.equals("DECIMAL") || upper.equals("NUMERIC"))
		{
			int s = ivdScale ? scale : 0;
			if (ivdPrec && prec > 0)
				return s == 0 ? type + "(" + prec + ")" : type + "(" + prec + "," + s + ")";
			return s == 0 ? type : type + "(38," + s + ")";
		}
		if (upper.equals("FLOAT") && ivdPrec && prec > 0)
			return type + "(" + prec + ")";
		return type;
	}
}
