package com.m.expimp.importer;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.importer.converter.Charset;
import com.m.expimp.importer.converter.CharsetMapper;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.DbObject;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;

public abstract class AbstractImportRows implements Runnable
{
	protected int bindedSize;
	protected int addCount;
	protected int retryCnt;
	protected byte[] byteBuffer;
	protected ByteBuffer streamBufferSizedbyteBuffer = ByteBuffer.allocate(Constant.STREAM_BUF_SIZE);
	protected int m_nRetrySkipCount;

	protected boolean hasException;
	protected boolean charConv;
	protected long importRowCount;
	protected List blobList   = new ArrayList();
	protected List clobList   = new ArrayList();

	protected boolean hasBlob;
	protected boolean hasClob;
	protected boolean hasNclob;
	protected boolean hasLong;
	protected boolean hasLongraw;
	protected Connection conn;
	protected FileManager importFile;
	protected ParamManager importParam;
	protected int[] colDataTypes;
	protected int t;
	protected int colCnt;
	protected int tableRowSize;
	protected long tableRowCount;
	protected boolean[] threadActive;
	protected ReadFile readFile;
	protected String impUserName;
	protected String schemaName;
	protected String tableName;
	protected String expCharSet;
	protected String impCharSet;
	protected String insertDml;
	protected boolean doSingleExecute;
	protected boolean isGzipPack;
	protected int	expVersion;
	
	protected boolean loadSuccessful = false;
	protected int retryMaximum = 10;
	protected int retryCount = retryMaximum;
	
	protected CharsetMapper charsetConverter;

	// 투명 암호화-------------------------------------------
	protected String  encryptionKey;
	protected int     encryptionMode;
	protected ActiveTableInfo activeTable = null;        //active table structure information (table and column info)
	protected boolean isEncrypted;
	
    public ActiveTableInfo getActiveTable() 
    {
        return activeTable;
    }

    public void setActiveTable(ActiveTableInfo activeTable) 
    {
        this.activeTable = activeTable;
    }

    protected ImportMain importMain;

	public AbstractImportRows(FileManager importFile, ParamManager importParam, int t, Connection conn, boolean[] threadActive, boolean charConv, int[] colDataTypes, long tableRowCount, String impUserName, String schemaName, String tableName, String expCharSet, String impCharSet, String insertDml, int tableRowSize, boolean isGzipPack, int expMajorVersion, int expMinorVersion)
	{
		this.t = t;
		this.importFile = importFile;
		this.importParam = importParam;
		this.conn = conn;
		this.threadActive = threadActive;
		this.charConv = charConv;
		this.colDataTypes = colDataTypes;
		this.tableRowCount = tableRowCount;
		this.impUserName = impUserName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.expCharSet = expCharSet;
		this.impCharSet = impCharSet;
		this.insertDml = insertDml;
		this.tableRowSize = tableRowSize;
		this.isGzipPack = isGzipPack;
		// Major and minor versions are folded into one comparable number, e.g. 3.12 gives 312;
		// this holds only while the minor version stays below 100.
		expVersion = expMajorVersion*100 + expMinorVersion;
        
		//encrypting-------------------
		try {
			this.encryptionKey  = importParam.getEncryptionKey();
		}
		catch(Exception e) {
			MLogger.ERROR(e);
		}
		// Encryption is on only when a non-empty key is present and the mode is positive and not
		// 3; a failure reading the key is logged and leaves encryption off.
		if(encryptionKey != null && encryptionKey.length() != 0) {
			encryptionMode = importParam.getEncryption();
			if(encryptionMode > 0  && encryptionMode != 3)
				isEncrypted = true ;
		}
	}

	/**
	 * <p>
	 * ImportRows.
	 * </p>
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		long start = System.currentTimeMillis();

		try
		{
			if (MLogger.isDebugEnabled()) {
				MLogger.DEBUG("Import Rows Thread start : thread [" + this.t + "]");
			}

			// The MS949 name is replaced before the converter lookup below, so both names map to
			// the same character set.
			if("MS949".equals(expCharSet)){
				expCharSet = "MSWIN949";
			}

			charsetConverter = new CharsetMapper(Charset.getName(Charset.getCharset(expCharSet)));

			iniImportRows();
			importRows();
		}
		catch (SQLException se)
		{
			MLogger.ERROR(se);
			// controlException may rethrow; that second exception is only logged, so run never
			// ends with an exception.
			try {
				controlException(se);
			}
			catch (SQLException ex) {
				MLogger.ERROR(ex);
			}
		}
		catch (Exception e)
		{
			MLogger.ERROR(e);
            e.printStackTrace();
		}
		finally
		{
			finImportRows();

			// Whatever the outcome, the finally block clears this thread's slot and wakes one
			// waiter on the shared array; finImportRows runs first, so cleanup is done before the
			// slot is freed.
			synchronized (threadActive)
			{
				threadActive[this.t] = false;
				threadActive.notify();
			}

			if (MLogger.isDebugEnabled())
			{
				long end = System.currentTimeMillis();
				MLogger.DEBUG("Import Rows Thread end : thread [" + this.t + "]. Elapsed time = " + (end - start) + "ms.");
			}
		}
	}

	/**
	 * <p>
	 * 새로운 스키마로 접속후 변경.
	 * </p>
	 * @throws SQLException
	 */
	protected void changeCurrentSchema() throws SQLException
	{
		Statement stmt = null;

		try
		{
			MLogger.DEBUG("thread [" + t + "]: Changing CURRENT SCHEMA to " + impUserName);
            stmt = conn.createStatement();
            
			DbObject dbObject = new AltDdl(impUserName, 1);
			String ddl = dbObject.getDdlStmt(true);
			stmt.executeUpdate(ddl);

			MLogger.DEBUG("thread [" + t + "]: CURRENT SCHEMA changed to " + impUserName);
		}
		catch (SQLException se)
		{
			MLogger.ERROR("thread [" + t + "]: Failed to change CURRENT SCHEMA to " + impUserName, se);
			// The rows would go to the schema the connection is in, so the table's load stops here.
			throw se;
		}
		finally
		{
			if (stmt != null)
			{
				try{stmt.close();}catch (Exception e){}
			}
		}
	}
	protected abstract void iniImportRows() throws SQLException,IOException;
	protected abstract void finImportRows();

	/**
	 * <p>
	 * importRows
	 * </p>
	 * @throws SQLException, IOException, BadPaddingException
	 */
	protected void importRows() throws SQLException, IOException,BadPaddingException
	{
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE("start");
        }

		// The outer loop exists only so a failed final batch at EOF can be retried: the inner loop
		// runs until loopWhileColumn or processExecute throws, and only EOF ends the method. A
		// SQLException mid-stream is handed to controlException; if that returns normally, reading
		// resumes with the next row.
		loop: while (true)
        {
			try
			{
				while (true)
				{
					loopWhileColumn();
					processExecute();
				}
			}
			catch (SQLException e)
			{
				MLogger.ERROR(impUserName + "." + tableName, e);
				controlException(e);
			}
			catch (EOFException e)
			{                                  
				if (MLogger.isInfoEnabled()) {
					MLogger.INFO("EOF: " + impUserName + "." + tableName);
				}
					
				try
				{
					// Rows added since the last execute are flushed only if at least one is
					// pending; an empty tail still counts as a successful load.
					if(addCount>0) {
						batchExecute();
					}
                    loadSuccessful = true;
				}
				catch (SQLException se)
				{
					MLogger.ERROR("EOF: " + impUserName + "." + tableName, se);
					controlException(se);
					// Up to retryMaximum (10) retries of the final batch; the message shows the
					// attempt number, e.g. retryCount 10 gives attempt 1 and retryCount 1 gives
					// attempt 10. loadSuccessful is set true before looping again and is only set
					// false once retries run out.
					if (this.retryCount > 0) {
					    importFile.trace(Messages.getString("AbstractImportRows.0") + (this.retryMaximum-this.retryCount+1) + ")", true);
					    this.retryCount--;
					    loadSuccessful = true;
					    // Going back to the loop reads again from the file; if the file is already
					    // at its end this hits EOF at once and re-runs batchExecute on the rows
					    // still pending.
					    continue loop;
					}
					this.loadSuccessful = false;
				}
				
                if (MLogger.isTraceEnabled()) {
                    MLogger.TRACE("import rows end");
                }
                
				return;
			}
        }
	}

    /**
     *  <p>
     * Loop with while column
     * </p>
     * @throws IOException, SQLException, BadPaddingException
     */   
    protected void loopWhileColumn() throws IOException, SQLException,BadPaddingException
    {
        // Declared outside the try so the catch blocks can report which column failed; the report
        // is 1-based, so index 0 prints position 1.
        int nColIdx = 0;
        SQLException bindError = null;
        int nColType;
        for(nColIdx=0; nColIdx<colCnt; nColIdx++)
        {
        	nColType = colDataTypes[nColIdx];

        	try
        	{
        		// Dispatch must use the same type codes as checkLargeCol, or the has* flags will
        		// not match the columns actually imported.
        		switch (nColType)
        		{
                    case 12: 
                    case 21:
                        importBlob(nColIdx);
                        break;
                    case 13:
                    case 22:
                        importClob(nColIdx);
                        break;    
                    case 10:
                        importLong(nColIdx);
                        break;
                    case 11:
                        importLongraw(nColIdx);
                        break;
        			case 2:
        			case 3:
                        importChar(nColIdx, nColType);
        				break;
        			case 18:
        			case 19:
                        importNchar(nColIdx, nColType);
        				break;
        			case 20:
        				importNClob(nColIdx);
        				break;
        			// These export type codes are mapped to different codes before being passed to
        			// importOthers: 23 to 21, 24 to 22, 87 to 23 and 88 to 24. Cases 21 and 22
        			// above are matched first, so importOthers never sees the raw 21 or 22 from
        			// the file.
        			case 23:
        				importOthers(nColIdx, 21);
        				break;
        			case 24:
        				importOthers(nColIdx, 22);
        				break;
        			case 87:
        				importOthers(nColIdx, 23);
        				break;
        			case 88:
        				importOthers(nColIdx, 24);
        				break;
        			default:
        				importOthers(nColIdx, nColType);
        				break;
        		}
        	}
        	catch (IOException ioe)
        	{
        		// An IOException at column 0 is taken as the normal end of data between rows and is
        		// not logged; at any later column the row was cut short, so it is logged as fatal
        		// before being rethrown.
        		if (nColIdx != 0)
        			MLogger.FATAL("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), ioe);
        		throw ioe;
        	}
        	catch (SQLException se)
        	{
        		MLogger.ERROR("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), se);
        		// The row's other columns are still read, so the next row starts at its first column;
        		// the first bind error is thrown once the row is read.
        		if (bindError == null)
        			bindError = se;
        	}
        }
        if (bindError != null)
        	throw bindError;
        // Counted only after every column of the row was read and bound, so a partly bound row
        // never adds to bindedSize.
        bindedSize += tableRowSize;
    }
    /**
	 * <p>
	 * processClobString
	 * </p>
	 * @param colIdx
	 * @param byteLen
	 * @throws SQLException, IOException, BadPaddingException
	 */	
	protected abstract void processClobString(int colIdx, long byteLen) throws SQLException, IOException,BadPaddingException;

	/**
	 * <p>
	 * processClobStream
	 * </p>
	 * @param colIdx
	 * @param byteLen
	 * @throws SQLException, IOException, BadPaddingException
	 */
	protected abstract void processClobStream(int colIdx, long byteLen) throws SQLException, IOException,BadPaddingException;

	/**
	 * <p>
	 * importLong
	 * </p>
	 * @param colIdx
	 * @throws IOException, SQLException
	 */
	 protected abstract void importLong(int colIdx) throws IOException,SQLException;

	/**
	 * <p>
	 * processLongBytes
	 * </p>
	 * @param colIdx
	 * @param byteLen
	 * @throws SQLException, IOException
	 */
	protected abstract void processLongBytes(int colIdx, long byteLen) throws SQLException, IOException;
	
	/**
	 * <p>
	 * importLongraw
	 * </p>
	 * @param colIdx
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importLongraw(int colIdx) throws IOException,SQLException,BadPaddingException;

	/**
	 * <p>
	 * importChar
	 * </p>
	 * @param colIdx
	 * @param colType
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importChar(int colIdx, int colType) throws IOException,SQLException,BadPaddingException;
	
	/**
	 * <p>
	 * importOthers
	 * </p>
	 * @param colIdx
	 * @param colType
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importOthers(int colIdx, int colType) throws IOException,SQLException,BadPaddingException;

	/**
	 * <p>
	 * checkLargeCol
	 * lob 타입의 컬럼 유무 체크
	 * </p>
	 */
	public void checkLargeCol()
	{
		int nColType;
		int colIdx;
		
		// This uses the array length, not the colCnt field, so it can run before colCnt is set.
		int colCnt = colDataTypes.length;
		for(colIdx=0; colIdx< colCnt; colIdx++)
		{
			nColType = colDataTypes[colIdx];
			if(nColType == 12 || nColType == 21)
				hasBlob = true;
			else if(nColType == 13 || nColType == 22)
				hasClob = true;
			else if(nColType == 20)
				hasNclob = true;
			else if(nColType == 10)
			{
				// LONG and LONG RAW columns force doSingleExecute, so rows holding them are
				// executed one at a time rather than batched.
				hasLong = true;
				doSingleExecute = true;
			}			
			else if(nColType == 11)
			{
				hasLongraw = true;
				doSingleExecute = true;
			}
		}
	}

	/**
	 * <p>
	 * printImportMsg
	 * </p>
	 */
	protected void printImportMsg()
	{
		String tmpTableName = tableName.replaceAll("\"","");
		String tmpUserName  = impUserName.replaceAll("\"","");
		// Tables whose unquoted name starts with STAT_INFO_ and ends with the user name print no
		// progress line.
		if(tmpTableName.startsWith("STAT_INFO_") 
				&& tmpTableName.endsWith(tmpUserName))
			return;
		
		StringBuffer str1 = new StringBuffer();
		StringBuffer str2 = new StringBuffer();
		int len;
		String space;

		str1.append("      [").append(t).append("] ");
		str1.append(tmpUserName).append(".").append(tmpTableName);
		
		// Full completion is reported only when no exception was flagged and the imported count
		// equals the expected count; otherwise both counts are shown as imported/expected.
		if (!this.hasException&&tableRowCount == importRowCount)
		{
		    str2.append(importRowCount);
			str2.append(Messages.getString("AbstractImportRows.1"));
		}
		else
		{
		    str2.append(importRowCount).append("/").append(tableRowCount);
		    str2.append(Messages.getString("AbstractImportRows.2"));
		}

		// The line is padded to 80 characters. If it would be 80 or longer, the user and table
		// part is cut so that the part, the marker and the counts fill exactly 80; this relies on
		// the count text leaving ofsTo non-negative.
		len = 80 - str1.length() - str2.length();

		if (len > 0){
		    space = Util.makeSpaceStr(' ', len);
		    importFile.trace(str1 + space + str2, true);
		}
		else
		{
			String temp = "...\" ";
			int ofsTo = 80 - str2.length() - temp.length();
			importFile.trace(str1.substring(0, ofsTo) + temp + str2, true);
		}
	}

	/**
	 * <p>
	 * processExecute
	 * </p>
	 * @throws SQLException, IOException
	 */
	protected abstract void processExecute() throws SQLException,IOException;

	/**
	 * <p>
	 * execute
	 * </p>
	 * @throws SQLException, IOException
	 */
	protected abstract void execute() throws SQLException,IOException;
	protected abstract void batchExecute() throws SQLException,IOException;
	protected abstract void reexecute() throws SQLException,IOException;

	/**
	 * <p>
	 * freeTempLobs
	 * </p>
	 * @throws SQLException
	 */
	protected abstract void freeTempLobs() throws SQLException;

		
	/**
	 * <p>
	 * importBlob
	 * </p>
	 * @param colIdx
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importBlob(int colIdx) throws IOException,SQLException,BadPaddingException;

	/**
	 * <p>
	 * processBlobBytes
	 * </p>
	 * @param colIdx
	 * @param byteLen
	 * @throws SQLException, IOException, BadPaddingException
	 */
	protected abstract void processBlobBytes(int colIdx, long byteLen) throws SQLException, IOException,BadPaddingException;

	/**
	 * <p>
	 * processBlobStream
	 * </p>
	 * @param colIdx
	 * @param byteLen
	 * @throws SQLException, IOException, BadPaddingException
	 */
	protected abstract void processBlobStream(int colIdx, long byteLen) throws SQLException, IOException,BadPaddingException;


	/**
	 * <p>
	 * importClob
	 * </p>
	 * @param colIdx
	 * @throws IOException, SQLException, BadPaddingException
	 */
	 protected abstract void importClob(int colIdx) throws IOException,SQLException,BadPaddingException;	 

	/**
	 * <p>
	 * importNClob
	 * </p>
	 * @param colIdx
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importNClob(int colIdx) throws IOException,SQLException,BadPaddingException;
	 
	protected abstract void controlException(SQLException e) throws SQLException;
	
	/**
	 * <p>
	 * importNchar
	 * </p>
	 * @param colIdx
	 * @param colType
	 * @throws IOException, SQLException, BadPaddingException
	 */
	protected abstract void importNchar(int colIdx, int colType) throws IOException,SQLException,BadPaddingException;
	 

	/**
	 * @return Returns the importRowCount.
	 */
	public long getImportRowCount()
	{
		return importRowCount;
	}

	/**
	 * @param importRowCount The importRowCount to set.
	 */
	public void setImportRowCount(long importRowCount)
	{
		this.importRowCount = importRowCount;
	}

	/**
	 * @return Returns the conn.
	 */
	public Connection getConn()
	{
		return conn;
	}

	/**
	 * @param conn The conn to set.
	 */
	public void setConn(Connection conn)
	{
		this.conn = conn;
	}

	/**
	 * @return Returns the importFile.
	 */
	public FileManager getImportFile()
	{
		return importFile;
	}

	/**
	 * @param importFile The importFile to set.
	 */
	public void setImportFile(FileManager importFile)
	{
		this.importFile = importFile;
	}

	/**
	 * @return Returns the importParam.
	 */
	public ParamManager getImportParam()
	{
		return importParam;
	}

	/**
	 * @param importParam The importParam to set.
	 */
	public void setImportParam(ParamManager importParam)
	{
		this.importParam = importParam;
	}

	/**
	 * @return Returns the colDataTypes.
	 */
	public int[] getColDataTypes()
	{
		return colDataTypes;
	}

	/**
	 * @param colDataTypes The colDataTypes to set.
	 */
	public void setColDataTypes(int[] colDataTypes)
	{
		this.colDataTypes = colDataTypes;
	}

	/**
	 * @return Returns the t.
	 */
	public int getT()
	{
		return t;
	}

	/**
	 * @param t The t to set.
	 */
	public void setT(int t)
	{
		this.t = t;
	}

	/**
	 * @return Returns the colCnt.
	 */
	public int getColCnt()
	{
		return colCnt;
	}

	/**
	 * @param colCnt The colCnt to set.
	 */
	public void setColCnt(int colCnt)
	{
		this.colCnt = colCnt;
	}

	/**
	 * @return Returns the tableRowSize.
	 */
	public int getTableRowSize()
	{
		return tableRowSize;
	}

	/**
	 * @param tableRowSize The tableRowSize to set.
	 */
	public void setTableRowSize(int tableRowSize)
	{
		this.tableRowSize = tableRowSize;
	}

	/**
	 * @return Returns the tableRowCount.
	 */
	public long getTableRowCount()
	{
		return tableRowCount;
	}

	/**
	 * @param tableRowCount The tableRowCount to set.
	 */
	public void setTableRowCount(long tableRowCount)
	{
		this.tableRowCount = tableRowCount;
	}

	/**
	 * @return Returns the threadActive.
	 */
	public boolean[] getThreadActive()
	{
		return threadActive;
	}

	/**
	 * @param threadActive The threadActive to set.
	 */
	public void setThreadActive(boolean[] threadActive)
	{
		this.threadActive = threadActive;
	}

	/**
	 * @return Returns the impUserName.
	 */
	public String getImpUserName()
	{
		return impUserName;
	}

	/**
	 * @param impUserName The impUserName to set.
	 */
	public void setImpUserName(String impUserName)
	{
		this.impUserName = impUserName;
	}

	/**
	 * @return Returns the schemaName.
	 */
	public String getSchemaName()
	{
		return schemaName;
	}

	/**
	 * @param schemaName The schemaName to set.
	 */
	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	/**
	 * @return Returns the tableName.
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * @param tableName The tableName to set.
	 */
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	/**
	 * @return Returns the expCharSet.
	 */
	public String getExpCharSet()
	{
		return expCharSet;
	}

	/**
	 * @param expCharSet The expCharSet to set.
	 */
	public void setExpCharSet(String expCharSet)
	{
		this.expCharSet = expCharSet;
	}

	/**
	 * @return Returns the impCharSet.
	 */
	public String getImpCharSet()
	{
		return impCharSet;
	}

	/**
	 * @param impCharSet The impCharSet to set.
	 */
	public void setImpCharSet(String impCharSet)
	{
		this.impCharSet = impCharSet;
	}

	/**
	 * @return Returns the insertDml.
	 */
	public String getInsertDml()
	{
		return insertDml;
	}

	/**
	 * @param insertDml The insertDml to set.
	 */
	public void setInsertDml(String insertDml)
	{
		this.insertDml = insertDml;
	}

	/**
	 * @return Returns the charsetConverter
	 */
	public CharsetMapper getCharsetConverter()
	{
		return charsetConverter;
	}

	/**
	 * @param charsetConverter The charsetConverter to set.
	 */
	public void setCharsetConverter(CharsetMapper charsetConverter)
	{
		this.charsetConverter = charsetConverter;
	}

	/**
	 * @return Returns the isGzipPack
	 */
	public boolean isGzipPack()
	{
		return isGzipPack;
	}
	
	/**
	 * @param isGzipPack The isGzipPack to set.
	 */
	public void setGzipPack(boolean isGzipPack)
	{
		this.isGzipPack = isGzipPack;
	}

	
	/**
	 * <p>
	 * hasLongLob
	 * </p>
	 * @return LongLob 존재 여부
	 */
	public boolean hasLongLob()
	{
		return (hasBlob || hasClob || hasNclob || hasLong || hasLongraw);
	}
	
	public void setImportMain (ImportMain importMain)
	{
		this.importMain = importMain;
	}

	
}
