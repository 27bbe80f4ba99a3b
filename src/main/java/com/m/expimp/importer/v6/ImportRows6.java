/*
 * Imports the rows of one table from a version 6 export file and binds each column value into the
 * inherited prepared INSERT. The constructor creates one Decryption from the inherited key when
 * the export is encrypted. Without one, loopWhileColumn hands the row to the superclass. When
 * encryptionMode is 4, iniImportRows builds a per-column array, and loopWhileColumn copies its
 * entry into the decryption field before each column, so every importDecrypted helper decrypts
 * through whatever that field holds. Each helper reads a length, then the bytes; it decrypts them,
 * binds the result and adds to bindedSize.
 */
package com.m.expimp.importer.v6;

import com.m.expimp.common.Constant;
import com.m.expimp.common.Decryption;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v5sp1.ImportRows5SP1;
import com.m.internal.jdbc.MInternalBlob;
import com.m.internal.jdbc.MInternalClob;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.MInternalNClob;
import com.m.msl.logger.MLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;

/**
 * Row importer for exports written in major version 6. When the export is encrypted, every column
 * value (under ENCRYPTED_COLUMNS_ONLY, every value of an encrypted column) is decrypted before it
 * is bound; otherwise the inherited column loop handles the row.
 */
public class ImportRows6 extends ImportRows5SP1 {
	/**
	 * Shared by all importDecrypted helpers. It is null when the export is not encrypted, which
	 * sends rows to the inherited loop. In per-column mode loopWhileColumn reassigns it for each
	 * column.
	 */
	protected Decryption decryption;

	/**
	 * ENCRYPTED_COLUMNS_ONLY: per column, the decryption it is read with; a pass-through one for
	 * the columns the writer left plain. Null in the other modes.
	 */
	protected Decryption[] columnDecryption;

	/**
	 * Decodes LONG values and short CLOB values after decryption; its two bytes per char are why
	 * the CLOB threshold doubles MIN_CHAR_CNT.
	 */
	protected Charset utf16BECharset = Charset.forName("UTF-16BE");

	public ImportRows6(FileManager importFile, ParamManager importParam, int t, Connection conn, boolean[] threadActive, boolean charConv, int[] colDataTypes, long tableRowCount, String impUserName,
			String schemaName, String tableName, String expCharSet, String expNCharSet, String impCharSet, String insertDml, int tableRowSize, boolean isGzipPack, ActiveTableInfo activeTable, int expMajorVersion, int expMinorVersion) {
		super(importFile, importParam, t, conn, threadActive, charConv, colDataTypes, tableRowCount, impUserName, schemaName, tableName, expCharSet, expNCharSet, impCharSet, insertDml,
				tableRowSize, isGzipPack, activeTable, expMajorVersion, expMinorVersion);

		this.activeTable = activeTable;
		// Each instance built for the same ActiveTableInfo adds one to its parallel count.
		this.activeTable.parallelCnt++;

		if (isEncrypted) {
			decryption = new Decryption(encryptionKey);
		}
	}

	/**
	 * ENCRYPTED_COLUMNS_ONLY: the writer encrypted only the columns its table declares encrypted.
	 * The table's DDL, run just before, declared them on this server too; the INSERT lists the
	 * columns in file order.
	 */
	protected void iniImportRows() throws SQLException, IOException {
		super.iniImportRows();
		if (decryption != null && encryptionMode == 4) {
			// A pass-through instance whose decryptByte returns its input unchanged, so plain
			// columns go through the same helpers and are not decoded.
			Decryption plain = new Decryption(encryptionKey) {
				public byte[] decryptByte(byte[] data) {
					return data;
				}
			};
			columnDecryption = new Decryption[colCnt];
			Arrays.fill(columnDecryption, plain);
			// Column names are the text between the first '(' and the first ')' of insertDml,
			// split on ", ". For INSERT INTO T ("A", "B") VALUES (?, ?) this gives ["A", "B"] with
			// their quotes, and index i is the file's column position.
			List names = Arrays.asList(insertDml.substring(insertDml.indexOf('(') + 1, insertDml.indexOf(')')).split(", "));
			PreparedStatement ps = conn.prepareStatement("SELECT COLUMN_NAME FROM ALL_ENCRYPTED_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?");
			// The owner and table are bound without their double quotes, and each returned column
			// name is re-quoted below to match the entries of names.
			ps.setString(1, impUserName.replace("\"", ""));
			ps.setString(2, tableName.replace("\"", ""));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// A returned column that is absent from the INSERT list gives -1 and is skipped; a
				// match switches that position from the pass-through to the real decryption.
				int i = names.indexOf("\"" + rs.getString(1) + "\"");
				if (i >= 0) {
					columnDecryption[i] = decryption;
				}
			}
			ps.close();
		}
	}

	protected void loopWhileColumn() throws IOException, SQLException, BadPaddingException {
		if (decryption == null) {
			super.loopWhileColumn();
			return;
		}
		int nColIdx = 0;
		SQLException bindError = null;
		for (; nColIdx < colCnt; nColIdx++) {
			final int nColType = colDataTypes[nColIdx];
			// Reassigning the shared field lets every helper decrypt with this column's instance
			// without a parameter. When columnDecryption is null, the one key-based instance stays
			// in place for all columns.
			if (columnDecryption != null) {
				decryption = columnDecryption[nColIdx];
			}

			try {
				// 일부 타입 코드는 바인드용 코드로 바꿔서 넘긴다.
				switch (nColType) {
				case 18:
				case 19:
					importDecryptedNchar(nColIdx, nColType);
					break;
				case 2:
				case 3:
					importDecryptedChar(nColIdx, nColType);
					break;
				case 11:
					importDecryptedLongraw(nColIdx);
					break;
				case 10:
					importDecryptedLong(nColIdx);
					break;
				case 87:
					importDecryptedOthers(nColIdx, 23);
				    break;
				case 88:
					importDecryptedOthers(nColIdx, 24);
				    break;
				case 23:
					importDecryptedOthers(nColIdx, 21);
				    break;
				case 24:
					importDecryptedOthers(nColIdx, 22);
				    break;
				case 12:
				case 21:
					importDecryptedBlob(nColIdx);
					break;
				case 13:
				case 22:
					importDecryptedClob(nColIdx);
					break;
				case 20:
					importDecryptedNClob(nColIdx);
					break;
				default:
					importDecryptedOthers(nColIdx, nColType);
					break;
				}
			} catch (final IOException ioe) { // End of File도 포함된다.
				// Only an IOException after the first column is logged as fatal, with its 1-based
				// position. One at the first column is rethrown without logging, so running out of
				// data between rows is not reported.
				if (nColIdx != 0) {
					MLogger.FATAL("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), ioe);
				}
				throw ioe;
			} catch (final SQLException se) {
				MLogger.ERROR("Table: " + tableName + ", Column Position(1 Based)=" + (nColIdx + 1), se);
				// The row's other columns are still read, so the next row starts at its first column;
				// the first bind error is thrown once the row is read.
				if (bindError == null) {
					bindError = se;
				}
			} catch (final BadPaddingException bpe) {
				// A value that does not decrypt means a wrong ENCRYPTION_PASSWORD; under
				// ENCRYPTED_COLUMNS_ONLY only the rows show it.
				FileManager.printMessage(importFile, com.m.expimp.importer.Messages.getString("ImportMain.67"));
				// Flags the run as failed with exit code 1, then rethrows, which ends this row
				// without reading its remaining columns.
				importMain.setHasError(true);
				importMain.setExitCode(1);
				throw bpe;
			}
		}
		if (bindError != null) {
			throw bindError;
		}
		// Reached only when every column bound; the row's base size is added once, on top of the
		// per-column amounts the helpers added.
		bindedSize += tableRowSize;
	}

	// for m_encrypted
	protected void importDecryptedChar(int colIdx, int colType) throws IOException, SQLException, BadPaddingException {
		// Without character conversion the decrypted bytes are bound unchanged with colType, as
		// for any other type.
		if (!charConv) {
			importDecryptedOthers(colIdx, colType);
			return;
		}
		final int byteLen = readFile.readLength();
		// A zero length marks NULL: nothing is read, and null is bound with the column's type
		// code.
		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}

		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		byte[] rawData = decryption.decryptByte(bindData.array());

		// The inherited charsetConverter decodes the decrypted bytes before they are bound as a
		// String. bindedSize grows by the ciphertext length, and only for type code 3.
		String convertedString = charsetConverter.bytesToString(rawData, 0, rawData.length, false);
		pstmt.setString(colIdx + 1, convertedString);
		if (colType == 3) {
			bindedSize += byteLen;
		}
	}

	protected void importDecryptedClob(int colIdx) throws IOException, SQLException, BadPaddingException {
		final long byteLen = readFile.readLongLength();

		// -1 binds SQL NULL and 0 an empty CLOB, with nothing read from the file.
		if (byteLen <= 0) { // DB NULL (-1) or empty (0)
			pstmt.setClob(colIdx + 1, byteLen == 0 ? MInternalClob.createEmptyClob() : null);
			return;
		}

		// byteLen counts bytes while MIN_CHAR_CNT counts chars, hence the doubling. Shorter values
		// are bound as a String and counted by byte length; longer ones are streamed into a CLOB
		// and count a fixed 80.
		if (byteLen < Constant.MIN_CHAR_CNT * 2) { // STRING_LEN < MIN_CHAR_CNT
			processDecryptedClobString(colIdx, byteLen);
			bindedSize += byteLen;
		} else { // STRING_LEN >= MIN_CHAR_CNT
			processDecryptedClobStream(colIdx, byteLen);
			bindedSize += 80;
		}
	}
	protected void processDecryptedClobString(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_CLOB, byteArr);
        byte[] rawData = decryption.decryptByte(byteArr.array());
		pstmt.setString(colIdx + 1, new String(rawData, utf16BECharset));
	}

	// STREAM_BUF_SIZE 단위로 읽어서 복호화한다.
	protected void processDecryptedClobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalClob clob = ((MInternalConnection) conn).createMInternalClob();
		Writer wr = clob.setCharacterStream(1);
		BufferedWriter bwr = new BufferedWriter(wr);

		// byteLen splits into loopCount full STREAM_BUF_SIZE chunks plus this remainder. For
		// example, a byteLen of 2.5 times STREAM_BUF_SIZE gives loopCount 2 and a half-buffer
		// remainder read on the final pass. Each chunk is decrypted on its own, so each chunk's
		// ciphertext must start on a STREAM_BUF_SIZE boundary in the file.
		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));

		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) {
				// The reused buffer is cleared so the read fills it again from position zero.
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_CLOB, streamBufferSizedbyteBuffer);
				byte[] rawData = decryption.decrypt(streamBufferSizedbyteBuffer.array()).getBytes();
				bwr.write(new String(rawData));
			} else { // 마지막 부분
				readFile.read(ReadFile.F_CLOB, lastBytes);
				byte[] rawData = decryption.decrypt(lastBytes.array()).getBytes();
				bwr.write(new String(rawData));
			}
		}

		// Closing flushes the BufferedWriter into the CLOB before it is bound.
		bwr.close();

		clobList.add(clob); // 이 클로브는 파일에서 읽은 하나의 로우내의 f값들 중 하나만 clob
		pstmt.setClob(colIdx + 1, clob);
	}

	protected void importDecryptedNClob(int colIdx) throws IOException, SQLException, BadPaddingException {
		final long byteLen = readFile.readLongLength();

		if (byteLen <= 0) { // DB NULL (-1) or empty (0)
			pstmt.setClob(colIdx + 1, byteLen == 0 ? MInternalClob.createEmptyClob() : null);
			return;
		}

		// Same split as for CLOB: short values are bound as an NString, longer ones streamed into
		// an NClob.
		if (byteLen < Constant.MIN_CHAR_CNT * 2) {
			processDecryptedNClobString(colIdx, byteLen);
			bindedSize += byteLen;
		} else { // MInternalNClob
			processDecryptedNClobStream(colIdx, byteLen);
			bindedSize += 80;
		}
	}
	
	protected void processDecryptedNClobString(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_NCLOB, byteArr);
        // decrypt returns a String here, which is re-encoded and decoded with the platform default
        // charset before binding.
        byte[] rawData = decryption.decrypt(byteArr.array()).getBytes();
		pstmt.setNString(colIdx + 1, new String(rawData));
	}

	// STREAM_BUF_SIZE 단위로 읽어서 복호화한다.
	protected void processDecryptedNClobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalNClob nclob = ((MInternalConnection) conn).createMInternalNClob();
		Writer wr = nclob.setCharacterStream(1);
		BufferedWriter bwr = new BufferedWriter(wr);

		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));

		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) {
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_NCLOB, streamBufferSizedbyteBuffer);
				byte[] rawData = decryption.decrypt(streamBufferSizedbyteBuffer.array()).getBytes();
				bwr.write(new String(rawData));
			} else {
				readFile.read(ReadFile.F_NCLOB, lastBytes);
				byte[] rawData = decryption.decrypt(lastBytes.array()).getBytes();
				bwr.write(new String(rawData));
			}
		}

		bwr.close();

		clobList.add(nclob); // 이 클로브는 파일에서 읽은 하나의 로우내의 f값들 중 하나만 clob
		pstmt.setNClob(colIdx + 1, nclob);
	}

	protected void importDecryptedBlob(int colIdx) throws IOException, SQLException, BadPaddingException{
		final long byteLen = readFile.readLongLength();

		// -1 binds SQL NULL and 0 an empty BLOB. Values under MIN_STREAM_SIZE bytes are bound as a
		// byte array; larger ones are streamed.
		if (byteLen == -1L) {
			pstmt.setBlob(colIdx + 1, (MInternalBlob) null); // DB NULL
			return;
		}
		if (byteLen == 0) {
			pstmt.setBlob(colIdx + 1, MInternalBlob.createEmptyBlob());
			return;
		}

		if (byteLen < Constant.MIN_STREAM_SIZE) { // STRING_LEN < MIN_STREAM_SIZE
			processDecryptedBlobBytes(colIdx, byteLen);
			bindedSize += byteLen;
		} else {
			processDecryptedBlobStream(colIdx, byteLen);
			bindedSize += 80;
		}
	}
	
	protected void processDecryptedBlobBytes(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		ByteBuffer byteArr = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_BLOB, byteArr);
		byte[] rawData = decryption.decryptByte(byteArr.array());
		pstmt.setBytes(colIdx + 1, rawData);
	}

	protected void processDecryptedBlobStream(int colIdx, long byteLen) throws SQLException, IOException, BadPaddingException {
		MInternalBlob blob = ((MInternalConnection) conn).createMInternalBlob();
		OutputStream os = blob.setBinaryStream(1);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		ByteBuffer lastBytes = ByteBuffer.allocate((int) (byteLen % Constant.STREAM_BUF_SIZE));

		int loopCount = (int) (byteLen / Constant.STREAM_BUF_SIZE);
		for (int i = 0; i <= loopCount; i++) {
			if (i < loopCount) { // 본체 부분
				streamBufferSizedbyteBuffer.clear();
				readFile.read(ReadFile.F_BLOB, streamBufferSizedbyteBuffer);

				byte[] rawData;
				if (decryption != null) {
					rawData = decryption.decryptByte(streamBufferSizedbyteBuffer.array());
				} else {
					rawData = streamBufferSizedbyteBuffer.array();
				}

				bos.write(rawData);
			} else { // 마지막 부분
				readFile.read(ReadFile.F_BLOB, lastBytes);
				byte[] rawData;
				if (decryption != null) {
					rawData = decryption.decryptByte(lastBytes.array());
				} else {
					rawData = lastBytes.array();
				}

				bos.write(rawData);
			}
		}
		bos.close();

		blobList.add(blob); // 이 Blob 객체는 파일에서 읽은 하나의 로우내의 f값들 중 하나만 blob
		pstmt.setBlob(colIdx + 1, blob);
	}

	protected void importDecryptedNchar(int colIdx, int colType) throws IOException, SQLException, BadPaddingException{
		final int byteLen = readFile.readLength();
		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}

		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		byte[] rawData = decryption.decryptByte(bindData.array());

		// Decoded with the export's national character set name. An unknown name makes the String
		// constructor throw UnsupportedEncodingException, an IOException, which the row loop
		// treats like a read failure.
		String tempStr = new String(rawData, expNCharSet);

		pstmt.setNString(colIdx + 1, tempStr);

		if (colType == 3) {
			bindedSize += tempStr.getBytes().length;
		}
	}

	protected void importDecryptedOthers(int colIdx, int colType) throws IOException, SQLException, BadPaddingException {
		final int byteLen = readFile.readLength();
		if (byteLen == 0) {
			pstmt.setBytes(colIdx + 1, colType, null);
			return;
		}

		ByteBuffer bindData = ByteBuffer.allocate(byteLen);
		readFile.read(ReadFile.F_TABLE, bindData);
		byte[] rawData = decryption.decryptByte(bindData.array());
		// Decrypted bytes are bound with the type code, which the caller may have remapped;
		// bindedSize grows by the ciphertext length only for code 3.
		pstmt.setBytes(colIdx + 1, colType, rawData);

		if (colType == 3) {
			bindedSize += byteLen;
		}
	}

	protected void importDecryptedLongraw(int colIdx) throws IOException, SQLException, BadPaddingException {
		final long byteLen = readFile.readLongLength();

		// Both 0 and -1 bind NULL, whereas the BLOB path binds an empty value for 0.
		if (byteLen == 0 || byteLen == -1) {
			pstmt.setBytes(colIdx + 1, null);
			return;
		}

		// The file holds ciphertext, so even a large value is read and decrypted whole.
		ByteBuffer bindData = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_LONGRAW, bindData);
		byte[] rawData = decryption.decryptByte(bindData.array());

		pstmt.setBytes(colIdx + 1, rawData);
	}

	protected void importDecryptedLong(int colIdx) throws IOException, SQLException, BadPaddingException {
		final long byteLen = readFile.readLongLength();

		// Any length of zero or below binds NULL with type code 3.
		if (byteLen <= 0) { // NULLED
			pstmt.setBytes(colIdx + 1, 3, null);
			return;
		}

		// The file holds ciphertext, so even a large value is read and decrypted whole, then
		// decoded as UTF-16BE.
		ByteBuffer bindData = ByteBuffer.allocate((int) byteLen);
		readFile.read(ReadFile.F_LONG, bindData);
		byte[] rawData = decryption.decryptByte(bindData.array());

		// Charset.decode replaces malformed input, so an odd trailing byte becomes a replacement
		// character instead of raising an error.
		CharBuffer charData = utf16BECharset.decode(ByteBuffer.wrap(rawData));
		pstmt.setString(colIdx + 1, charData.toString());
	}

}
