/* Stand-in for the database server's partitioning. The engine stores every table whole; what
 * CREATE TABLE ... PARTITION BY and CREATE INDEX ... LOCAL / GLOBAL PARTITION BY declare (type,
 * key columns, interval, each partition and subpartition with its name, bound, position and
 * physical attributes) is recorded in the dictionary's side tables, and a query that reads
 * FROM t PARTITION (p) or SUBPARTITION (s) gets the rows a server would keep there: RANGE from the
 * previous bound up to this one (MAXVALUE open, NULL keys in the MAXVALUE partition), LIST its
 * values (DEFAULT what no other partition lists), HASH the rows whose key hashes to the partition's
 * position modulo the partition count. INSERT INTO t PARTITION (p) inserts into t. */
package com.m.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.m.standin.SqlLexer.Token;

final class Partitions {

	private static final Pattern NEEDS = Pattern.compile("\\b(sub)?partition\\s*\\(", Pattern.CASE_INSENSITIVE);

	/**
	 * Numbers the INSERTs whose PARTITION clause is dropped. The engine shares one compiled statement
	 * between equal texts of a session and loses its id once a schema change has recompiled it, so
	 * the importer's statement per partition, prepared again after the table's first one while
	 * other tables are created, would be refused as invalid; a text of its own avoids that.
	 */
	private static final AtomicLong INSERTS = new AtomicLong();

	private static final String[] NOT_ALIAS = { "WHERE", "GROUP", "ORDER", "HAVING", "UNION", "INTERSECT", "MINUS",
			"EXCEPT", "CONNECT", "START", "JOIN", "LEFT", "RIGHT", "INNER", "FULL", "CROSS", "NATURAL", "ON", "FOR",
			"FETCH", "OFFSET", "LIMIT", "AS" };

	/** A partition or subpartition as declared. */
	private static final class Part {
		String name;
		String bound;
		String tablespace;
		Long pctFree;
		Long iniTrans;
		String logging;
		final List<Part> subs = new ArrayList<Part>();
	}

	// ---------------------------------------------------------------- DDL

	/** Records "PARTITION BY ..." of CREATE TABLE owner.table. */
	static void recordTable(Connection c, String owner, String table, String clause) throws SQLException {
		DdlNormalizer d = new DdlNormalizer(c, clause);
		expect(d, "PARTITION", "BY");
		String type = word(d);
		List<String> keys = names(d);
		String interval = null;
		// The interval is only recorded. No partition is added for keys past the last bound, as a
		// server does on insert, so such rows match no partition's predicate.
		if (d.accept("INTERVAL")) {
			int end = d.close(d.p);
			interval = d.raw(d.p + 1, end);
			d.p = end + 1;
			if (d.accept("STORE", "IN"))
				d.p = d.close(d.p) + 1;
		}
		String subType = "NONE";
		List<String> subKeys = new ArrayList<String>();
		if (d.accept("SUBPARTITION", "BY")) {
			subType = word(d);
			subKeys = names(d);
		}
		forget(c, owner, table, "TABLE");
		record(c, owner, table, "TABLE", table, type, subType, null, interval, keys, subKeys, parts(d));
	}

	/** Records "LOCAL [(...)]" or "GLOBAL PARTITION BY ..." of CREATE INDEX owner.index ON owner.table. */
	static void recordIndex(Connection c, String owner, String index, String table, String clause)
			throws SQLException {
		DdlNormalizer d = new DdlNormalizer(c, clause);
		forget(c, owner, index, "INDEX");
		if (d.accept("GLOBAL")) {
			if (!d.accept("PARTITION", "BY"))
				return;
			String type = word(d);
			List<String> keys = names(d);
			record(c, owner, index, "INDEX", table, type, "NONE", "GLOBAL", null, keys, new ArrayList<String>(),
					parts(d));
			return;
		}
		expect(d, "LOCAL");
		List<Part> parts = d.p < d.t.size() ? parts(d) : new ArrayList<Part>();
		Table tab = Table.read(c, owner, table);
		if (tab == null)
			throw new SQLException("the table of a LOCAL partitioned index must be partitioned: " + table, "42000",
					-14016);
		List<String[]> tableParts = tab.siblings(null);
		for (int i = 0; i < tableParts.size(); i++) {
			if (i >= parts.size()) {
				parts.add(new Part());
				parts.get(i).name = tableParts.get(i)[0];
			}
			parts.get(i).bound = tableParts.get(i)[3];
		}
		record(c, owner, index, "INDEX", table, tab.type, tab.subType, "LOCAL", null, tab.keys, tab.subKeys, parts);
	}

	/** Forgets what was recorded of a table (and of its indexes) or of an index. */
	static void forget(Connection c, String owner, String name, String type) throws SQLException {
		String which = "OWNER = ? AND ((NAME = ? AND OBJECT_TYPE = ?) OR (OBJECT_TYPE = 'INDEX' AND ? = 'TABLE' AND NAME IN"
				+ " (SELECT I.NAME FROM SYS.STANDIN_PART_OBJECTS I WHERE I.OWNER = ? AND I.TABLE_NAME = ?"
				+ " AND I.OBJECT_TYPE = 'INDEX')))";
		for (String tab : new String[] { "STANDIN_PART_KEYS", "STANDIN_PARTITIONS", "STANDIN_PART_OBJECTS" })
			Stats.update(c, "DELETE FROM SYS." + tab + " WHERE " + which, owner, name, type, type, owner, name);
	}

	private static void record(Connection c, String owner, String name, String type, String table, String partType,
			String subType, String locality, String interval, List<String> keys, List<String> subKeys, List<Part> parts)
			throws SQLException {
		Stats.update(c, "INSERT INTO SYS.STANDIN_PART_OBJECTS VALUES (?, ?, ?, ?, ?, ?, ?, ?)", owner, name, type, table,
				partType, subType, locality, interval);
		for (int lvl = 1; lvl <= 2; lvl++) {
			List<String> cols = lvl == 1 ? keys : subKeys;
			for (int i = 0; i < cols.size(); i++)
				Stats.update(c, "INSERT INTO SYS.STANDIN_PART_KEYS VALUES (?, ?, ?, ?, ?, ?)", owner, name, type, lvl,
						cols.get(i), i + 1);
		}
		String insert = "INSERT INTO SYS.STANDIN_PARTITIONS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		for (int i = 0; i < parts.size(); i++) {
			Part part = parts.get(i);
			Stats.update(c, insert, owner, name, type, part.name, null, i + 1, part.bound, part.tablespace, part.pctFree,
					part.iniTrans, part.logging);
			for (int j = 0; j < part.subs.size(); j++) {
				Part sub = part.subs.get(j);
				Stats.update(c, insert, owner, name, type, part.name, sub.name, j + 1, sub.bound, sub.tablespace,
						sub.pctFree, sub.iniTrans, sub.logging);
			}
		}
	}

	/** "(PARTITION ..., ...)" at p. */
	private static List<Part> parts(DdlNormalizer d) throws SQLException {
		if (d.p >= d.t.size() || !d.t.get(d.p).isSymbol("("))
			throw new SQLException("the partitions must be listed: " + d.raw(d.p, d.t.size()), "42000", -14020);
		List<Part> out = new ArrayList<Part>();
		int end = d.close(d.p);
		for (int[] e : d.split(d.p + 1, end))
			out.add(part(d, e[0], e[1]));
		d.p = end + 1;
		return out;
	}

	/** [SUB]PARTITION name [VALUES [LESS THAN] (bound)] [attributes] [(SUBPARTITION ..., ...)] in from..to-1. */
	private static Part part(DdlNormalizer d, int from, int to) throws SQLException {
		Part part = new Part();
		d.p = from + 1;
		part.name = d.t.get(d.p++).name();
		if (d.accept("VALUES")) {
			d.accept("LESS", "THAN");
			int end = d.close(d.p);
			part.bound = d.raw(d.p + 1, end);
			d.p = end + 1;
		}
		while (d.p < to) {
			if (d.accept("TABLESPACE")) {
				part.tablespace = d.t.get(d.p++).name();
			} else if (d.accept("PCTFREE")) {
				part.pctFree = Long.valueOf(d.t.get(d.p++).text);
			} else if (d.accept("INITRANS")) {
				part.iniTrans = Long.valueOf(d.t.get(d.p++).text);
			} else if (d.accept("LOGGING")) {
				part.logging = "YES";
			} else if (d.accept("NOLOGGING")) {
				part.logging = "NO";
			} else if (d.t.get(d.p).isSymbol("(") && d.t.get(d.p + 1).is("SUBPARTITION")) {
				int end = d.close(d.p);
				for (int[] e : d.split(d.p + 1, end))
					part.subs.add(part(d, e[0], e[1]));
				d.p = end + 1;
			} else {
				d.p = d.t.get(d.p).isSymbol("(") ? d.close(d.p) + 1 : d.p + 1;
			}
		}
		return part;
	}

	// ---------------------------------------------------------------- queries

	/**
	 * The text with "t PARTITION (p)" / "t SUBPARTITION (s)" of a query made a derived table of the
	 * rows of that partition, and the PARTITION clause of an INSERT dropped. The ? markers are kept.
	 */
	static String rewrite(Connection c, String sql) throws SQLException {
		if (sql == null || !NEEDS.matcher(sql).find())
			return sql;
		DdlNormalizer q = new DdlNormalizer(c, sql);
		List<Token> t = q.t;
		boolean insert = t.get(0).is("INSERT");
		if (!insert && !t.get(0).is("SELECT") && !t.get(0).is("WITH") && !t.get(0).isSymbol("("))
			return sql;
		StringBuilder sb = new StringBuilder();
		int done = 0;
		for (int s = 1; s + 3 < t.size(); s++) {
			boolean sub = t.get(s).is("SUBPARTITION");
			if (!(sub || t.get(s).is("PARTITION")) || !t.get(s + 1).isSymbol("(") || !t.get(s + 3).isSymbol(")")
					|| !isName(t.get(s - 1)))
				continue;
			int from = s - 1;
			String schema = null;
			if (from >= 2 && t.get(from - 1).isSymbol(".") && isName(t.get(from - 2))) {
				from -= 2;
				schema = t.get(from).name();
			}
			sb.append(q.raw(done, insert ? s : from)).append(' ');
			// The row goes into the table whatever its key, whereas a server refuses a row that
			// does not belong to the named partition.
			if (insert) {
				sb.append("/* ").append(q.raw(s, s + 4)).append(' ').append(INSERTS.incrementAndGet()).append(" */ ");
			} else {
				if (schema == null)
					schema = rows(c, "VALUES CURRENT_SCHEMA").get(0)[0];
				String where = predicate(c, schema, t.get(s - 1).name(), t.get(s + 2).name(), sub);
				sb.append("(SELECT * FROM ").append(q.raw(from, s)).append(" WHERE ").append(where).append(") ");
				if (!hasAlias(t, s + 4))
					sb.append(t.get(s - 1).text).append(' ');
			}
			done = s + 4;
			s += 3;
		}
		return done == 0 ? sql : sb.append(q.raw(done, t.size())).toString();
	}

	/** Whether a correlation name stands at s. */
	private static boolean hasAlias(List<Token> t, int s) {
		if (s >= t.size() || !isName(t.get(s)))
			return false;
		if (t.get(s).is("AS"))
			return s + 1 < t.size() && !t.get(s + 1).is("OF");
		for (String w : NOT_ALIAS)
			if (t.get(s).is(w))
				return false;
		return true;
	}

	private static boolean isName(Token k) {
		return k.type == SqlLexer.WORD || k.type == SqlLexer.QUOTED;
	}

	/** What a partitioned table's dictionary rows say, as the predicates need it. */
	private static final class Table {
		String type;
		String subType;
		final List<String> keys = new ArrayList<String>();
		final List<String> subKeys = new ArrayList<String>();
		/** {partition, subpartition or null, position, bound}, partitions first, in position order. */
		final List<String[]> parts = new ArrayList<String[]>();

		static Table read(Connection c, String owner, String name) throws SQLException {
			Table tab = new Table();
			for (String[] r : rows(c, "SELECT PARTITIONING_TYPE, SUBPARTITIONING_TYPE FROM SYS.STANDIN_PART_OBJECTS"
					+ " WHERE OWNER = ? AND NAME = ? AND OBJECT_TYPE = 'TABLE'", owner, name)) {
				tab.type = r[0];
				tab.subType = r[1];
			}
			if (tab.type == null)
				return null;
			for (String[] r : rows(c, "SELECT LVL, COLUMN_NAME FROM SYS.STANDIN_PART_KEYS"
					+ " WHERE OWNER = ? AND NAME = ? AND OBJECT_TYPE = 'TABLE' ORDER BY LVL, COLUMN_POSITION", owner, name))
				(r[0].equals("1") ? tab.keys : tab.subKeys).add(r[1]);
			tab.parts.addAll(rows(c, "SELECT PARTITION_NAME, SUBPARTITION_NAME, POSITION, BOUND FROM SYS.STANDIN_PARTITIONS"
					+ " WHERE OWNER = ? AND NAME = ? AND OBJECT_TYPE = 'TABLE'"
					+ " ORDER BY CASE WHEN SUBPARTITION_NAME IS NULL THEN 0 ELSE 1 END, POSITION", owner, name));
			return tab;
		}

		/** The bounds of the partitions, or of the subpartitions of one partition, in position order. */
		List<String[]> siblings(String partition) {
			List<String[]> out = new ArrayList<String[]>();
			for (String[] r : parts)
				if (partition == null ? r[1] == null : r[1] != null && r[0].equals(partition))
					out.add(r);
			return out;
		}
	}

	/** The condition on the key columns that holds for the rows of partition (or subpartition) name. */
	private static String predicate(Connection c, String owner, String table, String name, boolean sub)
			throws SQLException {
		Table tab = Table.read(c, owner, table);
		if (tab == null)
			throw new SQLException("object is not partitioned: " + owner + "." + table, "42501", -14501);
		String[] row = null;
		for (int i = 0; i < tab.parts.size(); i++)
			if (name.equals(tab.parts.get(i)[sub ? 1 : 0]) && (sub || tab.parts.get(i)[1] == null))
				row = tab.parts.get(i);
		if (row == null)
			throw new SQLException("specified " + (sub ? "subpartition" : "partition") + " does not exist: " + name,
					"42501", -2149);
		String where = condition(tab.type, tab.keys, tab.siblings(null), row[0]);
		if (sub)
			where += " AND " + condition(tab.subType, tab.subKeys, tab.siblings(row[0]), row[1]);
		return where;
	}

	/** The condition for the sibling (partition or subpartition) of the given name. */
	private static String condition(String type, List<String> keyNames, List<String[]> siblings, String name) {
		int at = 0;
		while (!name.equals(siblings.get(at)[siblings.get(at)[1] == null ? 0 : 1]))
			at++;
		List<String> keys = new ArrayList<String>();
		for (String k : keyNames)
			keys.add(DdlNormalizer.quote(k));
		if (type.equals("HASH")) {
			StringBuilder text = new StringBuilder();
			for (String k : keys)
				text.append(text.length() > 0 ? " || '|' || " : "").append("CAST(").append(k).append(" AS VARCHAR(32000))");
			return "MOD(SYS.STANDIN_PART_HASH(" + text + "), " + siblings.size() + ") = " + at;
		}
		if (type.equals("LIST")) {
			List<String> own = items(siblings.get(at)[3]);
			if (own.size() == 1 && own.get(0).equalsIgnoreCase("DEFAULT")) {
				List<String> others = new ArrayList<String>();
				for (int i = 0; i < siblings.size(); i++)
					if (i != at)
						others.addAll(items(siblings.get(i)[3]));
				String in = in(keys.get(0), others);
				return in == null ? "1 = 1" : "NOT COALESCE(" + in + ", FALSE)";
			}
			String in = in(keys.get(0), own);
			return in == null ? "1 = 0" : "(" + in + ")";
		}
		String upper = below(keys, siblings.get(at)[3]);
		String lower = at == 0 ? null : below(keys, siblings.get(at - 1)[3]);
		if (lower == null)
			return upper == null ? "1 = 1" : upper;
		return "NOT COALESCE(" + lower + ", FALSE)" + (upper == null ? "" : " AND " + upper);
	}

	/** key IN (values) [OR key IS NULL]; null when the list names nothing. */
	private static String in(String key, List<String> values) {
		StringBuilder list = new StringBuilder();
		boolean isNull = false;
		for (String v : values) {
			if (v.equalsIgnoreCase("NULL"))
				isNull = true;
			else if (!v.equalsIgnoreCase("DEFAULT"))
				list.append(list.length() > 0 ? ", " : "").append(v);
		}
		String in = list.length() > 0 ? key + " IN (" + list + ")" : null;
		if (isNull)
			in = (in == null ? "" : in + " OR ") + key + " IS NULL";
		return in;
	}

	/** The keys below a RANGE bound: (k...) < (b...), or up to its first MAXVALUE; null when open. */
	private static String below(List<String> keys, String bound) {
		List<String> b = items(bound);
		int n = 0;
		while (n < b.size() && !b.get(n).equalsIgnoreCase("MAXVALUE"))
			n++;
		if (n == 0)
			return null;
		String op = n < b.size() ? " <= " : " < ";
		if (n == 1)
			return keys.get(0) + op + b.get(0);
		return "(" + String.join(", ", keys.subList(0, n)) + ")" + op + "(" + String.join(", ", b.subList(0, n)) + ")";
	}

	/** The items of a bound's text, split at its top-level commas. */
	private static List<String> items(String bound) {
		List<String> out = new ArrayList<String>();
		if (bound == null)
			return out;
		StringBuilder item = new StringBuilder();
		int depth = 0;
		for (Token k : SqlLexer.tokenize(bound)) {
			if (k.isSymbol("("))
				depth++;
			else if (k.isSymbol(")"))
				depth--;
			if (depth == 0 && k.isSymbol(",")) {
				out.add(item.toString().trim());
				item.setLength(0);
			} else {
				item.append(k.text);
			}
		}
		out.add(item.toString().trim());
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static List<String[]> rows(Connection c, String sql, String... args) throws SQLException {
		List<String[]> out = new ArrayList<String[]>();
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] r = new String[n];
				for (int i = 0; i < n; i++)
					r[i] = rs.getString(i + 1);
				out.add(r);
			}
		} finally {
			ps.close();
		}
		return out;
	}

	private static void expect(DdlNormalizer d, String... words) throws SQLException {
		if (!d.accept(words))
			throw new SQLException("unexpected token: " + (d.p < d.t.size() ? d.t.get(d.p).text : "end") + " required: "
					+ String.join(" ", words), "42581", -5581);
	}

	private static String word(DdlNormalizer d) {
		return d.t.get(d.p++).text.toUpperCase();
	}

	/** The names of the parenthesised list at p. */
	private static List<String> names(DdlNormalizer d) {
		List<String> out = new ArrayList<String>();
		int end = d.close(d.p);
		for (int i = d.p + 1; i < end; i++)
			if (!d.t.get(i).isSymbol(","))
				out.add(d.t.get(i).name());
		d.p = end + 1;
		return out;
	}
}
