/*
 * Adds no members, so every query it supplies comes from ExportQuery5.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.exporter.v5.ExportQuery5;

public class ExportQuery5SP1 extends ExportQuery5 {
	
}
