/* Stand-in for the database server's external tables: CREATE TABLE ... ORGANIZATION EXTERNAL, as
 * DdlNormalizer reads it, makes an engine table of the given columns that holds no rows (the
 * stand-in reads no outside files), and the clause's TYPE, DEFAULT DIRECTORY, ACCESS PARAMETERS
 * and LOCATION are recorded in SYS.STANDIN_EXTERNAL_TABLES and SYS.STANDIN_EXTERNAL_LOCATIONS,
 * which ALL_EXTERNAL_TABLES and ALL_EXTERNAL_LOCATIONS serve. */
package com.m.standin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class ExternalTables {

	private String type;
	private String directory;
	private String parameters;
	/** Per location: {directory or null for the default one, file}. */
	private final List<String[]> locations = new ArrayList<String[]>();

	/** The clause in the parentheses at open of d's tokens. */
	ExternalTables(DdlNormalizer d, int open) {
		int save = d.p;
		int close = d.close(open);
		d.p = open + 1;
		while (d.p < close) {
			if (d.accept("TYPE")) {
				type = d.t.get(d.p++).name();
			} else if (d.accept("DEFAULT", "DIRECTORY")) {
				directory = d.t.get(d.p++).name();
			} else if (d.accept("ACCESS", "PARAMETERS") && d.at("(")) {
				int e = d.close(d.p);
				parameters = d.raw(d.p + 1, e).trim();
				d.p = e + 1;
			} else if (d.accept("LOCATION") && d.at("(")) {
				int e = d.close(d.p);
				for (int[] l : d.split(d.p + 1, e))
					locations.add(new String[] { l[1] - l[0] > 1 ? d.t.get(l[0]).name() : null,
							SqlLexer.literal(d.t.get(l[1] - 1)) });
				d.p = e + 1;
			} else {
				d.p++;
			}
		}
		d.p = save;
	}

	/** Records the clause for the table owner.table. */
	void record(DdlNormalizer d, String owner, String table) throws SQLException {
		d.update("INSERT INTO SYS.STANDIN_EXTERNAL_TABLES VALUES (?, ?, ?, ?, ?)", owner, table, type, directory,
				parameters);
		for (int i = 0; i < locations.size(); i++)
			d.update("INSERT INTO SYS.STANDIN_EXTERNAL_LOCATIONS VALUES (?, ?, ?, ?, ?)", owner, table, Long.valueOf(i + 1),
					locations.get(i)[1], locations.get(i)[0] != null ? locations.get(i)[0] : directory);
	}
}
