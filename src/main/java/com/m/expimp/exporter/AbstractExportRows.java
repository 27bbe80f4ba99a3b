/*
 * Writes the rows of one table, or of one partition of it, to binary row files plus one companion
 * file per LOB or LONG kind, running either as a worker thread (run) or in the caller (start).
 * iniExportRows opens the statement and query and sizes rows, then exportRows walks the result
 * set, opening files lazily and splitting them by size, and hands each column to exportOther or to
 * a subclass writer chosen by type code. finExportRows closes everything and prints a summary; run
 * then clears threadActive[t] and notifies a waiter. Partition workers share one Table, so its
 * counts and renaming are updated under its lock.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.internal.jdbc.MInternalLob;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class AbstractExportRows implements Runnable {
	/**
	 * Size of databytes and of most buffered output streams.
	 */
	private static final int OUT_BUFFER_SIZE  = 65532;
	/**
	 * Bit tested in byte index 4 of a LOB locator by isTemporaryLob.
	 */
	private static final int LOBLOC_TEMPORARY = 0x04;

	protected Connection          conn;
	protected Table               table;
	protected Column[]            columns;
	/**
	 * Shared among workers; run clears slot t and notifies under the array's lock when this worker
	 * ends.
	 */
	protected boolean[]           threadActive;
	protected ExportPack          exportPack;
	/**
	 * Taken from exportFile in iniExportRows, passed to the pack, then handed back by
	 * compressExportRows.
	 */
	protected Object              compressObj;
	protected OutputStream        bosTable;
	protected OutputStream        bosBlob;
	protected OutputStream        bosLong;
	protected OutputStream        bosLongraw;
	protected OutputStream        bosClob;
	protected BufferedWriter      bwClob;
	protected BufferedWriter      m_bwNClob;
	protected OutputStream        m_bosNClob;
	protected FileManager         exportFile;
	protected ParamManager        exportParam;
	protected Statement           stmt;
	protected ResultSet           rs;
	/**
	 * Index of this worker's slot in threadActive, also shown in log and trace lines.
	 */
	protected int                 t;
	protected boolean             isGzipPack;
	protected byte[]              intBytes       = new byte[4]; 
	/**
	 * Receives one column's bytes in exportOther before they are written.
	 */
	protected byte[]              databytes      = new byte[OUT_BUFFER_SIZE];
	/**
	 * Static, so one array is shared by every instance; writing into it would change it for all of
	 * them.
	 */
	static protected byte[]       zeroBytes      = new byte[] {0, 0, 0, 0};
	protected byte[]              lengthBytes    = new byte[9];
	/**
	 * True when any column has a LOB or LONG type code; selects the per-type path in exportRows.
	 */
	protected boolean             hasLobORLong;
	protected Partition           currPartition  = null;
	/**
	 * Stays null for a whole-table worker until iniExportRows builds it; the partition constructor
	 * fills it at construction.
	 */
	private String                strQuery       = null;
	// The error that stopped a table's row export; ExportMain fails the export with it.
	static Exception              failure        = null;

	/**
	 * Upper bound of one row's size in the row file, from getMaxRowSize; used with maxFileSize to
	 * decide file splits.
	 */
	private int maxRowSize  = 0;
	private long maxFileSize = 0;

	/**
	 * Bytes written to the current set of files; reset by makeOutputStream and raised by
	 * exportOther.
	 */
	protected long exportedSize   = 0;
	protected int  encryptionMode;
	protected String encryptionKey;
	protected boolean isEncrypted;

	/**
	 * Whole-table worker: currPartition stays null. Any encryption mode above zero loads the key
	 * and marks rows as encrypted.
	 */
	public AbstractExportRows(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam) {
		this.conn          = tableConn;
		this.table         = table;
		this.threadActive  = threadActive;
		this.t             = t;
		this.exportFile    = exportFile;
		this.exportParam   = exportParam;

		this.encryptionMode = exportParam.getEncryption();
		if(encryptionMode > 0) {
			encryptionKey = exportParam.getEncryptionKey();
			isEncrypted = true;
		}
	}

	/**
	 * Partition worker: same setup, but the select query is built now from the table rather than
	 * in iniExportRows.
	 */
	public AbstractExportRows(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam, Partition partition) {
		this.conn          = tableConn;
		this.table         = table;
		this.threadActive  = threadActive;
		this.t             = t;
		this.exportFile    = exportFile;
		this.exportParam   = exportParam;
		currPartition      = partition;
		generateSqlQuery();
		
		this.encryptionMode = exportParam.getEncryption();
		if(encryptionMode > 0) {
			encryptionKey = exportParam.getEncryptionKey();
			isEncrypted = true;
		}
	}

	// begin a thread
	public void run() {
		long start = System.currentTimeMillis();
		MLogger.DEBUG(new StringBuffer().append("Export Rows Thread start : thread [").append(t).append("]").toString());
		try {
			iniExportRows();

			// remap table
			// A partition's worker leaves the table as it is, since the workers of its later
			// partitions are built from it: the worker that completes the table renames it
			// (printExportMsg), and the file names are remapped meanwhile (makeOutputStream).
			if(exportParam.getRemapTable().size() > 0 && null == currPartition) {
				table.setName(applyRemapTable(table.getName()));
			}

			exportRows();
			// Packing is skipped when the table ended up with no rows. The files are closed
			// first, so they are packed whole.
			if(exportParam.isCompress() && table.getRowCount() > 0) {
				closeOutputStreams();
				compressExportRows();
			}
		} catch (Exception e){
			e.printStackTrace();
			MLogger.ERROR(e);
			// One static slot shared by all workers, so a later failure overwrites an earlier one.
			failure = e;
		} finally {
			// Runs on success and failure alike, so streams are closed and a summary line is
			// always printed.
			finExportRows();
			synchronized(threadActive) {
				threadActive[t] = false;
				threadActive.notify();
			}
			MLogger.DEBUG(new StringBuffer().append("Export Rows Thread end : thread [").append(t).append("]. Elapsed time = ").append((System.currentTimeMillis() - start)).append("ms.").toString());
		}
	}

	// export in the calling thread
	public void start() {
		// Unlike run, this path does no table remap, no packing and no threadActive signalling.
		try {
			iniExportRows();
			exportRows();
		} catch(Exception e) {
			MLogger.ERROR(e);
			failure = e;
		} finally {
			finExportRows();
		}
	}

	// initialize exporting rows
	protected void iniExportRows() throws Exception {
		int prefetchCount = exportParam.getPrefetchCount();
		stmt = conn.createStatement();
		if(prefetchCount > 0) Utils.setStatementPrefetchSize(stmt, prefetchCount);
		// Any non-blank query option is appended after the generated select, separated by a space.
		boolean bQueryOption = !exportParam.getQuery().trim().equals("");
		table.setFlashbackTime(exportParam.getFlashBackTime());

		// strQuery : set on partitioned table
		if(null == strQuery) strQuery = table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes());
		if(bQueryOption) strQuery = new StringBuffer().append(strQuery).append(" ").append(exportParam.getQuery()).toString();

		// If the select with the query option fails, a message is traced and the plain select is
		// run instead on a new statement; without the option the error is rethrown.
		try {
			rs = stmt.executeQuery(strQuery);
		} catch(SQLException e) {
			if(bQueryOption) {
				exportFile.trace(new StringBuffer().append("      ").append(table.getParamSchema()).append(".").append(table.getParamName())
						.append(": ").append(Messages.get("AbstractExportRows.0")).toString(), true);
				// The failed statement is closed before a new one replaces it.
				if(stmt != null) stmt.close();

				stmt = conn.createStatement();
				if(prefetchCount > 0) Utils.setStatementPrefetchSize(stmt, prefetchCount);
				table.setFlashbackTime(exportParam.getFlashBackTime());
				strQuery  = table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes());
				rs = stmt.executeQuery(strQuery);
			} else {
				throw e;
			}
		}

		// exportRows and loopWhileColumn read result-set column i as columns[i-1], so this order
		// must match the select list.
		columns = table.getOrderedColumns();

		// check lob or long and get max row size & max file size
		for(int i=0; i<columns.length; i++) {
			int colType = columns[i].getType();
			switch(colType) {
			case 10 :
			case 11 :
			case 12 :
			case 13 :
			case 20 :
			case 21 :
			case 22 :
				hasLobORLong = true;
				break;
			default :
				hasLobORLong = false;
			}
			if (hasLobORLong == true) break;
		}
		
		maxRowSize = getMaxRowSize();
		maxFileSize = exportParam.getMaxFileSize();						// byte unit
		if(maxRowSize > maxFileSize) MLogger.DEBUG("MaxRowSize is greater than MaxFileSize.");

		// Prefetch is told whether the table lacks LOB and LONG columns.
		if(prefetchCount > 0) Utils.enableResultSetPrefetch(t, rs, !hasLobORLong);

		if(exportParam.isCompress()) {
			// Any pack type other than TAR gets a zip pack.
			if(exportParam.getPackType().equals("TAR")) {
				exportPack = new TarExportPack();
			} else { // default
				exportPack = new ZipExportPack();
			}
			compressObj = exportFile.getCompressObj();
		}
	}

	// finalize exporting rows
	protected void finExportRows() {
		try {
			// Closing the statement also closes its result set under JDBC.
			if(stmt != null)        stmt.close();
			if(bosTable != null)    bosTable.close();
			if(bosBlob != null)     bosBlob.close();
			if(bosLong != null)     bosLong.close();
			if(bosLongraw != null)  bosLongraw.close();
			if(bosClob != null)     bosClob.close();
			if(m_bosNClob != null)  m_bosNClob.close();
			if(bwClob != null)      bwClob.close();
			if(m_bwNClob != null)   m_bwNClob.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) { 
			e.printStackTrace();
		}
		// Called even after a failure, so the summary reflects whatever counts were stored.
		printExportMsg();
	}

	// export rows for a table or partition
	protected void exportRows() throws Exception {
		long rowCount = 0;
		int fileCnt = 0;

		try {
			if(hasLobORLong) {
				// Files are only created once a first row exists, so an empty result writes no
				// files and leaves the file count untouched.
				if(rs.next()) {
					if(bosTable == null) {
						makeOutputStream();

						// The count is stored after makeOutputStream has already named the file,
						// so each file's name carries the count stored for the previous one.
						fileCnt++;
						if(null == currPartition) table.setFileCnt(fileCnt);
						else                      currPartition.setFileCnt(fileCnt);
					}
					loopWhileColumn();
					rowCount++;
				}

				while(rs.next()) {
					// Splits before writing a row that might overflow. Example: maxFileSize 1000,
					// maxRowSize 300, exportedSize 750 gives 1050 >= 1000, so a new file set is
					// opened first.
					if(exportedSize + maxRowSize >= maxFileSize) { // split this file
						closeOutputStreams();
						makeOutputStream();

						fileCnt++;
						if(null == currPartition) table.setFileCnt(fileCnt);
						else                      currPartition.setFileCnt(fileCnt);
					}
					loopWhileColumn();
					rowCount++;
				}
			} else {  // for performance (escape type checking)
				// Every column goes through exportOther, as no column needs a type-specific
				// writer.
				int i; // i.e. column index
				if(rs.next()) {
					if(bosTable == null) {
						makeOutputStream();

						fileCnt++;
						if(null == currPartition) table.setFileCnt(fileCnt);
						else                      currPartition.setFileCnt(fileCnt);
					}
					for(i=1; i<=columns.length; i++) {
						exportOther(i);
					}
					rowCount++;
				}

				while(rs.next()) {
					if(exportedSize + maxRowSize >= exportParam.getMaxFileSize()) { // split this file
						closeOutputStreams();
						makeOutputStream();

						fileCnt++;
						if(null == currPartition) table.setFileCnt(fileCnt);
						else                      currPartition.setFileCnt(fileCnt);
					}
					for(i=1; i<=columns.length; i++) {
						exportOther(i);
					}
					rowCount++;
				}
			}
		} catch (SQLException e) {
			// If the subclass returns instead of rethrowing, the rows written so far are still
			// recorded below.
			controlException(e);
		}

		// A partition records its own count and also adds it to the table total, which all its
		// sibling workers share.
		if(null == currPartition) table.setRowCount(rowCount);
		else {
			currPartition.setRowCnt(rowCount);
			// The partition workers share the table, so the sum is updated under its lock.
			synchronized(table) {
				table.setRowCount(table.getRowCount() + rowCount);
			}
		}
	}

	protected void loopWhileColumn() throws IOException, SQLException {
		// Declared outside the loop so the handlers can log the 1-based position of the column
		// that failed.
		int columnIndex = 1;
		try {
			for(; columnIndex <= columns.length; columnIndex++) {
				int colType = columns[columnIndex-1].getType();
				// Type codes 12/21, 13/22, 20, 10 and 11 go to their own subclass writers; every
				// other code is written as raw bytes.
				switch(colType) {
				case 12 :
				case 21 :
					exportBlob(columnIndex);
					break;
				case 13 :
				case 22 :
					exportClob(columnIndex);
					break;
				case 20 :
					exportNClob(columnIndex);
					break;
				case 10 :
					exportLong(columnIndex);
					break;
				case 11 :
					exportLongraw(columnIndex);
					break;
				default :
					exportOther(columnIndex);
					break;
				}
			}
		} catch(IOException ioe) {
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, ioe);
			throw ioe;
		} catch(SQLException se) {
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, se);
			throw se;
		}
	}

	protected void exportOther(int j) throws SQLException, IOException {
		// The result set fills databytes and returns the length; the writer's returned count is
		// added to exportedSize for the split check.
		int length = ((MInternalResultSet)rs).getBytes(j, databytes);
		exportedSize += Utils.writeBytes(bosTable, databytes, length, lengthBytes);
	}

	/**
	 * Decides whether a SQLException from the row loop is rethrown or absorbed.
	 */
	protected abstract void controlException(SQLException e) throws SQLException;
	protected abstract void exportBlob(int columnIndex) throws SQLException, IOException;
	protected abstract void exportClob(int columnIndex) throws SQLException, IOException;
	protected abstract void exportNClob(int columnIndex) throws SQLException, IOException;
	protected abstract void exportLong(int columnIndex) throws SQLException, IOException;
	protected abstract void exportLongraw(int columnIndex) throws SQLException, IOException;

	/**
	 * The anonymous subclass sets the protected deflater to level 1, the fastest compression, in
	 * its initializer.
	 */
	private OutputStream getGZipOutputStream(OutputStream os) throws IOException {
		return new GZIPOutputStream(os) { 
			{ 
				def.setLevel( 1 );
			}
		}; 
	}

	protected void makeOutputStream() throws FileNotFoundException, UnsupportedEncodingException, IOException {
		boolean hasBlob = false;
		boolean hasClob = false;
		boolean hasNClob = false;
		boolean hasLong = false;
		boolean hasLongraw = false;

		// Finds which companion files this table needs; at most one of each kind is opened.
		for(int i=0; i<columns.length; i++) {
			int colType = columns[i].getType();
			switch(colType) {
			case 12 :
			case 21 :
				hasBlob = true;
				break;
			case 13 :
			case 22 :
				hasClob = true;
				break;
			case 20 :
				hasNClob = true;
				break;
			case 10 :
				hasLong = true;
				break;
			case 11 :
				hasLongraw = true;
				break;
			}
		}
		
		StringBuffer prefixFileName = new StringBuffer();
		StringBuffer fileName = new StringBuffer();
		
		prefixFileName.append(exportParam.getDirName()).append("/");
		// A partition worker remaps the name here because the shared Table is only renamed when
		// its last partition finishes.
		String tableName = null == currPartition ? table.getName() : applyRemapTable(table.getName());
		// Schema, table and partition names have their quotes stripped and are encoded with
		// Util.toHexaString in UTF-16BE, then joined with dots and the file count.
		fileName.append(Util.toHexaString(table.getSchemaName().replaceAll("\"", ""), "UTF-16BE")).append(".") //$NON-NLS-1$
			.append(Util.toHexaString(tableName.replaceAll("\"", ""), "UTF-16BE")); //$NON-NLS-1$

		if(null == currPartition) {
			fileName.append(".") //$NON-NLS-1$
				.append(table.getFileCnt());
		} else {
			fileName.append(".") //$NON-NLS-1$
			.append(Util.toHexaString(applyRemapTablePartition(currPartition.getPatitionName()).replaceAll("\"", ""), "UTF-16BE")) //$NON-NLS-1$
			.append(".") //$NON-NLS-1$
			.append(currPartition.getFileCnt());
		}
		
		// Names over 256 characters are shortened to characters 0-119, "G.", characters 121-239,
		// "H." and the file count.
		if(fileName.length() > 256) {
			if(null == currPartition) {
				prefixFileName.append(fileName.toString().substring(0, 120))
								.append("G.").append(fileName.toString().substring(121, 240)) //$NON-NLS-1$
								.append("H.").append(table.getFileCnt()); //$NON-NLS-1$
			} else {
				prefixFileName.append(fileName.toString().substring(0, 120))
								.append("G.").append(fileName.toString().substring(121, 240)) //$NON-NLS-1$
								.append("H.").append(currPartition.getFileCnt()); //$NON-NLS-1$
			}
		} else {
			prefixFileName.append(fileName.toString());
		}

		// The row file; companion files use the same path plus a suffix such as .BLOB.
		FileOutputStream fos = new FileOutputStream(prefixFileName.toString());

		if(exportParam.isGzipPack()) bosTable = getGZipOutputStream(fos);
		else bosTable = new BufferedOutputStream(fos, OUT_BUFFER_SIZE);
		

		if(hasBlob) {
			FileOutputStream fosBlob = new FileOutputStream(new StringBuffer().append(prefixFileName.toString()).append(".BLOB").toString()); //$NON-NLS-1$
			
			if(exportParam.isGzipPack()) bosBlob = getGZipOutputStream(fosBlob);
			else bosBlob = new BufferedOutputStream(fosBlob, OUT_BUFFER_SIZE);
		}

		if(hasClob) {
			FileOutputStream fosClob = new FileOutputStream(new StringBuffer().append(prefixFileName.toString()).append(".CLOB").toString());
			// When gzip packing or row encryption (every mode but METADATA_ONLY, as the importer
			// reads it) is on, CLOB data goes to a byte stream (bosClob) and bwClob stays null;
			// otherwise it goes to a UTF-16BE writer and bosClob stays null. Subclasses must write
			// to whichever one is non-null.
			if(exportParam.isGzipPack() || (encryptionMode > 0 && encryptionMode != 3)) {
				bosClob = getGZipOutputStream(fosClob);
			} else {
				OutputStreamWriter osw = new OutputStreamWriter(fosClob, "UTF-16BE");
				bwClob = new BufferedWriter(osw, OUT_BUFFER_SIZE);
			}
		}
		if(hasNClob) {
			FileOutputStream fosNClob = new FileOutputStream(new StringBuffer().append(prefixFileName.toString()).append(".NCLOB").toString());
			// Same choice as for CLOB: either m_bosNClob or m_bwNClob is set, never both.
			if(exportParam.isGzipPack() || (encryptionMode > 0 && encryptionMode != 3)) {
				m_bosNClob = getGZipOutputStream(fosNClob);
			} else {
				OutputStreamWriter osw = new OutputStreamWriter(fosNClob, "UTF-16BE");
				m_bwNClob = new BufferedWriter(osw, OUT_BUFFER_SIZE);
			}
		}
		if(hasLong) {
			FileOutputStream fosLong = new FileOutputStream(new StringBuffer().append(prefixFileName.toString()).append(".LONG").toString());
			if(exportParam.isGzipPack()) {
				bosLong = getGZipOutputStream(fosLong);
			} else {
				// Uses the default buffer size, unlike the other streams.
				bosLong = new BufferedOutputStream(fosLong);
			}
		}

		if(hasLongraw) {
			FileOutputStream fosLongraw = new FileOutputStream(new StringBuffer().append(prefixFileName.toString()).append(".LONGRAW").toString());
			if(exportParam.isGzipPack()) {
				bosLongraw = getGZipOutputStream(fosLongraw);
			} else {
				bosLongraw = new BufferedOutputStream(fosLongraw, OUT_BUFFER_SIZE);
			}
		}

		// Reset so the split check measures only the files just opened.
		exportedSize = 0;
	}

	/**
	 * Pack errors are logged and swallowed, so they neither stop run nor set failure.
	 */
	protected void compressExportRows() throws Exception {
		try{
			exportPack.pack(exportParam.getDirName(), compressObj);
			exportFile.setCompressObject(compressObj);
		} catch (Exception e) {
			MLogger.ERROR(e);
		}
	}

	/**
	 * Prints one summary line padded to 80 columns. Example: a 13-character prefix and
	 * 20-character suffix get 47 spaces between them.
	 */
	protected void printExportMsg() {
		if(null == currPartition) {
			long rowCount = table.getRowCount();	
			String suffix;
			if(rowCount > 0) {
				suffix = new StringBuffer().append(rowCount).append(Messages.get("AbstractExportRows.1")).toString();
			} else {
				suffix = Messages.get("AbstractExportRows.2");
			}

			String prefix = new StringBuffer().append("      ").append("[").append(t).append("]").append(" ").
					append(table.getParamSchema()).append(".").append(table.getParamName()).toString();

			int len = 80-prefix.length()-suffix.length();
			if(len > 0) {
				String space = Util.makeSpaceStr(' ', len);
				exportFile.trace(new StringBuffer().append(prefix).append(space).append(suffix).toString(), true);
			} else {
				// When the line would exceed 80, the prefix is cut to 80 minus the suffix and this
				// 5-character marker, e.g. 55 characters for a 20-character suffix.
				String space = "...\" ";
		
				int ofsTo = 80-suffix.length()-space.length();
				exportFile.trace(new StringBuffer().append(prefix.substring(0, ofsTo)).append(space).append(suffix).toString(), true);
			}
		} else {
			// Partition exporters share one Table, so the exported-partition counter is updated
			// under its lock and only the thread that finishes the last partition remaps the table
			// and prints its summary.
			synchronized(table) {
				int exportedCnt = table.getExportedPartitionCnt();
				table.setExportedPartitionCnt(exportedCnt + 1);
				// Only the worker that brings the exported count up to the partition count renames
				// the table and partitions and prints the line.
				if(table.getExportedPartitionCnt() == table.getPartitionCnt()) {
					if(exportParam.getRemapTable().size() > 0) {
						table.setName(applyRemapTable(table.getName()));
						if(exportParam.getRemapTablePartition().size() > 0) {
							Partition[] partitions = table.getPartitions();
							for(int i=0; i < partitions.length; i++) {
								partitions[i].setPatitionName(applyRemapTablePartition(partitions[i].getPatitionName()));
							}
						}
					}
					long rowCount = table.getRowCount();	
					String suffix;
					if(rowCount > 0) {
						suffix = new StringBuffer().append(rowCount).append(Messages.get("AbstractExportRows.1")).toString();
					} else {
						suffix = Messages.get("AbstractExportRows.2");
					}

					String prefix = new StringBuffer().append("      ").append("[").append(t).append("]").append(" ").
							append(table.getParamSchema()).append(".").append(table.getParamName()).toString();

					int len = 80-prefix.length()-suffix.length();
					if(len > 0) {
						String space = Util.makeSpaceStr(' ', len);
						exportFile.trace(new StringBuffer().append(prefix).append(space).append(suffix).toString(), true);
					} else {
						String space = "...\" ";
				
						int ofsTo = 80-suffix.length()-space.length();
						exportFile.trace(new StringBuffer().append(prefix.substring(0, ofsTo)).append(space).append(suffix).toString(), true);
					}
				}
			}
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	protected byte[] convertToBytes(char[] chars) {
		StringBuffer sb = new StringBuffer();
		sb.append(chars);
		return sb.toString().getBytes();
	}
	
	private void generateSqlQuery() {
		strQuery = table.getOrderedSelectAllQueryUsingHint(exportParam.getParallelDegree(), exportParam.isGeometryAsBytes());
	}
	
	/**
	 * Sums 8 bytes for each LOB or LONG column and 4 plus the declared length for others. Example:
	 * a column of length 22 and two LOB columns give 26+8+8=42. The local array hides the columns
	 * field.
	 */
	public int getMaxRowSize(){
		int exportRowSize = 0;
		Column[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			int columnType = column.getType();
			// lob and long columns take a fixed 8 bytes in the row file
			if (columnType == 13 ||
					columnType == 20 ||
					columnType == 22 ||
					columnType == 10 ||
					columnType == 12 ||
					columnType == 21 ||
					columnType == 11) {
				exportRowSize += 8;
			} else {
				exportRowSize += (4+columns[i].getLength());
			}
		}
		return exportRowSize;
	}

	/**
	 * Closing a gzip stream writes its trailer, which is required before a split opens new files
	 * or the directory is packed.
	 */
	protected void closeOutputStreams() throws IOException {
		if(bosTable != null) {
			bosTable.close();
		}
		if(bosBlob != null) {
			bosBlob.close();
		}
		if(bosLong != null) {
			bosLong.close();
		}
		if(bosLongraw != null) {
			bosLongraw.close();
		}
		if(bosClob != null) {
			bosClob.close();
		}
		if(m_bosNClob != null) {
			m_bosNClob.close();
		}
		if(bwClob != null) {
			bwClob.close();
		}
		if(m_bwNClob != null) {
			m_bwNClob.close();
		}
	}

	/**
	 * A null locator, or one of length 0 or 1, counts as not temporary.
	 */
	protected boolean isTemporaryLob(MInternalLob lob) {
		byte[] locator = lob.getLocator();

		if(locator !=null && locator.length > 1) {
			if((locator[4] & LOBLOC_TEMPORARY) == LOBLOC_TEMPORARY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the name up with quotes removed; a match comes back wrapped in double quotes,
	 * otherwise the input returns unchanged. Example: "EMP" with rule EMP to STAFF gives "STAFF".
	 */
	protected String applyRemapTable(String table) {
		Map ruleMap = exportParam.getRemapTable();
		if(ruleMap.size() <= 0) return table;

		String value = (String)ruleMap.get(table.replaceAll("\"", ""));
		if(value != null) {
			return new StringBuffer().append("\"").append(value).append("\"").toString();
		}

		return table;
	}

	/**
	 * Same lookup and quoting as applyRemapTable, using the partition rules.
	 */
	protected String applyRemapTablePartition(String partition) {
		Map ruleMap = exportParam.getRemapTablePartition();
		if(ruleMap.size() <= 0) return partition;

		String value = (String)ruleMap.get(partition.replaceAll("\"", ""));
		if(value != null) {
			return new StringBuffer().append("\"").append(value).append("\"").toString();
		}

		return partition;		
	}
}
