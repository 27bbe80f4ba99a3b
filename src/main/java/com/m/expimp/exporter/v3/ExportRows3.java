package com.m.expimp.exporter.v3;

import com.m.expimp.common.Constant;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractExportRows;
import com.m.internal.jdbc.MInternalLob;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Table에 대한 Row 정보를 File에 write한다.
 */
public class ExportRows3 extends AbstractExportRows {

   /**
    * 생성자.
    */
   public ExportRows3(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile,
   		FileManager exportFile, ParamManager exportParam) {
      super(tableConn, table, threadActive,t, logFile, exportFile, exportParam);
   }
   
   /**
    * 생성자.
    */
   public ExportRows3(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile,
   		FileManager exportFile, ParamManager exportParam, Partition table_part) {
      super(tableConn, table, threadActive,t, logFile, exportFile, exportParam, table_part);
   }
   
   /**
    * Encoder used by exportLong to write LONG text as UTF-16BE, two bytes per char.
    */
   protected Charset utf16BECharset = Charset.forName("UTF-16BE");
   
    /**
     * blob field를 export한다.
     * @param j column index
     * @throws SQLException SQL관련 예외
     * @throws IOException blob 데이타를 담기 위한 file IO관련 예외
     */
    protected void exportBlob(int j) throws SQLException, IOException {
    	Blob blob = rs.getBlob(j);
		
		if (blob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}

		long length = blob.length();
		
		Utils.writeLongLength(bosTable, length, lengthBytes);
		if (length == 0)
			return;
		
		InputStream is = blob.getBinaryStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		byte[] bytes = new byte[Constant.STREAM_BUF_SIZE];
		
		int count;
		while ((count = bis.read(bytes)) != -1) {
			bosBlob.write(bytes, 0, count);			
		}

		// Only temporary LOBs are freed; the stream is closed after the free.
		if (isTemporaryLob((MInternalLob)blob))
			((MInternalLob)blob).free();
		bis.close();
	}

    /**
     * clob field를 export한다.
     * @param j column index
     * @throws SQLException SQL관련 예외
     * @throws IOException clob 데이타를 담기 위한 file IO관련 예외
     */
	protected void exportClob(int j) throws SQLException, IOException {
		Clob clob = rs.getClob(j);
		
		if (clob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}

		long length = clob.length();
		
		Utils.writeLongLength(bosTable, length, lengthBytes);
		if (length == 0)
			return;
		
	   // Half the stream buffer size in chars, so a full buffer in two-byte chars fills one stream
	   // buffer.
	   char[] charBuffer = new char[Constant.STREAM_BUF_SIZE / 2];
		BufferedReader reader = new BufferedReader(clob.getCharacterStream());
		
	   int count;
		
		while ((count = reader.read(charBuffer)) != -1) {
			// Gzip packing writes the chars as UTF-16BE bytes, otherwise they go through the writer.
			if (exportParam.isGzipPack()) {
				bosClob.write(new String(charBuffer, 0, count).getBytes(utf16BECharset));
			} else {
				bwClob.write(charBuffer, 0, count);
			}
		}
		reader.close();
	}

	/**
	 * Same layout as exportClob but writes to the NCLOB streams.
	 */
	protected void exportNClob(int j) throws SQLException, IOException {
		Clob clob = rs.getClob(j);
		
		if (clob == null) {
			Utils.writeNullValue(bosTable);
			return;
		}

		long length = clob.length();
		
		Utils.writeLongLength(bosTable, length, lengthBytes);
		if (length == 0)
			return;
		
	    char[] charBuffer = new char[Constant.STREAM_BUF_SIZE / 2];
		BufferedReader reader = new BufferedReader(clob.getCharacterStream());
		
	    int count;
		
		while ((count = reader.read(charBuffer)) != -1) {
			if (exportParam.isGzipPack()) {
				m_bosNClob.write(new String(charBuffer, 0, count).getBytes(utf16BECharset));
			} else {
				m_bwNClob.write(charBuffer, 0, count);
			}
		}
		reader.close();
	}
	
	/**
	 * Unlike the LOB exports, the length is known only after streaming, so it is written after the
	 * data; it counts chars, while the long stream gets 2 bytes per char, e.g. 3 chars give 6
	 * bytes and length 3.
	 */
	protected void exportLong(int j) throws SQLException, IOException {
		
      InputStream is = ((MInternalResultSet) rs).getLongByteStream(j);
      
		if (is == null) {
			Utils.writeNullValue(bosTable);
			return;
		}

		long length = 0;
		
		// The byte stream is used only as a null test; the data itself is read as characters.
		BufferedReader reader = new BufferedReader(rs.getCharacterStream(j));
		char[] charbuf = new char[Constant.STREAM_BUF_SIZE / 2];

		int count;
		while ((count = reader.read(charbuf)) != -1) { // stream
			// array() returns the whole backing array, which can be longer than the encoded bytes,
			// so only the bytes up to the limit are written.
			ByteBuffer bytes = utf16BECharset.encode(CharBuffer.wrap(charbuf, 0, count));
			bosLong.write(bytes.array(), 0, bytes.limit());
			length += count;
		}
		reader.close();
		
		Utils.writeLongLength(bosTable, length, lengthBytes);
	}

	/**
    * Longraw field를 export한다.
    * @param j column index
    * @throws SQLException SQL관련 예외
    * @throws IOException longraw, longvarraw 데이타를 담기 위한 file IO관련 예외
    */
   protected void exportLongraw(int j) throws SQLException, IOException {
      // An int length, written with writeLength rather than writeLongLength, after the data is
      // copied.
      int length = 0;

      InputStream is = ((MInternalResultSet)rs).getLongByteStream(j);

      if (is == null) {
         Utils.writeNullValue(bosTable);
         return;
      }

      BufferedInputStream bis = new BufferedInputStream(is);

      byte[] bytes = new byte[Constant.STREAM_BUF_SIZE];

      int count;
      while ((count = bis.read(bytes)) != -1) {
         bosLongraw.write(bytes, 0, count);
         length += count;
      }

      Utils.writeLength(bosTable, length, lengthBytes);

      bis.close();
   }
	
	/**
     * 부모클래스의 export method 호출 중 SQL exception이 발생할 경우 logging/exception 처리하는 메써드.
     * error code가 -90409 ~ -90405 범위이면 exception 을 throw하여 exporting이 지속하지 않도록 한다.
     * @param e Exception 경우를 check하기 위한 SQLException
     * @throws SQLException exception 발생 시 throw하기 위한 SQLException
     */
    protected void controlException(SQLException e) throws SQLException {
    	
   		// Codes -90409 to -90405 stop the export; any other error is only traced and the export
   		// goes on.
   		if((e.getErrorCode() >= -90409) && (e.getErrorCode() <= -90405))
    		throw e;
    	
    	exportFile.trace(Messages.getString("ExportRows3.0") + table.getSchemaName() + "." + table.getName() + ")\n" + Messages.getString("ExportRows3.1")
    			+ e.getErrorCode() + ": " + e.getMessage(), true); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
