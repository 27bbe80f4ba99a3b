/*
 * Loads one table's rows through a prepared INSERT. iniImportRows prepares the statement and picks
 * the reader: ReadFileV2 for export version 503 or later, ReadFile otherwise. For each column, an
 * import method reads a length and then the data, and binds it. processExecute then runs the row
 * alone, adds it to a batch, or replays it after a failed batch. bindedSize estimates the bytes
 * bound so far, and a batch is flushed once it reaches 1 MB. Temporary LOBs made for streamed
 * values are kept in blobList and clobList and freed after each execution. finImportRows commits
 * only on success, then closes the reader and statement.
 */
package com.m.expimp.importer.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.AbstractImportRows;
import com.m.internal.jdbc.MInternalBlob;
import com.m.internal.jdbc.MInternalClob;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.MInternalNClob;
import com.m.internal.jdbc.MInternalPreparedStatement;
import com.m.msl.logger.MLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;

public class ImportRows3 extends AbstractImportRows {

	/**
	 * Threshold for bindedSize: execute flushes the batch when the estimate reaches this value.
	 */
	private static final int BATCH_BUFFER_SIZE =  Constant.MEGA; //1MB
	
	protected MInternalPreparedStatement pstmt;
	protected String expNCharSet;

	public ImportRows3(FileManager importFile, ParamManager importParam, int t, Connection conn, boolean[] threadActive,
			boolean charConv, int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet, String expNCharSet,
			String impCharSet, String insertDml, int tableRowSize, boolean isGzipPack, int expMajorVersion, int expMinorVersion) {
    
		super(importFile, importParam, t, conn, threadActive, charConv, colDataTypes, tableRowCount, impUserName,
			schemaName, tableName, expCharSet, impCharSet, insertDml, tableRowSize, isGzipPack, expMajorVersion, expMinorVersion);

		this.expNCharSet = expNCharSet;
	}
	
    /**
     * initialization
     * @throws SQLException 
     * @throws IOException 
     * 
     */ 
	protected void iniImportRows() throws SQLException, IOException {

		changeCurrentSchema();
		
		colCnt = colDataTypes.length;
		// The estimate starts at the table row size. execute resets it to 0 after each flush, and
		// later growth comes only from LOB values and columns of type 3.
		bindedSize = tableRowSize;
		
		pstmt = (MInternalPreparedStatement) conn.prepareStatement(insertDml);

		checkLargeCol();
		
		MLogger.DEBUG("column data types length : " + colDataTypes.length
				+ "\n table row size(bindedSize) : " + tableRowSize + "\n insert dml : " + insertDml +  
				
				  "\n has blob : " + hasBlob 
				+ "\n has clob : " + hasClob + "\n has nclob : " + hasNclob + 
				  "\n has long : " + hasLong + "\n has longraw : " + hasLongraw +  
				   "\n import dir name : " + importParam.getDirName()
				+ "\n schema name " + schemaName + "\n table name " + tableName + "\n is filename encoding : "
				+ importParam.isFileNameEncoding() + "\n buffer size : " + importParam.getBuffSize() + "\n isGzipPack : " + isGzipPack);

		// Both readers take the same arguments. Only the export version, 503 or later, decides
		// which one is used.
		if (expVersion >= 503) {
			readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
				schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack);
		} else {
			readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
					schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack);
		}
	}
	
	/*
     * load successful commit, finalize rows
     */
	protected void finImportRows() {
		try {
			if (conn!=null && loadSuccessful) {
				conn.commit();
			}
		} catch (SQLException e) {
			// A failed commit loses the rows, so it is reported like any other load error.
			try {
				controlException(e);
			} catch (SQLException ex) {
				MLogger.ERROR(ex);
			}
		}

		// The reader and the statement are closed in separate try blocks, so a failure closing one
		// still lets the other close. printImportMsg runs in every case.
		try {
			if (readFile != null) {
				readFile.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// if needed, print the rows imported in the log 
		printImportMsg();
		
		
	}

	protected void processExecute() throws SQLException, IOException {
		// In single mode each row is executed at once, counted, and committed if commit is set.
		// Its temporary LOBs are then freed, and the batch and retry logic is bypassed.
		if (doSingleExecute) {
			pstmt.execute();
			importRowCount++;
			
			if (importParam.isCommit()) {
				if (MLogger.isDebugEnabled()) {
					MLogger.DEBUG("commit.");
				}
				
				conn.commit();
			}				

			freeTempLobs();

			return;
		}

		// A positive retryCnt means a failed batch is being replayed. Rows go through reexecute
		// until retryCnt falls back to 0.
		if (retryCnt <= 0) {
			execute();
		} else {
			reexecute();
		}
	}
	
    protected void execute() throws SQLException, IOException {
        // A flush happens only at the size threshold. The finally block clears the counters and
        // frees LOBs even when the batch throws; batchExecute has already copied addCount into
        // retryCnt before this reset.
        pstmt.addBatch();
		addCount++;

        if (bindedSize >= BATCH_BUFFER_SIZE) {
        	try {
	        	batchExecute();
        		
            	if (importParam.isCommit()) {
					if (MLogger.isDebugEnabled()) {
						MLogger.DEBUG("commit.");
					}
					
                	conn.commit();
            	}				
	        } finally {
	        	bindedSize = 0;
				addCount = 0;
				freeTempLobs();
	        }
		}
    }

	protected void batchExecute() throws SQLException, IOException {
		boolean isException = false;

		int[] chkBat = null;
		// Cleared for every batch, so only the most recent failure decides how many replayed rows
		// are skipped.
		m_nRetrySkipCount = 0;

		try {
			chkBat = pstmt.executeBatch();
			readFile.setSavePoint();
		} catch (BatchUpdateException bue) {
			// When the retry option is on, the number of update counts carried by the exception is
			// kept as rows to skip. The reader is rolled back to its savepoint and retryCnt is set
			// to the batch size. Example: a 100-row batch failing with 40 counts gives retryCnt
			// 100 and skip 40; reexecute then reads all 100 rows again and executes rows 41 to
			// 100.
			if (retryCount > 0) {
				m_nRetrySkipCount = bue.getUpdateCounts().length;

				readFile.rollbackToSavePoint();
				retryCnt = addCount;

				pstmt.clearBatch();
			}
			throw bue;
		} catch (SQLException sqle) {
			// Any other SQL error sets retryCount to 0, so no later batch in this load is
			// replayed. The pending batch is discarded.
			retryCount = 0;

			pstmt.clearBatch();
            throw sqle;
        }

		// Every update count of exactly 1 adds a row. Any other value, such as SUCCESS_NO_INFO
		// (-2) or 0, marks a failure. All counts are tallied before a single SQLException is
		// thrown.
		for (int i = 0; i < chkBat.length; i++) {
			if (chkBat[i] == 1) {
				importRowCount++;
			} else {
				isException = true;
			}
		}

		if (isException) {
			throw new SQLException("tbImport: single exception in batch update");
		}

		if (importParam.isVerbose()) {
			importFile.trace("[IMPORTING] (" + tableName + "): " + importRowCount
					+ Messages.getString("ImportRows3.0"), true);
		}
	}

    protected void reexecute() throws SQLException, IOException {
    	try {
	    	// Post-decrement: with a skip count of 40, the first 40 replayed rows bypass
	    	// executeUpdate and the 41st runs it.
	    	if ( m_nRetrySkipCount-- <= 0 ) {
	    		pstmt.executeUpdate();
	    	}
			// Skipped rows are counted here because the driver already reported them as applied. A
			// row whose executeUpdate throws is not counted.
			importRowCount++;
	    } catch (SQLException sqle) {
	    	// Parameters are cleared so the failed row's values are not reused, and the error is
	    	// passed on.
	    	pstmt.clearParameters();
            throw sqle;
        } finally {
			// Every replayed row decrements retryCnt, failed ones included. When it reaches 0 the
			// reader savepoint is set again and processExecute returns to batch mode.
			if (--retryCnt == 0) {
				readFile.setSavePoint();
			}
			
			freeTempLobs();
		}
    }

	/**
	 * Frees every temporary LOB collected since the last execution. Null BLOB entries are skipped.
	 * clobList holds both CLOB and NCLOB objects, and entries of any other type are left as they
	 * are. Each list is cleared after its loop.
	 */
	protected void freeTempLobs() throws SQLException {
		//for LOB types
		int blobLen = blobList.size();
		if (blobLen > 0) {			
			for (int i = 0; i <  blobLen; i++) {
				MInternalBlob blob = (MInternalBlob) blobList.get(i);
	
				if (blob==null)continue;

				blob.free();
			}
	
			blobList.clear();
		}

		int clobLen = clobList.size();
		if (clobLen > 0) {
			for (int i = 0 ;i < clobLen; i++) {
				Object clob = clobList.get(i);

				if (clob instanceof MInternalClob) {
					if (null != clob) ((MInternalClob) clob).free();
				} else if (clob instanceof MInternalNClob) {
					if (null != clob) ((MInternalNClob) clob).free();
				}
			}

			clobList.clear();
		}
	}

	protected void importBlob(int colIdx) throws IOException, SQLException, BadPaddingException{
		// A length of -1 binds SQL NULL and 0 binds an empty BLOB. Values below MIN_STREAM_SIZE
		// are bound as bytes and counted at full length. Larger values are streamed into a
		// temporary BLOB and counted as a fixed 80 bytes.
		long byteLen = readFile.readLongLength();

		if (byteLen == -1) {
			pstmt.setBlob(colIdx + 1, (MInternalBlob)null);
		} else if (byteLen == 0) {
			pstmt.setBlob(colIdx + 1, MInternalBlob.createEmptyBlob());
		//case of small binaries (byte)
		} else if (byteLen < Constant.MIN_STREAM_SIZE) {
			processBlobBytes(colIdx, byteLen);
			bindedSize += byteLen;
		//case of large binaries (stream)
		} else {
			processBlobStream(colIdx, byteLen);
			bindedSize += 80;
		}
	}

	protected void processBlobBytes(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_BLOB, byteArr);

		pstmt.setBytes(colIdx + 1,  byteArr.array());
	}

	protected void processBlobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalBlob blob = ((MInternalConnection) conn).createMInternalBlob();
		OutputStream os = blob.setBinaryStream(1);
		BufferedOutputStream bos = new BufferedOutputStream(os);

		// The value is split into loopCount full buffers plus a remainder. For example, a 20-byte
		// value with an 8-byte buffer gives two full reads and one 4-byte read. The last pass
		// always runs, so a remainder of 0 reads into an empty buffer.
		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));
		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) {
				// The shared buffer is reused for every chunk, so it is cleared before each read.
				// The whole array is written each time.
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_BLOB, streamBufferSizedbyteBuffer);
				bos.write(streamBufferSizedbyteBuffer.array());				
			} else {
				readFile.read(ReadFile.F_BLOB, lastBytes);
				bos.write(lastBytes.array());				
			}
			
		}

		// Closing the stream flushes the buffered bytes into the BLOB before it is bound. Listing
		// it lets freeTempLobs release it after execution.
		bos.close();
		
		blobList.add(blob);
		pstmt.setBlob(colIdx + 1, blob);
	}

	protected void importClob(int colIdx) throws IOException, SQLException, BadPaddingException{
		long charLen = readFile.readLongLength();
		if (charLen == -1) {
			pstmt.setClob(colIdx + 1, (MInternalClob)null);
		} else if (charLen == 0) {
			pstmt.setClob(colIdx + 1, MInternalClob.createEmptyClob());
		} else {
			// The length is in characters and the data holds 2 bytes per character, so 10
			// characters means 20 bytes. The threshold is MIN_CHAR_CNT characters.
			long byteLen = charLen * 2;
			if (byteLen < Constant.MIN_CHAR_CNT * 2) {
				processClobString(colIdx, byteLen);
				bindedSize += byteLen;
			//case of large character data (stream)
			} else {
				processClobStream(colIdx, byteLen);
				bindedSize += 80;
			}
		}
	}
	
	protected void processClobString(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_CLOB, byteArr);

		// Java's "UTF-16" decoder reads big-endian when there is no byte-order mark.
		pstmt.setString(colIdx + 1, new String(byteArr.array(), "UTF-16"));
	}

	protected void processClobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalClob clob = ((MInternalConnection) conn).createMInternalClob();
		Writer wr = clob.setCharacterStream(1);
		BufferedWriter bwr = new BufferedWriter(wr);

		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));
		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) {
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_CLOB, streamBufferSizedbyteBuffer);
				// Each chunk is decoded on its own and written to the CLOB's character stream.
				bwr.write(new String(streamBufferSizedbyteBuffer.array(), "UTF-16"));
			} else {
				readFile.read(ReadFile.F_CLOB, lastBytes);
				bwr.write(new String(lastBytes.array(), "UTF-16"));				
			}
			
		}
		bwr.close();
		
		clobList.add(clob);
		pstmt.setClob(colIdx + 1, clob);
	}

	protected void importNClob(int colIdx) throws IOException, SQLException, BadPaddingException{
		long charLen = readFile.readLongLength();
		if (charLen == -1) {
			// Null and empty NCLOB values are bound with setClob and MInternalClob, just as for
			// CLOB.
			pstmt.setClob(colIdx + 1, (MInternalClob)null);
		} else if (charLen == 0) {
			pstmt.setClob(colIdx + 1, MInternalClob.createEmptyClob());
		} else {
			long byteLen = charLen * 2;
			if (byteLen < Constant.MIN_CHAR_CNT * 2) {
				processNClobString(colIdx, byteLen);
				bindedSize += byteLen;
			//case of large character data (stream)
			} else {
				processNClobStream(colIdx, byteLen);
				bindedSize += 80;
			}
		}
	}

	protected void processNClobString(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_NCLOB, byteArr);

		pstmt.setNString(colIdx + 1, new String(byteArr.array(), "UTF-16"));
	}
	
	protected void processNClobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalNClob nclob = ((MInternalConnection) conn).createMInternalNClob();
		Writer wr = nclob.setCharacterStream(1);
		BufferedWriter bwr = new BufferedWriter(wr);

		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));
		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) {
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_NCLOB, streamBufferSizedbyteBuffer);
				bwr.write(new String(streamBufferSizedbyteBuffer.array(), "UTF-16"));
			} else {
				readFile.read(ReadFile.F_NCLOB, lastBytes);
				bwr.write(new String(lastBytes.array(), "UTF-16"));				
			}
		}

		bwr.close();
		
		clobList.add(nclob);
		pstmt.setNClob(colIdx + 1, nclob);
	}

	protected void importLong(int colIdx) throws IOException, SQLException{

		long charLen = readFile.readLongLength() ;

		// Lengths of 0 and -1 both bind null with type code 3. Other values are streamed from the
		// reader's LONG source with charLen as the length, and nothing is added to bindedSize.
		if (charLen == 0 || charLen == -1) {
			pstmt.setBytes(colIdx + 1, 3, null);
		} else {
			pstmt.setCharacterStream(colIdx + 1,  readFile.getFrLong(), (int) charLen);
	    }
	}
	
	protected void processLongBytes(int colIdx, long charLen) throws SQLException, IOException {
	}

	protected void importLongraw(int colIdx) throws IOException, SQLException, BadPaddingException{
		long byteLen = readFile.readLongLength();

		// Lengths of 0 and -1 both bind null. Small values are read and bound in full, and large
		// ones are streamed from the reader's LONG RAW source. None of these add to bindedSize.
		if (byteLen == 0 || byteLen == -1) {
			pstmt.setBytes(colIdx + 1, null);
		//for small binaries
		} else if (byteLen < Constant.MIN_STREAM_SIZE) {
			ByteBuffer bindData = ByteBuffer.allocate((int) byteLen);
			readFile.read(ReadFile.F_LONGRAW, bindData);

			pstmt.setBytes(colIdx + 1, bindData.array());
		//for large binaries
		} else {
			pstmt.setBinaryStream(colIdx + 1, 
					readFile.getFisLongraw(), (int) byteLen);
		}
	}
	
	protected void importChar(int colIdx, int colType) throws IOException, SQLException, BadPaddingException {
		//option: no charConv
		if (!charConv) {
			importOthers(colIdx, colType);
			return;
		}

		int byteLen = readFile.readLength();
		//check if data is null
		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}
		
		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		byte[] rawData = bindData.array();

		String convertedString = charsetConverter.bytesToString(rawData, 0, rawData.length, false);

		pstmt.setString(colIdx + 1, convertedString);
		
		
		// Only columns of type 3 add to bindedSize, using the byte length read from the file.
		if (colType == 3) {
			bindedSize += byteLen;
		}
	}

	protected void importNchar(int colIdx, int colType) throws IOException, SQLException, BadPaddingException {
		int byteLen = readFile.readLength();
		
		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}
		
		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);

		//Test String needed for estimation of bindedSize(used for column with clob)
		String tempStr = new String(bindData.array(), expNCharSet);

		//nchar , nvarchar
		pstmt.setNString(colIdx + 1, tempStr);
		
		if (colType == 3) {
			bindedSize += tempStr.getBytes().length;
		}
	}

	protected void importOthers(int colIdx, int colType) throws IOException, SQLException, BadPaddingException {
		int byteLen = readFile.readLength();

		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}
		
		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		
		// The raw bytes are bound with the column type code, and no conversion is done here.
		pstmt.setBytes(colIdx + 1, colType, bindData.array());
		
		if (colType == 3) {
			bindedSize += byteLen;
		}
	}

	/**
	 * Logic to control the Exceptions
	 * 
	 * @param sqle
	 * @throws SQLException
	 */
	protected void controlException(SQLException sqle) throws SQLException {		
		// Errors -90409 to -90405 are rethrown to the caller. Any other error is traced and sets
		// hasException, and the method then returns normally.
		if (sqle.getErrorCode() >= -90409 && sqle.getErrorCode() <= -90405) {
			throw sqle;
		}
		importFile.trace(Messages.getString("ImportRows3.3") + tableName
				+ Messages.getString("ImportRows3.4")
				+ Messages.getString("ImportRows3.5") + sqle.getErrorCode() + ": " + sqle.getMessage(), true);
		hasException = true;
	}
}
