/* Stand-in for the database server's index keys where the engine keeps less: a key given as an
 * expression (a function-based index) and a DESC key, read by DdlNormalizer's CREATE INDEX. The
 * engine index is made on the plain key columns and on the table columns the expressions read;
 * the keys as given are recorded in SYS.STANDIN_INDEX_KEYS, which ALL_IDX_COLUMNS (an expression
 * key under a hidden column name SYS_NCnnnnn$) and ALL_IDX_EXPRESSIONS serve. */
package com.m.standin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.m.standin.SqlLexer.Token;

final class IndexKeys {

	/** Per key: {column name or null, expression or null, ASC or DESC}. */
	private final List<String[]> keys = new ArrayList<String[]>();
	private final List<String> engineColumns = new ArrayList<String>();
	private boolean expression;
	private boolean recorded;

	/** The keys in the parentheses at open of d's tokens, on the table owner.table. */
	IndexKeys(DdlNormalizer d, int open, String owner, String table) throws SQLException {
		for (int[] k : d.split(open + 1, d.close(open))) {
			int end = k[1];
			String order = "ASC";
			if (end - k[0] > 1 && (d.t.get(end - 1).is("ASC") || d.t.get(end - 1).is("DESC")))
				order = d.t.get(--end).text.toUpperCase();
			Token first = d.t.get(k[0]);
			if (end - k[0] == 1 && (first.type == SqlLexer.WORD || first.type == SqlLexer.QUOTED)) {
				keys.add(new String[] { first.name(), null, order });
				engineColumn(first.name());
			} else {
				keys.add(new String[] { null, d.raw(k[0], end), order });
				expression = true;
				for (int i = k[0]; i < end; i++) {
					Token w = d.t.get(i);
					if ((w.type == SqlLexer.WORD || w.type == SqlLexer.QUOTED) && !(i + 1 < end && d.t.get(i + 1).isSymbol("("))
							&& d.scalar("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ?"
									+ " AND TABLE_NAME = ? AND COLUMN_NAME = ?", owner, table, w.name()) != null)
						engineColumn(w.name());
				}
			}
			recorded |= expression || order.equals("DESC");
		}
	}

	private void engineColumn(String name) {
		if (!engineColumns.contains(name))
			engineColumns.add(name);
	}

	/** The engine's column list, in parentheses. */
	String engineColumns() {
		StringBuilder sb = new StringBuilder("(");
		for (String col : engineColumns)
			sb.append(sb.length() > 1 ? ", " : "").append(DdlNormalizer.quote(col));
		return sb.append(')').toString();
	}

	/** The index type: with an expression key FUNCTION-BASED and the plain type (null: NORMAL). */
	String type(String plain) {
		return expression ? "FUNCTION-BASED " + (plain == null ? "NORMAL" : plain) : plain;
	}

	/** Records the keys of index owner.index on table, when the engine does not keep them. */
	void record(DdlNormalizer d, String owner, String index, String table) throws SQLException {
		for (int i = 0; recorded && i < keys.size(); i++) {
			String[] k = keys.get(i);
			d.update("INSERT INTO SYS.STANDIN_INDEX_KEYS VALUES (?, ?, ?, ?, ?, ?, ?)", owner, index, table,
					Long.valueOf(i + 1), k[0] != null ? k[0] : String.format("SYS_NC%05d$", i + 1), k[1], k[2]);
		}
	}
}
