/* Stand-in for the database server's DBMS_STATS package: BEGIN DBMS_STATS.x(...); END; blocks
 * are done here on the engine's own tables. The stand-in's statistics are exact: EXPORT_* counts
 * the rows and column values when called, IMPORT_SCHEMA_STATS keeps what the stat table holds as
 * the statistics ALL_TABLES and ALL_TAB_COLUMNS report. */
package com.m.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.m.standin.SqlLexer.Token;

/**
 * Knows only five DBMS_STATS procedures, while the real package has many more, such as
 * GATHER_SCHEMA_STATS. A block that names any other procedure is reported as not handled and
 * changes nothing, because every call is parsed before the first one runs.
 */
final class Stats {

	/** Parameter names of the procedures, in their positional order. */
	private static final Map<String, String[]> PARAMS = new HashMap<String, String[]>();

	static {
		// TBLSPACE is parsed but ignored in this stub. The real package creates the stat table in
		// that tablespace, or in the user's default tablespace when none is given.
		PARAMS.put("CREATE_STAT_TABLE", new String[] { "OWNNAME", "STATTAB", "TBLSPACE" });
		PARAMS.put("DROP_STAT_TABLE", new String[] { "OWNNAME", "STATTAB" });
		PARAMS.put("EXPORT_SCHEMA_STATS", new String[] { "OWNNAME", "STATTAB", "STATID", "STATOWN" });
		PARAMS.put("IMPORT_SCHEMA_STATS", new String[] { "OWNNAME", "STATTAB", "STATID", "STATOWN" });
		// PARTNAME and CASCADE are parsed but ignored here: the whole table and a row for every
		// non-LOB column are always written. In the real package, PARTNAME picks one partition's
		// statistics and CASCADE decides whether column and index statistics are exported too.
		PARAMS.put("EXPORT_TABLE_STATS", new String[] { "OWNNAME", "TABNAME", "PARTNAME", "STATTAB", "STATID",
				"CASCADE", "STATOWN" });
	}

	private static final String STAT_TABLE = " (STATID VARCHAR2(128), TYPE CHAR(1), VERSION NUMBER, FLAGS NUMBER,"
			+ " C1 VARCHAR2(128), C2 VARCHAR2(128), C3 VARCHAR2(128), C4 VARCHAR2(128), C5 VARCHAR2(128),"
			+ " N1 NUMBER, N2 NUMBER, N3 NUMBER, N4 NUMBER, N5 NUMBER, N6 NUMBER, N7 NUMBER, N8 NUMBER, N9 NUMBER,"
			+ " N10 NUMBER, N11 NUMBER, N12 NUMBER, D1 DATE, R1 RAW(32), R2 RAW(32), CH1 VARCHAR2(1000))";

	private Stats() {
	}

	/** Runs every DBMS_STATS call of the block; false when the block holds anything else. */
	@SuppressWarnings("unchecked")
	static boolean run(Connection c, List<Token> t) throws SQLException {
		List<Object[]> calls = new ArrayList<Object[]>();
		int i = 0;
		if (t.get(i).is("BEGIN") || t.get(i).is("CALL"))
			i++;
		while (i < t.size() && !t.get(i).is("END")) {
			if (t.get(i).isSymbol(";")) {
				i++;
				continue;
			}
			if (i + 2 >= t.size() || !t.get(i).is("DBMS_STATS") || !t.get(i + 1).isSymbol("."))
				return false;
			String proc = t.get(i + 2).text.toUpperCase();
			String[] names = PARAMS.get(proc);
			if (names == null)
				return false;
			i += 3;
			Map<String, String> args = new HashMap<String, String>();
			if (i < t.size() && t.get(i).isSymbol("(")) {
				i++;
				int n = 0;
				while (i < t.size() && !t.get(i).isSymbol(")")) {
					String key = null;
					if (i + 1 < t.size() && t.get(i + 1).isSymbol("=>")) {
						key = t.get(i).text.toUpperCase();
						i += 2;
					}
					Token v = t.get(i++);
					String value = v.type == SqlLexer.STRING ? SqlLexer.literal(v) : v.is("NULL") ? null : v.text;
					if (key == null && n < names.length)
						key = names[n];
					n++;
					if (key != null)
						args.put(key, value);
					if (i < t.size() && t.get(i).isSymbol(","))
						i++;
				}
				i++;
			}
			calls.add(new Object[] { proc, args });
		}
		for (Object[] call : calls)
			call(c, (String) call[0], (Map<String, String>) call[1]);
		return true;
	}

	private static void call(Connection c, String proc, Map<String, String> a) throws SQLException {
		String own = name(c, a.get("OWNNAME"));
		String statOwn = a.get("STATOWN") != null ? name(c, a.get("STATOWN")) : own;
		String stattab = a.get("STATTAB") != null ? name(c, a.get("STATTAB")) : null;
		String tab = a.get("TABNAME") != null ? name(c, a.get("TABNAME")) : null;
		String qstat = stattab == null ? null : DdlNormalizer.quote(statOwn) + "." + DdlNormalizer.quote(stattab);
		if (proc.equals("CREATE_STAT_TABLE")) {
			SqlTranslator.executeSpecial(c, "CREATE TABLE " + qstat + STAT_TABLE, null);
		} else if (proc.equals("DROP_STAT_TABLE")) {
			SqlTranslator.executeSpecial(c, "DROP TABLE " + qstat, null);
		} else if (proc.equals("EXPORT_SCHEMA_STATS") || proc.equals("EXPORT_TABLE_STATS")) {
			List<String> tables = tab != null ? java.util.Collections.singletonList(tab) : tables(c, own);
			for (String table : tables)
				if (!table.equals(stattab) || !own.equals(statOwn))
					export(c, own, table, qstat, a.get("STATID"));
		} else if (proc.equals("IMPORT_SCHEMA_STATS")) {
			importStats(c, own, qstat, a.get("STATID"));
		}
	}

	/** A name argument: "Quoted" as written, otherwise upper case; null means the current user. */
	private static String name(Connection c, String s) throws SQLException {
		if (s == null) {
			Statement st = c.createStatement();
			try {
				ResultSet rs = st.executeQuery("VALUES CURRENT_USER");
				rs.next();
				return rs.getString(1);
			} finally {
				st.close();
			}
		}
		s = s.trim();
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s.toUpperCase();
	}

	private static List<String> tables(Connection c, String owner) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME");
		ps.setString(1, owner);
		List<String> out = new ArrayList<String>();
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			out.add(rs.getString(1));
		ps.close();
		return out;
	}

	/** Counts: {rows, {column, distinct, nulls}...} of one table as it is now. */
	private static List<Object[]> count(Connection c, String owner, String table) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
		ps.setString(1, owner);
		ps.setString(2, table);
		List<String> cols = new ArrayList<String>();
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			if (!rs.getString(2).endsWith("LARGE OBJECT"))
				cols.add(rs.getString(1));
		ps.close();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*)");
		for (String col : cols) {
			String q = DdlNormalizer.quote(col);
			sql.append(", COUNT(DISTINCT ").append(q).append("), COUNT(").append(q).append(')');
		}
		sql.append(" FROM ").append(DdlNormalizer.quote(owner)).append('.').append(DdlNormalizer.quote(table));
		Statement st = c.createStatement();
		List<Object[]> out = new ArrayList<Object[]>();
		try {
			rs = st.executeQuery(sql.toString());
			rs.next();
			long rows = rs.getLong(1);
			out.add(new Object[] { Long.valueOf(rows) });
			for (int i = 0; i < cols.size(); i++)
				out.add(new Object[] { cols.get(i), Long.valueOf(rs.getLong(2 + 2 * i)),
						Long.valueOf(rows - rs.getLong(3 + 2 * i)) });
		} finally {
			st.close();
		}
		return out;
	}

	private static void export(Connection c, String owner, String table, String qstat, String statid)
			throws SQLException {
		List<Object[]> counts = count(c, owner, table);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String ins = "INSERT INTO " + qstat + " (STATID, TYPE, VERSION, FLAGS, C1, C4, C5, N1, N2, D1)"
				+ " VALUES (?, ?, 1, 0, ?, ?, ?, ?, ?, ?)";
		update(c, ins, statid, "T", table, null, owner, counts.get(0)[0], null, now);
		for (int i = 1; i < counts.size(); i++)
			update(c, ins, statid, "C", table, counts.get(i)[0], owner, counts.get(i)[1], counts.get(i)[2], now);
	}

	private static void importStats(Connection c, String owner, String qstat, String statid) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT TYPE, C1, C4, N1, N2, D1 FROM " + qstat
				+ " WHERE TYPE IN ('T', 'C')" + (statid != null ? " AND STATID = ?" : ""));
		if (statid != null)
			ps.setString(1, statid);
		ResultSet rs = ps.executeQuery();
		List<Object[]> rows = new ArrayList<Object[]>();
		while (rs.next())
			rows.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getObject(4),
					rs.getObject(5), rs.getTimestamp(6) });
		ps.close();
		for (Object[] r : rows) {
			Long n1 = r[3] == null ? null : Long.valueOf(((Number) r[3]).longValue());
			Long n2 = r[4] == null ? null : Long.valueOf(((Number) r[4]).longValue());
			if ("T".equals(r[0]))
				keepTable(c, owner, (String) r[1], n1, (Timestamp) r[5]);
			else
				keepColumn(c, owner, (String) r[1], (String) r[2], n1, n2, (Timestamp) r[5]);
		}
	}

	private static void keepTable(Connection c, String owner, String table, Long rows, Timestamp at)
			throws SQLException {
		update(c, "DELETE FROM SYS.STANDIN_TAB_STATS WHERE OWNER = ? AND TABLE_NAME = ?", owner, table);
		update(c, "INSERT INTO SYS.STANDIN_TAB_STATS VALUES (?, ?, ?, ?)", owner, table, rows, at);
	}

	private static void keepColumn(Connection c, String owner, String table, String col, Long distinct, Long nulls,
			Timestamp at) throws SQLException {
		update(c, "DELETE FROM SYS.STANDIN_COL_STATS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?", owner,
				table, col);
		update(c, "INSERT INTO SYS.STANDIN_COL_STATS VALUES (?, ?, ?, ?, ?, ?)", owner, table, col, distinct, nulls, at);
	}

	static void update(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
