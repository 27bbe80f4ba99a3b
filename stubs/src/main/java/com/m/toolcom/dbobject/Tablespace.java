/* Stand-in for the maker's toolcom library: a tablespace, as CREATE TABLESPACE with its data files
 * and extent management. */
package com.m.toolcom.dbobject;

import com.m.toolcom.DataFile;

public class Tablespace extends DbObject
{
	private DataFile[] dataFiles;
	private boolean ivdDataFile;
	private boolean isLocal;
	private boolean ivdExtManage;
	private boolean isUniform;
	private int uniSize;
	private boolean ivdUniSize;
	private boolean isEncrypted;
	private String encryptionType;
	/** Server name, only looked up for server version 2; no clause of the DDL uses it. */
	private String svrName;

	public Tablespace(String name, int dbType)
	{
		super(null, name, dbType);
	}

	public int getDbObjType()
	{
		return 13;
	}

	public void setDataFiles(DataFile[] dataFiles)
	{
		this.dataFiles = dataFiles;
	}

	public void setIvdDataFile(boolean ivdDataFile)
	{
		this.ivdDataFile = ivdDataFile;
	}

	public void setIsLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}

	public void setIvdExtManage(boolean ivdExtManage)
	{
		this.ivdExtManage = ivdExtManage;
	}

	public void setIsUniform(boolean isUniform)
	{
		this.isUniform = isUniform;
	}

	public void setUniSize(int uniSize)
	{
		this.uniSize = uniSize;
	}

	public void setIvdUniSize(boolean ivdUniSize)
	{
		this.ivdUniSize = ivdUniSize;
	}

	public void setIsEncrypted(boolean isEncrypted)
	{
		this.isEncrypted = isEncrypted;
	}

	public void setEncryptionType(String encryptionType)
	{
		this.encryptionType = encryptionType;
	}

	public void setSvrName(String svrName)
	{
		this.svrName = svrName;
	}

	/**
	 * CREATE TABLESPACE <name> [DATAFILE <file>, ...] [EXTENT MANAGEMENT LOCAL UNIFORM SIZE n |
	 * AUTOALLOCATE] [ENCRYPTION USING '<alg>' DEFAULT STORAGE (ENCRYPT)]
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE TABLESPACE ").append(name);
		if (ivdDataFile && dataFiles != null && dataFiles.length > 0)
		{
			sb.append(" DATAFILE ");
			for (int i = 0; i < dataFiles.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(dataFiles[i].toDdl());
			}
		}
		if (ivdExtManage)
		{
			if (isLocal)
			{
				sb.append(" EXTENT MANAGEMENT LOCAL");
				if (isUniform && ivdUniSize)
					sb.append(" UNIFORM SIZE ").append(uniSize);
				else
					sb.append(" AUTOALLOCATE");
			}
			else
			{
				sb.append(" EXTENT MANAGEMENT DICTIONARY");
			}
		}
		if (isEncrypted)
		{
			sb.append(" ENCRYPTION");
			if (encryptionType != null && encryptionType.length() > 0)
				sb.append(" USING ").append(literal(encryptionType));
			sb.append(" DEFAULT STORAGE (ENCRYPT)");
		}
		return sb.toString();
	}
}
