package com.m.expimp.exporter.v6;

import com.m.expimp.common.Encryption;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.v5sp1.ExportRows5SP1;
import com.m.internal.jdbc.MInternalLob;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 대용량데이터의 암복호화REsult setKey값에 다른 결과
 * 
 */
public class ExportRows6 extends ExportRows5SP1 {

	protected Encryption encryption;

	/**
	 * Builds the cipher only when the parent marked the export as encrypted; otherwise encryption
	 * stays null, and every encrypt call below is reached only with isEncryptedCol true.
	 */
	public ExportRows6(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam);
		if (isEncrypted) {
			encryption = new Encryption(encryptionKey);
		}
	}

	public ExportRows6(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile, ParamManager exportParam,
					   Partition partition) {
		super(tableConn, table, threadActive, t, logFile, exportFile, exportParam, partition);
		if (isEncrypted) {
			encryption = new Encryption(encryptionKey);
		}
	}

	/**
	 * Modes below 1 and mode 3 fall back to the parent's plain column loop. Modes 1 and 2 encrypt
	 * every column, and mode 4 encrypts only columns whose encryption type is non-empty.
	 */
	protected void loopWhileColumn() throws IOException, SQLException {
		if (encryptionMode < 1 || encryptionMode == 3) {
			super.loopWhileColumn();
			return;
		}

		int columnIndex = 1;
		boolean isEncryptedCol = false;
		if (encryptionMode < 3) {
			isEncryptedCol = true;
		}
		try {
			// columnIndex is 1-based for the result set, so the column metadata is read at
			// columnIndex - 1.
			for (columnIndex = 1; columnIndex <= columns.length; columnIndex++) {
				int colType = columns[columnIndex - 1].getType();
				if (encryptionMode == 4) {
					String colEncType = columns[columnIndex - 1].getEncryptionType();
					if (colEncType == null || colEncType.length() == 0) {
						isEncryptedCol = false;
					} else {
						isEncryptedCol = true;
					}
				}
				// Type codes pick the writer: 10 LONG, 11 LONG RAW, 12/21 BLOB, 13/22 CLOB, 20
				// NCLOB, anything else the inline path.
				switch (colType) {
					case 10:
						exportEncryptedLong(columnIndex, isEncryptedCol);
						break;
					case 11:
						exportEncryptedLongraw(columnIndex, isEncryptedCol);
						break;
					case 12:
					case 21:
						exportEncryptedBlob(columnIndex, isEncryptedCol);
						break;
					case 13:
					case 22:
						exportEncryptedClob(columnIndex, isEncryptedCol);
						break;
					case 20:
						exportEncryptedNClob(columnIndex, isEncryptedCol);
						break;
					default:
						exportEncryptedOther(columnIndex, isEncryptedCol);
						break;
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, ioe);
			throw ioe;
		} catch (SQLException se) {
			MLogger.DEBUG("Table: " + table.getName() + ", Column Position(1 Based)=" + columnIndex, se);
			throw se;
		}

	} // loopWhileColumn()

	/**
	 * 일반적인 Export
	 *
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportOther(int j) throws SQLException, IOException {
		if (encryptionMode < 1 || encryptionMode == 3) {
			super.exportOther(j);
			return;
		}
		boolean isEncryptedCol = false;
		if (encryptionMode < 3) {
			isEncryptedCol = true;
		}
		if (encryptionMode == 4) {
			String colEncType = columns[j - 1].getEncryptionType();
			if (colEncType == null || colEncType.length() == 0) {
				isEncryptedCol = false;
			} else {
				isEncryptedCol = true;
			}
		}
		exportEncryptedOther(j, isEncryptedCol);

	} // exportOther()

	/**
	 * 일반적인 Export (암호화 적용)
	 *
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedOther(int j, boolean isEncryptedCol) throws SQLException, IOException {
		// The value is read into the shared databytes buffer and then copied to an exact-length
		// array, so encryption sees only the real bytes.
		int length = ((MInternalResultSet) rs).getBytes(j, databytes);

		byte[] encrypted = new byte[length];
		for (int i = 0; i < length; i++) {
			encrypted[i] = databytes[i];
		}

		if (isEncryptedCol) {
			encrypted = encryption.encrypt(encrypted);
		}

		// Encrypted output may differ in length from the plain value, so the written length is
		// taken from the final array.
		exportedSize += Utils.writeBytes(bosTable, encrypted, encrypted.length, lengthBytes);
	}

	/**
	 * Blob을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedBlob(int j, boolean isEncryptedCol) throws SQLException, IOException {
		Blob blob = rs.getBlob(j);
		if (blob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		long length = blob.length();
		int count;
		int encLength = 0;
		InputStream is = blob.getBinaryStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		// The buffer is sized to the whole BLOB, so the first pass reads all of it and the second
		// ends the loop; Encryption cuts it into the slices the importer decrypts. The cast to
		// int limits this path to lengths that fit in an int.
		byte[] bytes = new byte[(int) length];
		while ((count = bis.readNBytes(bytes, 0, bytes.length)) > 0) {
			if (isEncryptedCol) {
				bytes = encryption.encrypt(bytes);
			}
			bosBlob.write(bytes, 0, bytes.length);
			// encLength counts the bytes actually written to bosBlob, after encryption, and it
			// becomes the length recorded in bosTable.
			encLength += bytes.length;
		}
		// Only temporary LOBs are freed here.
		if (isTemporaryLob((MInternalLob) blob)) {
			((MInternalLob) blob).free();
		}
		Utils.writeLongLength(bosTable, encLength, lengthBytes);
		bis.close();
	}

	/**
	 * clob을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedClob(int j, boolean isEncryptedCol) throws SQLException, IOException {
		Clob clob = rs.getClob(j);
		if (clob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		byte[] encrypted = convertToEncryptedBytes(clob.getCharacterStream(), isEncryptedCol);
		bosClob.write(encrypted, 0, encrypted.length);
		Utils.writeLongLength(bosTable, encrypted.length, lengthBytes);
	}

	/**
	 * nclob을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedNClob(int j, boolean isEncryptedCol) throws SQLException, IOException {
		Clob clob = rs.getClob(j);
		if (clob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		byte[] encrypted = convertToEncryptedBytes(clob.getCharacterStream(), isEncryptedCol);
		m_bosNClob.write(encrypted, 0, encrypted.length);
		// The length is written to bosTable after the NCLOB data has gone to m_bosNClob.
		Utils.writeLongLength(bosTable, encrypted.length, lengthBytes);
	}

	/**
	 * LONG 칼럼을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedLong(int j, boolean isEncryptedCol) throws SQLException, IOException {
		InputStream is = ((MInternalResultSet) rs).getLongByteStream(j);
		if (is == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		byte[] bytes = convertToEncryptedBytes(rs.getCharacterStream(j), isEncryptedCol);
		bosLong.write(bytes, 0, bytes.length);
		// The length is written as a long here, while LONG RAW writes it with writeLength and an
		// int total.
		Utils.writeLongLength(bosTable, bytes.length, lengthBytes);
	}

	/**
	 * LONG RAW 칼럼을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedLongraw(int j, boolean isEncryptedCol) throws SQLException, IOException {
		InputStream is = ((MInternalResultSet) rs).getLongByteStream(j);
		if (is == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		BufferedInputStream bis = new BufferedInputStream(is);
		// The whole value is encrypted at once, like a BLOB.
		byte[] bytes = bis.readAllBytes();
		if (isEncryptedCol) {
			bytes = encryption.encrypt(bytes);
		}
		bosLongraw.write(bytes, 0, bytes.length);
		Utils.writeLength(bosTable, bytes.length, lengthBytes);
		bis.close();
	}

	/**
	 * The whole text as UTF-16BE, encrypted at once for an encrypted column, so Encryption cuts it
	 * into the slices the importer decrypts.
	 */
	protected byte[] convertToEncryptedBytes(Reader reader, boolean isEncryptedCol) throws IOException {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		reader.close();
		return isEncryptedCol ? encryption.encrypt(text.toString()) : text.toString().getBytes("UTF-16BE");
	}
} // ExportRows6
