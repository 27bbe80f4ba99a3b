/*
 * Table-mode exporter that adds nothing to ModeTable5. Its constructor forwards the export info,
 * connection manager and query unchanged.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5.ModeTable5;

public class ModeTable5SP1 extends ModeTable5 {

	public ModeTable5SP1(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}
	
}
