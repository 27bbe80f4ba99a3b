/* Stand-in for the maker's toolcom library: one data file of a tablespace, as the DATAFILE clause
 * item of CREATE TABLESPACE. */
package com.m.toolcom;

public class DataFile
{
	/** Already an SQL string literal (the catalog query wraps the file name in quotes). */
	private String fileName;
	private boolean ivdFileName;
	private long fileSize;
	private boolean ivdFileSize;
	private boolean isAutoExtOn;
	private boolean ivdAutoExt;
	private long nextSize;
	private boolean ivdNextSize;
	private long maxSize;
	private boolean ivdMaxSize;

	/** dbType is always 1 (the only database kind the callers name). */
	public DataFile(String fileName, int dbType)
	{
		this.fileName = fileName;
	}

	public void setIvdFileName(boolean ivdFileName)
	{
		this.ivdFileName = ivdFileName;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setIvdFileSize(boolean ivdFileSize)
	{
		this.ivdFileSize = ivdFileSize;
	}

	public void setIsAutoExtOn(boolean isAutoExtOn)
	{
		this.isAutoExtOn = isAutoExtOn;
	}

	public void setIvdAutoExt(boolean ivdAutoExt)
	{
		this.ivdAutoExt = ivdAutoExt;
	}

	public void setNextSize(long nextSize)
	{
		this.nextSize = nextSize;
	}

	public void setIvdNextSize(boolean ivdNextSize)
	{
		this.ivdNextSize = ivdNextSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public void setIvdMaxSize(boolean ivdMaxSize)
	{
		this.ivdMaxSize = ivdMaxSize;
	}

	/** <file> SIZE n [AUTOEXTEND ON [NEXT n] [MAXSIZE n]]; NEXT and MAXSIZE belong to AUTOEXTEND ON. */
	public String toDdl()
	{
		StringBuffer sb = new StringBuffer();
		if (ivdFileName)
			sb.append(fileName);
		if (ivdFileSize)
			sb.append(" SIZE ").append(fileSize);
		if (ivdAutoExt && isAutoExtOn)
		{
			sb.append(" AUTOEXTEND ON");
			if (ivdNextSize)
				sb.append(" NEXT ").append(nextSize);
			if (ivdMaxSize)
				sb.append(" MAXSIZE ").append(maxSize);
		}
		return sb.toString();
	}
}
