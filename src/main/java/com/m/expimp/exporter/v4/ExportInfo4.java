/*
 * Writes the v4 table header and picks the v4 runners on top of ExportInfo3. serializeTable lets
 * the base class write its table record first, then appends a gzip flag, a subpartition flag, a
 * partition count, and then either one file count or a name and file count for each partition. The
 * full, user and table modes each build their runner with a new ExportQuery4 and start it.
 * setExpCharSet runs the base charset step, then records the server national character set.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v3.ExportInfo3;
import com.m.expimp.importer.converter.Charset;
import com.m.internal.jdbc.MInternalConnection;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ExportInfo4 extends ExportInfo3 {
	public ExportInfo4(ExportMain exportMain) throws Exception {
		super(exportMain);

		MLogger.DEBUG("ExportInfo4");
	}

	protected void serializeTable(Table dObj) throws IOException, UnsupportedEncodingException {
		super.serializeTable(dObj);

		// Each flag takes two bytes; int2bytes writes 1 or 0 into bytes[0..1], and the same array
		// is reused for the next flag.
		byte[] bytes = new byte[2];
		//Gzip 압축 여부
		Util.int2bytes((exportParam.isGzipPack()) ? 1 : 0, bytes, 0, 2);
		bos.write(bytes);

		Util.int2bytes((dObj.isIvdSubPartition()) ? 1 : 0, bytes, 0, 2);
		bos.write(bytes);

		Partition[] parts = dObj.getPartitions();

		int partCnt = dObj.getPartitionCnt();
		// Counts are four-byte fields, so the buffer is replaced here and every later int2bytes
		// call fills all four bytes.
		bytes = new byte[4];
		Util.int2bytes(partCnt, bytes, 0, 4);
		bos.write(bytes);

		// With no partition array, the partition count is followed by a single table-level file
		// count.
		if (null == parts) {
			int fileCnt = dObj.getFileCnt();
			Util.int2bytes(fileCnt, bytes, 0, 4);
			bos.write(bytes);
		} else {
			// The loop runs to partCnt, not parts.length, so partCnt must not exceed the array
			// length. Each name is written as its UTF-16BE byte length and then the bytes; for
			// example, "P1" gives a length of 4.
			for (int i = 0; i < partCnt; i++) {
				Partition part = parts[i];

				strBytes = part.getPatitionName().getBytes("UTF-16BE");
				Util.int2bytes(strBytes.length, bytes, 0, 4);
				bos.write(bytes);
				bos.write(strBytes);

				int fileCnt = part.getFileCnt();
				Util.int2bytes(fileCnt, bytes, 0, 4);
				bos.write(bytes);
			}
		}
	}

	protected void exportModeFull() throws Exception {
		AbstractModeFull modeFull = new ModeFull4(this, exportConn, new ExportQuery4(), exportParam);
		modeFull.start();
	}

	protected void exportModeUser() throws Exception {
		AbstractModeUser modeUser = new ModeUser4(this, exportConn, new ExportQuery4());
		modeUser.start();
	}

	protected void exportModeTable() throws Exception {
		AbstractModeTable modeTable = new ModeTable4(this, exportConn, new ExportQuery4());
		modeTable.start();
	}

	protected void setExpCharSet() throws Exception {
		super.setExpCharSet();
		setExpNationalCharSet();
	}

	protected void setExpNationalCharSet() throws Exception {
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("begin");

		// The main connection must be an MInternalConnection, or the cast throws. The code is
		// stored in expNCharCode and its name is written to the export trace.
		int ncharsetCode = ((MInternalConnection) exportConn.getMainConn()).getServerNCharSet();
		this.expNCharCode = ncharsetCode;
		String charsetName = Charset.getName(ncharsetCode);

		exportFile.trace(Messages.getString("ExportInfo4.0") + charsetName, true); //$NON-NLS-1$

		if (MLogger.isTraceEnabled())
			MLogger.TRACE("end");
	}
}
