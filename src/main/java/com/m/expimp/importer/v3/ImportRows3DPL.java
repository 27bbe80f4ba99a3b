/*
 * Loads exported table rows into the database through a direct path stream instead of SQL inserts.
 * iniImportRows opens the table's dump reader and builds the stream from the column names in
 * insertDml. importRows then reads one row at a time with loopWhileColumn, which binds each column
 * by its type code, and hands the row to processExecute. Batches are sent with execute, and each
 * accepted batch moves the reader's save point; when a batch fails, the reader rewinds and
 * reexecute replays its rows one at a time. finImportRows saves or finishes the stream, closes the
 * reader and stream, and reports the count.
 */
package com.m.expimp.importer.v3;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.AbstractImportRows;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Column;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;

public class ImportRows3DPL extends AbstractImportRows {
	protected Column[] columns;
	protected String expNCharSet;

	public static final int DPL_PARAM_INFO_OFFSET = 24;

	protected MInternalDirPathStream dirPathStream;
	protected String[] m_rgstrColNames;
	/**
	 * Rows still to be replayed one by one after a failed batch; while it is above zero,
	 * processExecute calls reexecute instead of execute.
	 */
	protected int m_nRetryCount;
	/**
	 * Number of consecutive execute calls whose stream return code was -1, that is, rows bound
	 * since the code was last something else; a failed batch replays this many rows.
	 */
	protected int m_nAddCount;
	protected int maxBindSize;

	public ImportRows3DPL(FileManager importFile, ParamManager importParam, int t, Connection conn, boolean[] threadActive, boolean charConv, int[] colDataTypes,
			long tableRowCount, String impUserName, String schemaName, String tableName, String expCharSet, String expNCharSet, String impCharSet, String insertDml,
			int tableRowSize, int maxBindSize, boolean isGzipPack, int expMajorVersion, int expMinorVersion) {
		super(importFile, importParam, t, conn, threadActive, charConv, colDataTypes, tableRowCount, impUserName, schemaName, tableName, expCharSet, impCharSet, insertDml,
				tableRowSize, isGzipPack, expMajorVersion, expMinorVersion);

		this.maxBindSize = maxBindSize;
		this.expNCharSet = expNCharSet;
	}

	protected void batchExecute() throws SQLException, IOException {
	};

	protected void controlException(SQLException e) throws SQLException {
		// Error codes -90409 through -90405 end the table's import by propagating; any other code
		// is only traced and flagged in hasException, so importRows goes on reading the next row.
		if (e.getErrorCode() >= -90409 && e.getErrorCode() <= -90405) {
			throw e;
		} else {
			importFile.trace(Messages.getString("ImportRows3DPL.0") + tableName + Messages.getString("ImportRows3DPL.1") + Messages.getString("ImportRows3DPL.2")
					+ e.getErrorCode() + ": " + e.getMessage(), true);
			hasException = true;
		}
	}

	protected void commitRows() throws SQLException {
		if (dirPathStream != null) {
			// The final save happens only when importRows marked the load successful; finish is
			// called either way.
			if (loadSuccessful)
				dirPathStream.dataSave(1);
			dirPathStream.finish();
		}
	}

	protected void dataSave() throws SQLException {
		if (dirPathStream != null) {
			dirPathStream.dataSave(1);
		}
	}

	protected void printImportMsg() {
		super.printImportMsg();
	}

	protected void printFailMsg() {
		String qualifiedName = new StringBuffer().append(schemaName).append(".").append(tableName).toString();
		String rowCountText = new StringBuffer().append("0/").append(importRowCount).append(Messages.getString("ImportRows3DPL.3")).toString();
		// Pads with '*' so the line is 80 characters wide; for example, a 20-character name and
		// 15-character count text get 45 stars.
		String space = Util.makeSpaceStr('*', 80 - qualifiedName.length() - rowCountText.length());

		importFile.trace(qualifiedName + space + rowCountText, true);
	}

	protected void finImportRows() {
		try {
			// Saving has to come before the close below, which releases the stream and sets the
			// field to null.
			commitRows();
		} catch (SQLException e) {
			// A failed final save loses the rows, so it is reported like any other load error.
			try {
				controlException(e);
			} catch (SQLException ex) {
				MLogger.ERROR(ex);
			}
		}
		try {
			if (readFile != null) {
				readFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dirPathStream != null) {
			dirPathStream.close();
			// Clearing the field makes any later commitRows, dataSave or rollbackRows call do
			// nothing.
			dirPathStream = null;
		}

		printImportMsg();
	}

	protected void freeTempLobs() throws SQLException {

	}

	protected void importBlob(int colIdx) throws IOException, SQLException {
		long lByteLen = readFile.readLongLength();

		// A length of -1 marks NULL and 0 an empty LOB; any other length is streamed from the
		// reader's BLOB input, narrowed to int.
		if (lByteLen == -1) {
			dirPathStream.setNull(colIdx + 1);
			return;
		} else if (lByteLen == 0) {
			dirPathStream.setEmptyLob(colIdx + 1);
			return;
		}
		dirPathStream.setBinaryStream(colIdx + 1, readFile.getFisBlob(), (int) lByteLen);
	}

	protected void importChar(int colIdx, int colType) throws IOException, SQLException {
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("start");

		// Without character set conversion, the bytes are bound unchanged, the same as a generic
		// column.
		if (!charConv) {
			importOthers(colIdx, colType);
			return;
		}

		int nByteLen = readFile.readLength();

		// A zero length binds NULL; character columns have no separate empty-string case.
		if (nByteLen == 0) {
			dirPathStream.setBytes(colIdx + 1, null);
			return;
		}

		ByteBuffer bindData = ByteBuffer.allocate(nByteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		byte[] rawData = bindData.array();

		String convertedString = charsetConverter.bytesToString(rawData, 0, rawData.length, false);

		dirPathStream.setString(colIdx + 1, convertedString);

		if (MLogger.isTraceEnabled())
			MLogger.TRACE("end");

	}

	protected void importClob(int colIdx) throws IOException, SQLException {
		long lCharLen = readFile.readLongLength();

		if (lCharLen == -1) {
			dirPathStream.setNull(colIdx + 1);
			return;
		} else if (lCharLen == 0) {
			dirPathStream.setEmptyLob(colIdx + 1);
			return;
		}

		bindUtf16Text(colIdx, ReadFile.F_CLOB, lCharLen);
	}

	/**
	 * Binds a value stored as charLen UTF-16BE code units. Its bytes are read exactly, with no read
	 * ahead, so a save point taken after the row is where the next row's value starts.
	 */
	private void bindUtf16Text(int colIdx, int fileType, long charLen) throws IOException, SQLException {
		// Two bytes per code unit, so a length of 3 reads 6 bytes.
		ByteBuffer btbufBindData = ByteBuffer.allocate((int) (charLen * 2));
		readFile.read(fileType, btbufBindData);
		dirPathStream.setString(colIdx + 1, new String(btbufBindData.array(), "UTF-16BE"));
	}

	protected void importNClob(int colIdx) throws IOException, SQLException {

		long lCharLen = readFile.readLongLength();

		if (lCharLen == -1) {
			dirPathStream.setNull(colIdx + 1);
			return;
		} else if (lCharLen == 0) {
			dirPathStream.setEmptyLob(colIdx + 1);
			return;
		}

		bindUtf16Text(colIdx, ReadFile.F_NCLOB, lCharLen);
	}

	protected void importLong(int colIdx) throws IOException, SQLException {
		long charLen = readFile.readLongLength();

		// Unlike the LOB readers, LONG and LONG RAW treat a length of 0 the same as -1 and bind
		// NULL.
		if (charLen == 0 || charLen == -1) {
			dirPathStream.setNull(colIdx + 1);
			return;
		}
		// Dumps of 5.1 and later hold LONG text as UTF-16BE, read exactly like a CLOB.
		if (expVersion >= 501) {
			bindUtf16Text(colIdx, ReadFile.F_LONG, charLen);
			return;
		}
		// Older dumps stream the LONG text from the reader's character input for charLen
		// characters.
		dirPathStream.setCharacterStream(colIdx + 1, readFile.getFrLong(), (int) charLen);
	}

	protected void importLongraw(int colIdx) throws IOException, SQLException {
		long lByteLen = readFile.readLongLength();

		if (lByteLen == 0 || lByteLen == -1) {
			dirPathStream.setNull(colIdx + 1);
			return;
		}
		dirPathStream.setBinaryStream(colIdx + 1, readFile.getFisLongraw(), (int) lByteLen);
	}

	protected void importOthers(int colIdx, int colType) throws IOException, SQLException {
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("start");

		int nByteLen = readFile.readLength();

		if (nByteLen == 0) {
			dirPathStream.setBytes(colIdx + 1, null);
			return;
		}
		ByteBuffer btbufBindData = ByteBuffer.allocate(nByteLen);
		readFile.read(ReadFile.F_TABLE, btbufBindData);

		// The bytes are bound with colType, which loopWhileColumn may have remapped from the
		// file's code.
		dirPathStream.setBytes(colIdx + 1, colType, btbufBindData.array());

		if (MLogger.isTraceEnabled())
			MLogger.TRACE("end");
	}

	protected void importNchar(int colIdx, int colType) throws IOException, SQLException {
		int nByteLen = readFile.readLength();

		if (nByteLen == 0) {
			dirPathStream.setBytes(colIdx + 1, null);
			return;
		}

		ByteBuffer btbufBindData = ByteBuffer.allocate(nByteLen);
		readFile.read(ReadFile.F_TABLE, btbufBindData);
		// National character columns are always decoded with the export's national character set,
		// whatever charConv says.
		String tempStr = new String(btbufBindData.array(), expNCharSet);

		dirPathStream.setString(colIdx + 1, tempStr);
	}

	protected void iniImportRows() throws SQLException, IOException {
		// Order matters: colCnt must be set before setColumnNames sizes its array, the reader must
		// exist before rows are read, and the stream is created last from the parsed names.
		changeCurrentSchema();
		colCnt = colDataTypes.length;

		checkLargeCol();

		// Dumps from version 503 on are read with ReadFileV2, and older ones with ReadFile, given
		// the same arguments.
		if (expVersion >= 503)
			readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(), schemaName, tableName, importParam.isFileNameEncoding(),
					importParam.getBuffSize(), isGzipPack);
		else
			readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(), schemaName, tableName, importParam.isFileNameEncoding(),
					importParam.getBuffSize(), isGzipPack);

		setColumnNames(insertDml);

		makeDPLStream();
	}

	protected void setColumnNames(String strInsertDml) {

		// Takes the text between the first "(" and ") VALUES (" and splits it on commas and
		// spaces; for "INSERT INTO T (A, B) VALUES (?, ?)" the names are A and B. The list needs
		// at least colCnt names, or nextToken throws NoSuchElementException.
		String strCols = strInsertDml.substring(strInsertDml.indexOf("(") + 1, strInsertDml.indexOf(") VALUES ("));
		StringTokenizer st = new StringTokenizer(strCols, ", ");

		m_rgstrColNames = new String[this.colCnt];
		for (int i = 0; i < colCnt; i++)
			m_rgstrColNames[i] = st.nextToken();
	}

	private void makeDPLStream() throws SQLException {
		MInternalDirPathMetaData dirPathMetaData = new MInternalDirPathMetaData();

		// The target schema is the importing user when one is given, otherwise the exported
		// schema.
		dirPathMetaData.setSchema(impUserName != null ? impUserName : schemaName);
		dirPathMetaData.setTable(tableName);
		dirPathMetaData.setColumnCnt(colCnt);
		dirPathMetaData.setLogFlag(false);
		dirPathMetaData.setBufferSize(maxBindSize);

		for (int i = 0; i < colCnt; i++) {
			dirPathMetaData.setColumn(i + 1, m_rgstrColNames[i]);
		}

		// conn must be an MInternalConnection, because the stream comes from its
		// createDirPathStream.
		dirPathStream = ((MInternalConnection) conn).createDirPathStream(dirPathMetaData);
	}

	protected void processBlobBytes(int colIdx, long byteLen) throws SQLException, IOException {

	}

	protected void processBlobStream(int colIdx, long byteLen) throws SQLException, IOException {

	}

	protected void processClobStream(int colIdx, long byteLen) throws SQLException, IOException {
	}

	protected void processClobString(int colIdx, long byteLen) throws SQLException, IOException {

	}

	/**
	 * Counts execute calls that finished without a SQLException.
	 */
	int executeCnt = 0;

	protected void execute() throws SQLException, IOException {
		try {
			int returnCode = dirPathStream.loadStreamBatch(272);

			// A save is taken after a batch only when the commit parameter is on and the return
			// code is 0.
			if (importParam.isCommit() ) {
				if (returnCode == 0) {
					if (MLogger.isDebugEnabled())
						MLogger.DEBUG("commit.");

					dataSave();
				}
			}

			executeCnt++;
		} catch (SQLException e) {
			// rewind to the last save point; the rows are replayed through reexecute()
			readFile.rollbackToSavePoint();
			if (dirPathStream.hasBindData()) {
				dirPathStream.clearBindData();
			}

			// For example, with m_nAddCount 5 and 2 rows loaded, the next five rows read go
			// through reexecute: the first two only count down the skip count, the last three are
			// loaded singly, and the fifth sets a new save point.
			m_nRetryCount = m_nAddCount;
			m_nRetrySkipCount = dirPathStream.getRowCnt();
			// The rows loaded before the failing one stay loaded; the replay skips them.
			importRowCount += dirPathStream.getRowCnt();

			MLogger.ERROR(e);
		} finally {
			// Only return codes 0 and 1 add the stream's row count and move the reader's save
			// point; any code other than -1 resets m_nAddCount.
			if (dirPathStream.getReturnCode() == -1) {
				m_nAddCount++;
			} else {
				m_nAddCount = 0;

				if (dirPathStream.getReturnCode() == 0
						|| dirPathStream.getReturnCode() == 1) {
					importRowCount += dirPathStream.getRowCnt();

					readFile.setSavePoint();

					if (importParam.isVerbose()) {
						importFile.trace(Messages.getString("ImportRows3DPL.5") + tableName + "): " + importRowCount + Messages.getString("ImportRows3DPL.6"), true);
					}
				}
			}
		}
	}

	protected void reexecute() throws SQLException, IOException {
		try {
			// Because of the post-decrement, a row is skipped while the skip count, read before
			// decrementing, is above zero.
			if (m_nRetrySkipCount-- <= 0) {
				dirPathStream.loadStream();
				importRowCount++;
			}
		} catch (SQLException e) {
			if (dirPathStream.hasBindData()) {
				dirPathStream.clearBindData();
			}
			throw e;
		} finally {
			// The save point moves only once the last replayed row has been processed, even if
			// that row failed, so a later rewind starts after the replayed rows.
			if (--m_nRetryCount == 0) {
				readFile.setSavePoint();
			}
		}
	}


	protected void processExecute() throws SQLException, IOException {
		// Sends each row that was read to batch loading, or to single-row replay while a replay is
		// pending.
		if (m_nRetryCount <= 0) {
			execute();
		} else {
			reexecute();
		}
	}

	protected void processLongBytes(int colIdx, long byteLen) throws SQLException, IOException {
	}

	protected void rollbackRows() throws SQLException {
		if (dirPathStream != null) {
			dirPathStream.abort();
		}
	}

	protected void importRows() throws SQLException, IOException, BadPaddingException {
		while (true) {

			try {
				// The inner loop ends only by exception: a SQLException that controlException does
				// not rethrow resumes reading at the next row, and an EOFException at the end of
				// the data finishes the table.
				while (true) {
					loopWhileColumn();

					processExecute();
				}
			} catch (SQLException e) {
				MLogger.ERROR(impUserName + "." + tableName + ": " + e.getMessage());

				controlException(e);
			} catch (EOFException e) {
				MLogger.INFO("EOF : " + impUserName + "." + tableName);

				if (dirPathStream.hasBindData()) {
					try {
						// Flushes the rows still bound when the data ends.
						dirPathStream.loadStreamBatch(0);

						if (dirPathStream.getReturnCode() == 0
								|| dirPathStream.getReturnCode() == 1) {
							importRowCount += dirPathStream.getRowCnt();
						}
						loadSuccessful = true;
					} catch (SQLException e1) {
						MLogger.ERROR("EOF: " + impUserName + "." + tableName, e1);
						controlException(e1);

						// On the first attempt, the rows the stream loaded before the failing one
						// are counted; the replay skips them.
						if (retryMaximum == retryCount) {
							importRowCount += dirPathStream.getRowCnt();
						}

						if (retryCount > 0) {
							// The continue below resumes the outer loop, which reads again from
							// the rewound save point.
							readFile.rollbackToSavePoint();

							if (dirPathStream.hasBindData()) {
								dirPathStream.clearBindData();
							}

							// The rows of the batch are replayed one by one, skipping the rows the
							// stream already loaded. Each retry uses up one of retryCount's attempts.
							m_nRetryCount = m_nAddCount;
							m_nRetrySkipCount = dirPathStream.getRowCnt();

							importFile.trace(Messages.getString("ImportRows3DPL.7") + (retryMaximum - retryCount + 1) + ")", true);
							retryCount--;
							continue;
						}

						// With the retries used up, the load is marked failed, so commitRows
						// finishes the stream without a final save.
						loadSuccessful = false;
					}
				} else {
					// With no rows still bound every row was already sent, and the load is complete.
					loadSuccessful = true;
				}

				return;
			}
		}
	}

	protected void loopWhileColumn() throws IOException, SQLException {
		int nColType, nColIdx = 0;
		SQLException bindError = null;

		for (; nColIdx < colCnt; nColIdx++) {
			nColType = colDataTypes[nColIdx];

			try {
				// column type codes as stored in the export file
				switch (nColType) {
				// Types 23, 24, 87 and 88 are bound as raw bytes under the codes 21, 22, 23 and
				// 24; unlisted codes are bound as raw bytes with their own code.
				case 2:
				case 3:
					importChar(nColIdx, nColType);
					break;

				case 10:
					importLong(nColIdx);
					break;
				case 11:
					importLongraw(nColIdx);
					break;

				case 12:
				case 21:
					importBlob(nColIdx);
					break;

				case 13:
				case 22:
					importClob(nColIdx);
					break;

				case 18:
				case 19:
					importNchar(nColIdx, nColType);
					break;
				case 20:
					importNClob(nColIdx);
					break;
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
				}
			} catch (IOException ioe) {
				// An IOException on the first column, such as the EOFException that ends
				// importRows, is rethrown without an error log; a failure on a later column logs
				// its position.
				if (nColIdx != 0)
					MLogger.ERROR("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), ioe);
				throw ioe;
			} catch (SQLException se) {
				MLogger.ERROR("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), se);
				// The row's other columns are still read, so the next row starts at its first column;
				// the first bind error is thrown once the row is read.
				if (bindError == null)
					bindError = se;
			}
		}
		if (bindError != null)
			throw bindError;
	}

	public MInternalDirPathStream getDirPathStream() {
		return dirPathStream;
	}
}
