/*
 * User-mode exporter that adds nothing to ModeUser5. Its constructor forwards the export info,
 * connection manager and query unchanged.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5.ModeUser5;

public class ModeUser5SP1 extends ModeUser5 {

	public ModeUser5SP1(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}
}
