/* Stand-in for the database server's materialized views and materialized view logs, run by
 * DdlNormalizer. CREATE MATERIALIZED VIEW makes the view's container, an engine table of the
 * view's name filled from the query (empty for BUILD DEFERRED; ON PREBUILT TABLE takes the table
 * there is), and records the query and the build, refresh and rewrite options; the stand-in keeps
 * no refresh schedule and refreshes nothing. CREATE MATERIALIZED VIEW LOG ON a table makes its log
 * table MLOG$_<table>, with no rows: the filter columns and the log's own columns. COMMENT
 * ON MATERIALIZED VIEW is kept with the view. SYS.STANDIN_MVIEWS and SYS.STANDIN_MVIEW_LOGS hold
 * them for ALL_MVIEWS, ALL_MVIEW_COMMENTS, ALL_MVIEW_LOGS and SYS._DD_MVIEW; an index on a
 * materialized view is an engine index on its container. */
package com.m.standin;

import java.sql.SQLException;

final class MaterializedViews {

	private MaterializedViews() {
	}

	/** CREATE MATERIALIZED VIEW [LOG ON] ..., read from after VIEW. */
	static boolean create(DdlNormalizer d) throws SQLException {
		if (d.accept("LOG", "ON"))
			return createLog(d);
		String[] name = d.qname();
		String owner = d.owner(name);
		String cols = "";
		if (d.at("(")) {
			int end = d.close(d.p);
			cols = " " + d.raw(d.p, end + 1);
			d.p = end + 1;
		}
		String build = "IMMEDIATE";
		String reduced = "N";
		String method = "FORCE";
		String mode = "DEMAND";
		String next = null;
		String rewrite = "N";
		while (d.p < d.t.size() && !d.at("AS")) {
			if (d.accept("ON", "PREBUILT", "TABLE")) {
				build = "PREBUILT";
				if (d.accept("WITH", "REDUCED", "PRECISION"))
					reduced = "Y";
			} else if (d.accept("BUILD")) {
				build = d.t.get(d.p++).text.toUpperCase();
			} else if (d.accept("NEVER", "REFRESH")) {
				method = "N";
				mode = "NEVER";
			} else if (d.accept("FAST")) {
				method = "F";
			} else if (d.accept("COMPLETE")) {
				method = "C";
			} else if (d.accept("FORCE")) {
				method = "FORCE";
			} else if (d.accept("ON", "COMMIT")) {
				mode = "COMMIT";
			} else if (d.accept("NEXT")) {
				int e = d.p;
				while (e < d.t.size() && !d.t.get(e).is("AS") && !d.t.get(e).is("WITH") && !d.t.get(e).is("ENABLE")
						&& !d.t.get(e).is("DISABLE"))
					e = d.t.get(e).isSymbol("(") ? d.close(e) + 1 : e + 1;
				next = d.raw(d.p, e);
				d.p = e;
			} else if (d.accept("ENABLE", "QUERY", "REWRITE")) {
				rewrite = "Y";
			} else {
				// REFRESH, ON DEMAND, START WITH <date>, WITH ROWID, DISABLE QUERY REWRITE, physical attributes
				d.p = d.at("(") ? d.close(d.p) + 1 : d.p + 1;
			}
		}
		d.accept("AS");
		String query = d.raw(d.p, d.t.size());
		boolean filled = build.equals("IMMEDIATE");
		// With ON PREBUILT TABLE nothing here checks that the table exists or fits the query,
		// unlike a server, which refuses the view when that table is missing.
		if (!build.equals("PREBUILT"))
			d.exec("CREATE TABLE " + DdlNormalizer.qn(owner, name[1]) + cols + " AS (" + QueryRewriter.rewrite(query)
					+ ") WITH " + (filled ? "DATA" : "NO DATA"));
		d.update("INSERT INTO SYS.STANDIN_MVIEWS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, NULL, ?, ?, "
				+ (filled ? "LOCALTIMESTAMP(0)" : "NULL") + ")", owner, name[1], query, build, method, mode, rewrite, next,
				reduced, newId(d), newId(d));
		return true;
	}

	/** COMMENT ON MATERIALIZED VIEW <name> IS '<text>', read from after VIEW. */
	static boolean comment(DdlNormalizer d) throws SQLException {
		String[] name = d.qname();
		d.accept("IS");
		d.update("UPDATE SYS.STANDIN_MVIEWS SET COMMENTS = ? WHERE OWNER = ? AND TABLE_NAME = ?",
				SqlLexer.literal(d.t.get(d.p)), d.owner(name), name[1]);
		return true;
	}

	/** ON <master> [WITH ROWID, PRIMARY KEY, SEQUENCE [(<filter columns>)]] [INCLUDING NEW VALUES]. */
	private static boolean createLog(DdlNormalizer d) throws SQLException {
		String[] name = d.qname();
		String owner = d.owner(name);
		StringBuilder filter = new StringBuilder();
		String rowid = "NO";
		String key = "NO";
		String sequence = "NO";
		String newValues = "NO";
		boolean with = false;
		while (d.p < d.t.size()) {
			if (d.accept("WITH")) {
				with = true;
				do {
					if (d.accept("ROWID"))
						rowid = "YES";
					else if (d.accept("PRIMARY", "KEY"))
						key = "YES";
					else if (d.accept("SEQUENCE"))
						sequence = "YES";
					if (d.at("(")) {
						int e = d.close(d.p);
						for (int[] col : d.split(d.p + 1, e))
							filter.append(DdlNormalizer.quote(d.t.get(col[0]).name())).append(", ");
						d.p = e + 1;
					}
				} while (d.accept(","));
			} else if (d.accept("INCLUDING", "NEW", "VALUES")) {
				newValues = "YES";
			} else {
				d.p = d.at("(") ? d.close(d.p) + 1 : d.p + 1;
			}
		}
		if (!with)
			key = "YES";
		String log = "MLOG$_" + name[1];
		d.exec("CREATE TABLE " + DdlNormalizer.qn(owner, log) + " AS (SELECT " + filter
				+ (rowid.equals("YES") ? "CAST(NULL AS VARCHAR(255)) AS \"M_ROW$$\", " : "")
				+ (sequence.equals("YES") ? "CAST(NULL AS NUMBER) AS \"SEQUENCE$$\", " : "")
				+ "CAST(NULL AS DATE) AS \"SNAPTIME$$\", CAST(NULL AS VARCHAR(1)) AS \"DMLTYPE$$\","
				+ " CAST(NULL AS VARCHAR(1)) AS \"OLD_NEW$$\", CAST(NULL AS VARBINARY(255)) AS \"CHANGE_VECTOR$$\" FROM "
				+ DdlNormalizer.qn(owner, name[1]) + ") WITH NO DATA");
		d.update("INSERT INTO SYS.STANDIN_MVIEW_LOGS VALUES (?, ?, ?, ?, ?, ?, ?, ?)", owner, name[1], log, rowid, key,
				filter.length() > 0 ? "YES" : "NO", sequence, newValues);
		return true;
	}

	private static Long newId(DdlNormalizer d) throws SQLException {
		return Long.valueOf(d.scalar("VALUES NEXT VALUE FOR SYS.STANDIN_ID_SEQ"));
	}
}
