package com.m.expimp.exporter.v6;

import com.m.expimp.common.Constant;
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
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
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
			String colEncType = columns[j].getEncryptionType();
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
		// A zero-length LOB writes nothing to bosTable at all, unlike null, which writes a null
		// marker.
		long length = blob.length();
		if (length == 0) {
			return;
		}
		int count;
		int encLength = 0;
		InputStream is = blob.getBinaryStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		// The buffer is sized to the whole BLOB, so one read usually takes all of it. The cast to
		// int limits this path to lengths that fit in an int.
		byte[] bytes = new byte[(int) length];
		while ((count = bis.read(bytes)) != -1) {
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
		long length = clob.length();
		if (length == 0) {
			return;
		}
		int count;
		int encLength = 0;
		// Half of STREAM_BUF_SIZE in chars, since one char can take two bytes.
		char[] charBuffer = new char[Constant.STREAM_BUF_SIZE / 2];
		BufferedReader reader = new BufferedReader(clob.getCharacterStream());
		// The whole charBuffer is converted on each pass, not just the first count chars.
		while ((count = reader.read(charBuffer)) != -1) {
			byte[] encrypted = null;
			if (isEncryptedCol) {
				encrypted = convertToEncryptedBytes(charBuffer);
				bosClob.write(encrypted, 0, encrypted.length);
			} else {
				encrypted = convertToBytes(charBuffer);
				bosClob.write(convertToBytes(charBuffer), 0, count);
			}
			// encLength adds the converted length even on the plain branch, where only count bytes
			// are written.
			encLength += encrypted.length;
		}
		Utils.writeLongLength(bosTable, encLength, lengthBytes);
		reader.close();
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
		long length = clob.length();
		if (length == 0) {
			return;
		}
		int count;
		int encLength = 0;
		char[] charBuffer = new char[Constant.STREAM_BUF_SIZE / 2];
		BufferedReader reader = new BufferedReader(clob.getCharacterStream());
		while ((count = reader.read(charBuffer)) != -1) {
			byte[] encrypted = null;
			if (isEncryptedCol) {
				encrypted = convertToEncryptedBytes(charBuffer);
				m_bosNClob.write(encrypted, 0, encrypted.length);
			} else {
				encrypted = convertToBytes(charBuffer);
				m_bosNClob.write(convertToBytes(charBuffer), 0, count);
			}
			encLength += encrypted.length;
		}
		// The length is written to bosTable after the NCLOB data has gone to m_bosNClob.
		Utils.writeLongLength(bosTable, encLength, lengthBytes);
		reader.close();
	}

	/**
	 * LONG 칼럼을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedLong(int j, boolean isEncryptedCol) throws SQLException, IOException {
		long length = 0;
		int count;

		InputStream is = ((MInternalResultSet) rs).getLongByteStream(j);
		if (is == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		BufferedReader reader = new BufferedReader(rs.getCharacterStream(j));
		char[] charBuffer = new char[Constant.STREAM_BUF_SIZE / 2];

		while ((count = reader.read(charBuffer)) != -1) {
			// Each chunk of chars is encoded as UTF-16BE before it is optionally encrypted.
			// array() returns the encoder's whole backing array.
			byte[] bytes = utf16BECharset.encode(CharBuffer.wrap(charBuffer, 0, count)).array();
			if (isEncryptedCol) {
				bytes = encryption.encrypt(bytes);
			}
			int len = bytes.length;
			bosLong.write(bytes, 0, len);
			length += len;
		}

		reader.close();
		// The length is written as a long here, while LONG RAW writes it with writeLength and an
		// int total.
		Utils.writeLongLength(bosTable, length, lengthBytes);
	}

	/**
	 * LONG RAW 칼럼을 export한다.
	 *
	 * @param j 1 based index. outer메소드에서 1개 증가한다.
	 * @throws SQLException
	 * @throws IOException
	 */
	protected void exportEncryptedLongraw(int j, boolean isEncryptedCol) throws SQLException, IOException {
		int length = 0;
		int count;

		InputStream is = ((MInternalResultSet) rs).getLongByteStream(j);
		if (is == null) {
			Utils.writeNullValue(bosTable);
			return;
		}
		BufferedInputStream bis = new BufferedInputStream(is);
		// The buffer is reused and sent whole on each pass, even when count is below 16.
		byte[] bytes = new byte[16]; // 16바이트 블록 단위로 읽는다
		while ((count = bis.read(bytes)) != -1) {
			if (isEncryptedCol) {
				bytes = encryption.encrypt(bytes);
			}
			int len = bytes.length;
			bosLongraw.write(bytes, 0, len);
			length += len;
		}
		Utils.writeLength(bosTable, length, lengthBytes);
		bis.close();
	}

	/**
	 * The chars are trimmed and encoded with the platform default charset before encryption.
	 */
	protected byte[] convertToEncryptedBytes(char[] chars) {
		StringBuffer sb = new StringBuffer();
		sb.append(chars);
		return encryption.encrypt(sb.toString().trim().getBytes());
	}
} // ExportRows6
