/* Stand-in for the database server's DDL front end: runs the vendor DDL the importer and the
 * tests issue on the engine. Physical clauses are dropped and recorded, vendor types are mapped
 * (with a side record of the declared type), users become schemas, and the objects the engine has
 * no notion of (tablespaces, directories, DB links, public synonyms, program source, system
 * privileges) are recorded in the dictionary's side tables. */
package com.m.standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.m.standin.SqlLexer.Token;

final class DdlNormalizer {

	private static final BigDecimal LONG_MAX = BigDecimal.valueOf(Long.MAX_VALUE);
	private static final BigDecimal LONG_MIN = BigDecimal.valueOf(Long.MIN_VALUE);
	private static final String[] PSM_KINDS = { "PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER", "TYPE" };
	private static final String[] ENGINE_OBJ_PRIVS = { "SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES",
			"TRIGGER" };
	private static final String[] TABLE_ALL_PRIVS = { "ALTER", "DELETE", "INDEX", "INSERT", "REFERENCES", "SELECT",
			"UPDATE" };
	/** Side tables of records kept per table: forgotten with the table and with its owner. */
	private static final String[] TABLE_RECORDS = { "STANDIN_MVIEWS", "STANDIN_MVIEW_LOGS", "STANDIN_INDEX_KEYS",
			"STANDIN_EXTERNAL_TABLES", "STANDIN_EXTERNAL_LOCATIONS", "STANDIN_DISABLED_CONSTRAINTS" };

	/** Physical attributes read from a clause list. */
	private static final class Phys {
		String tablespace;
		Long pctFree;
		Long iniTrans;
		String logging;
		Long degree;
		String bufferPool;
		String compression;
		String rowMovement;
		boolean any;
	}

	/** A column type: the engine's spelling and the declared vendor one. */
	private static final class Type {
		String engine;
		String vendor;
		Long precision;
		Long scale;
		String charUsed;
	}

	private final Connection c;
	private final List<Token> all;
	final List<Token> t = new ArrayList<Token>();
	private final List<Integer> pos = new ArrayList<Integer>();
	/** Column, algorithm and salt of each column a CREATE TABLE declares ENCRYPT. */
	private final List<String[]> encrypted = new ArrayList<String[]>();
	int p;

	DdlNormalizer(Connection c, String sql) {
		this.c = c;
		this.all = SqlLexer.tokenize(sql);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).type != SqlLexer.SPACE) {
				t.add(all.get(i));
				pos.add(i);
			}
		}
		while (!t.isEmpty() && t.get(t.size() - 1).isSymbol(";") && !startsPsm())
			t.remove(t.size() - 1);
	}

	private boolean startsPsm() {
		for (int i = 0; i < Math.min(t.size(), 8); i++)
			for (String k : PSM_KINDS)
				if (t.get(i).is(k) || t.get(i).is("BEGIN") || t.get(i).is("DECLARE"))
					return true;
		return false;
	}

	static boolean execute(Connection c, String sql, Object[] binds) throws SQLException {
		if (sql == null || !special(sql))
			return false;
		if (sql.indexOf('?') >= 0 && hasMarkers(sql)) {
			if (binds == null)
				return false;
			sql = inline(sql, binds);
		}
		DdlNormalizer d = new DdlNormalizer(c, sql);
		boolean done = d.run();
		if (done && !c.getAutoCommit())
			c.commit();
		return done;
	}

	/** Whether the text starts like one of the statements handled here (cheap test). */
	private static boolean special(String sql) {
		int i = 0;
		int n = sql.length();
		while (i < n && (Character.isWhitespace(sql.charAt(i)) || sql.charAt(i) == '('))
			i++;
		int j = i;
		while (j < n && Character.isLetter(sql.charAt(j)))
			j++;
		String w = sql.substring(i, j).toUpperCase();
		return w.equals("CREATE") || w.equals("ALTER") || w.equals("DROP") || w.equals("GRANT")
				|| w.equals("REVOKE") || w.equals("COMMENT")
				|| ((w.equals("BEGIN") || w.equals("CALL")) && sql.toUpperCase().indexOf("DBMS_STATS") >= 0);
	}

	private static boolean hasMarkers(String sql) {
		for (Token tok : SqlLexer.tokenize(sql))
			if (tok.isSymbol("?"))
				return true;
		return false;
	}

	/** The text with each ? marker replaced by the literal of its bound value. */
	private static String inline(String sql, Object[] binds) {
		StringBuilder sb = new StringBuilder();
		int k = 0;
		for (Token tok : SqlLexer.tokenize(sql)) {
			if (tok.isSymbol("?") && k < binds.length) {
				Object v = binds[k++];
				if (v == null)
					sb.append("NULL");
				else if (v instanceof Number)
					sb.append(v);
				else
					sb.append(literal(v.toString()));
			} else {
				sb.append(tok.text);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- dispatch

	private boolean run() throws SQLException {
		if (t.isEmpty())
			return false;
		if (accept("CREATE"))
			return create();
		if (accept("ALTER")) {
			if (accept("SESSION"))
				return alterSession();
			if (accept("TABLE"))
				return alterTable();
			return false;
		}
		if (accept("DROP"))
			return drop();
		if (accept("GRANT"))
			return grant(true);
		if (accept("REVOKE"))
			return grant(false);
		if (accept("COMMENT", "ON", "MATERIALIZED", "VIEW"))
			return MaterializedViews.comment(this);
		if (at("BEGIN") || at("CALL"))
			return Stats.run(c, t);
		return false;
	}

	private boolean create() throws SQLException {
		boolean orReplace = accept("OR", "REPLACE");
		boolean wrapped = false;
		boolean isPublic = false;
		boolean gtt = false;
		boolean unique = false;
		boolean bitmap = false;
		String tsKind = "PERMANENT";
		while (true) {
			if (accept("EDITIONABLE") || accept("NONEDITIONABLE") || accept("EDITIONING") || accept("FORCE")
					|| accept("NOFORCE") || accept("NO", "FORCE") || accept("BIGFILE") || accept("SMALLFILE")
					|| accept("SHARED"))
				continue;
			if (accept("WRAPPING")) {
				wrapped = true;
				continue;
			}
			if (accept("PUBLIC")) {
				isPublic = true;
				continue;
			}
			if (accept("GLOBAL", "TEMPORARY")) {
				gtt = true;
				continue;
			}
			if (accept("UNIQUE")) {
				unique = true;
				continue;
			}
			if (accept("BITMAP")) {
				bitmap = true;
				continue;
			}
			if (accept("TEMPORARY")) {
				tsKind = "TEMPORARY";
				continue;
			}
			if (accept("UNDO")) {
				tsKind = "UNDO";
				continue;
			}
			break;
		}
		if (accept("TABLE"))
			return createTable(gtt);
		if (accept("INDEX"))
			return createIndex(unique, bitmap);
		if (accept("SEQUENCE"))
			return createSequence();
		if (accept("MATERIALIZED", "VIEW"))
			return MaterializedViews.create(this);
		if (accept("VIEW"))
			return createView(orReplace);
		if (accept("SYNONYM"))
			return createSynonym(orReplace, isPublic);
		if (accept("USER"))
			return createUser();
		if (accept("ROLE"))
			return createRole();
		if (accept("TABLESPACE"))
			return createTablespace(tsKind);
		if (accept("DIRECTORY"))
			return createDirectory(orReplace);
		if (accept("DATABASE", "LINK"))
			return createDbLink(isPublic);
		if (accept("LIBRARY"))
			return createLibrary(orReplace);
		for (String k : PSM_KINDS)
			if (at(k))
				return createPsm(orReplace, wrapped);
		return false;
	}

	// ---------------------------------------------------------------- tables

	private boolean createTable(boolean gtt) throws SQLException {
		String[] name = qname();
		String owner = owner(name);
		String qn = qn(owner, name[1]);
		StringBuilder sql = new StringBuilder("CREATE ").append(gtt ? "GLOBAL TEMPORARY " : "").append("TABLE ")
				.append(qn);
		List<String[]> declared = new ArrayList<String[]>();
		List<Type> types = new ArrayList<Type>();
		List<int[]> disabled = new ArrayList<int[]>();
		if (at("(")) {
			int end = close(p);
			List<String> elems = new ArrayList<String>();
			for (int[] e : split(p + 1, end)) {
				if (isConstraintStart(e[0]) && DisabledConstraints.isDisabled(this, e[0], e[1]))
					disabled.add(e);
				else if (isConstraintStart(e[0]))
					elems.add(constraintText(e[0], e[1]));
				else
					elems.add(columnDef(e[0], e[1], declared, types));
			}
			p = end + 1;
			sql.append(" (").append(String.join(", ", elems)).append(')');
		}
		String onCommit = null;
		Phys phys = new Phys();
		List<String[]> lobs = new ArrayList<String[]>();
		String asQuery = null;
		ExternalTables external = null;
		String partitioning = null;
		while (p < t.size()) {
			if (accept("ON", "COMMIT")) {
				onCommit = t.get(p).text.toUpperCase();
				p++;
				accept("ROWS");
			} else if (at("LOB") && p + 1 < t.size() && t.get(p + 1).isSymbol("(")) {
				p++;
				lobClause(lobs);
			} else if (accept("ENABLE", "ROW", "MOVEMENT")) {
				phys.rowMovement = "ENABLED";
				phys.any = true;
			} else if (accept("DISABLE", "ROW", "MOVEMENT")) {
				phys.rowMovement = "DISABLED";
				phys.any = true;
			} else if (at("PARTITION", "BY")) {
				int from = p;
				skipPartitioning();
				partitioning = raw(from, p);
			} else if (accept("ORGANIZATION")) {
				if (at("EXTERNAL", "("))
					external = new ExternalTables(this, p + 1);
				p++;
				if (at("("))
					p = close(p) + 1;
			} else if (accept("AS")) {
				asQuery = raw(p, t.size());
				p = t.size();
			} else if (!physical(phys)) {
				p++;
			}
		}
		if (asQuery != null)
			sql.append(" AS (").append(QueryRewriter.rewrite(asQuery)).append(") WITH DATA");
		if (onCommit != null)
			sql.append(" ON COMMIT ").append(onCommit).append(" ROWS");
		exec(sql.toString());
		if (partitioning != null)
			Partitions.recordTable(c, owner, name[1], partitioning);
		recordColumns(owner, name[1], declared, types);
		if (external != null)
			external.record(this, owner, name[1]);
		for (int[] e : disabled)
			DisabledConstraints.record(this, owner, name[1], e[0], e[1]);
		for (String[] e : encrypted)
			update("INSERT INTO SYS.STANDIN_ENCRYPTED_COLUMNS VALUES (?, ?, ?, ?, ?)", owner, name[1], e[0], e[1], e[2]);
		if (phys.any)
			recordSegment(owner, name[1], "TABLE", phys, null);
		for (String[] l : lobs)
			update("MERGE INTO SYS.STANDIN_LOBS L USING (VALUES (?, ?, ?, ?, ?, ?)) AS N (O, T, C, S, TS, R)"
					+ " ON L.OWNER = N.O AND L.TABLE_NAME = N.T AND L.COLUMN_NAME = N.C"
					+ " WHEN MATCHED THEN UPDATE SET L.SEGMENT_NAME = N.S, L.TABLESPACE_NAME = N.TS, L.IN_ROW = N.R"
					+ " WHEN NOT MATCHED THEN INSERT VALUES (N.O, N.T, N.C, N.S, N.TS, N.R)", owner, name[1], l[0],
					l[1], l[2], l[3]);
		return true;
	}

	private boolean isConstraintStart(int i) {
		Token k = t.get(i);
		return k.is("CONSTRAINT") || k.is("PRIMARY") || k.is("UNIQUE") || k.is("CHECK") || k.is("FOREIGN");
	}

	/** A column definition in engine form; its declared type is added to the lists. */
	private String columnDef(int from, int to, List<String[]> declared, List<Type> types) throws SQLException {
		String col = t.get(from).name();
		int i = from + 1;
		Type type = null;
		StringBuilder sb = new StringBuilder(quote(col));
		if (i < to && !t.get(i).is("GENERATED") && !t.get(i).is("AS") && !t.get(i).is("DEFAULT")) {
			int save = p;
			p = i;
			type = type(to);
			i = p;
			p = save;
			sb.append(' ').append(type.engine);
		}
		String dflt = null;
		while (i < to) {
			Token k = t.get(i);
			if (k.is("DEFAULT")) {
				int e = i + 1;
				if (e < to && t.get(e).is("ON") && e + 1 < to && t.get(e + 1).is("NULL"))
					e += 2;
				int s = e;
				while (e < to && !columnClauseStart(e, s))
					e = t.get(e).isSymbol("(") ? close(e) + 1 : e + 1;
				dflt = raw(s, e);
				sb.append(" DEFAULT ").append(dflt);
				i = e;
			} else if (k.is("ENCRYPT")) {
				String[] e = { col, "AES192", "YES" };
				i++;
				while (i < to && (t.get(i).is("USING") || t.get(i).type == SqlLexer.STRING || t.get(i).is("IDENTIFIED")
						|| t.get(i).is("BY") || t.get(i).is("NO") || t.get(i).is("SALT") || t.get(i).is("NOMAC"))) {
					if (t.get(i).type == SqlLexer.STRING && t.get(i - 1).is("USING"))
						e[1] = SqlLexer.literal(t.get(i));
					if (t.get(i).is("SALT") && t.get(i - 1).is("NO"))
						e[2] = "NO";
					i++;
				}
				encrypted.add(e);
			} else if (k.is("GENERATED") || k.is("AS")) {
				while (i < to && !t.get(i).isSymbol("("))
					i++;
				int e = close(i);
				sb.append(" GENERATED ALWAYS AS ").append(raw(i, e + 1));
				i = e + 1;
				if (i < to && t.get(i).is("VIRTUAL"))
					i++;
			} else if (k.is("SORT") || k.is("VISIBLE") || k.is("INVISIBLE")) {
				i++;
			} else if (k.is("CONSTRAINT") || k.is("NOT") || k.is("NULL") || k.is("PRIMARY") || k.is("UNIQUE")
					|| k.is("CHECK") || k.is("REFERENCES")) {
				int e = i + 1;
				while (e < to && !(columnClauseStart(e, i + 1) && !t.get(e).is("NULL") && !t.get(e).is("KEY")))
					e = t.get(e).isSymbol("(") ? close(e) + 1 : e + 1;
				sb.append(' ').append(constraintText(i, e));
				i = e;
			} else {
				sb.append(' ').append(raw(i, i + 1));
				i++;
			}
		}
		if (type != null || dflt != null) {
			declared.add(new String[] { col, dflt });
			types.add(type);
		}
		return sb.toString();
	}

	private boolean columnClauseStart(int i, int first) {
		Token k = t.get(i);
		if (k.is("NOT") || k.is("CONSTRAINT") || k.is("PRIMARY") || k.is("UNIQUE") || k.is("CHECK")
				|| k.is("REFERENCES") || k.is("ENCRYPT") || k.is("GENERATED") || k.is("ENABLE") || k.is("DISABLE")
				|| k.is("DEFAULT") || k.is("SORT") || k.is("VISIBLE") || k.is("INVISIBLE"))
			return true;
		return k.is("NULL") && i > first;
	}

	/** A constraint with the state and index clauses the engine cannot take left out. */
	String constraintText(int from, int to) {
		StringBuilder sb = new StringBuilder();
		int i = from;
		int keep = from;
		while (i < to) {
			Token k = t.get(i);
			int skipTo = -1;
			if (k.is("USING") && i + 1 < to && t.get(i + 1).is("INDEX")) {
				int e = i + 2;
				if (e < to && t.get(e).isSymbol("(")) {
					e = close(e) + 1;
				} else {
					int save = p;
					p = e;
					Phys ignored = new Phys();
					while (p < to && physical(ignored))
						;
					if (p == e && p < to && (t.get(p).type == SqlLexer.WORD || t.get(p).type == SqlLexer.QUOTED)
							&& !isStateWord(p)) {
						qname();
					}
					e = p;
					p = save;
				}
				skipTo = e;
			} else if (k.is("NOT") && i + 1 < to && t.get(i + 1).is("DEFERRABLE")) {
				skipTo = i + 2;
			} else if (k.is("INITIALLY") && i + 1 < to) {
				skipTo = i + 2;
			} else if (isStateWord(i)) {
				skipTo = i + 1;
			} else if (k.is("EXCEPTIONS") && i + 2 < to) {
				skipTo = i + 2;
				int save = p;
				p = skipTo;
				qname();
				skipTo = p;
				p = save;
			}
			if (skipTo >= 0) {
				if (i > keep)
					sb.append(raw(keep, i)).append(' ');
				i = skipTo;
				keep = i;
			} else {
				i = k.isSymbol("(") ? close(i) + 1 : i + 1;
			}
		}
		if (keep < to)
			sb.append(raw(keep, to));
		return sb.toString().trim();
	}

	private boolean isStateWord(int i) {
		Token k = t.get(i);
		return k.is("ENABLE") || k.is("DISABLE") || k.is("VALIDATE") || k.is("NOVALIDATE") || k.is("RELY")
				|| k.is("NORELY") || k.is("DEFERRABLE");
	}

	/** Reads one physical attribute at p; false when there is none there. */
	private boolean physical(Phys ph) {
		if (p >= t.size())
			return false;
		if (accept("TABLESPACE")) {
			ph.tablespace = t.get(p++).name();
		} else if (accept("PCTFREE")) {
			ph.pctFree = number(t.get(p++));
		} else if (accept("INITRANS")) {
			ph.iniTrans = number(t.get(p++));
		} else if (accept("PCTUSED") || accept("MAXTRANS") || accept("PCTTHRESHOLD") || accept("PCTVERSION")
				|| accept("CHUNK") || accept("FREELISTS") || accept("FREELIST", "GROUPS")) {
			p++;
			return true;
		} else if (accept("LOGGING")) {
			ph.logging = "YES";
		} else if (accept("NOLOGGING")) {
			ph.logging = "NO";
		} else if (accept("STORAGE")) {
			if (at("(")) {
				int end = close(p);
				for (int i = p + 1; i < end; i++)
					if (t.get(i).is("BUFFER_POOL") && i + 1 < end)
						ph.bufferPool = t.get(i + 1).name();
				p = end + 1;
			}
		} else if (accept("PARALLEL")) {
			ph.degree = Long.valueOf(2);
			if (p < t.size() && t.get(p).type == SqlLexer.NUMBER)
				ph.degree = number(t.get(p++));
			else if (at("("))
				p = close(p) + 1;
		} else if (accept("NOPARALLEL")) {
			ph.degree = Long.valueOf(1);
		} else if (accept("COMPRESS")) {
			ph.compression = "YES";
			if (p < t.size() && t.get(p).type == SqlLexer.NUMBER)
				p++;
			else if (accept("FOR"))
				while (p < t.size() && (at("ALL") || at("DIRECT_LOAD") || at("OPERATIONS") || at("OLTP")))
					p++;
		} else if (accept("NOCOMPRESS")) {
			ph.compression = "NO";
		} else if (accept("SEGMENT", "CREATION")) {
			p++;
			return true;
		} else if (accept("COMPUTE", "STATISTICS") || accept("ONLINE") || accept("NOSORT") || accept("CACHE")
				|| accept("NOCACHE") || accept("MONITORING") || accept("NOMONITORING") || accept("ROWDEPENDENCIES")
				|| accept("NOROWDEPENDENCIES") || accept("VISIBLE") || accept("INVISIBLE") || accept("REVERSE")
				|| accept("NOREVERSE") || accept("OVERFLOW") || accept("SECUREFILE") || accept("BASICFILE")) {
			return true;
		} else if (accept("INCLUDING")) {
			p++;
			return true;
		} else {
			return false;
		}
		ph.any = true;
		return true;
	}

	/** LOB (cols) STORE AS [seg] [(attrs)]: one {column, segment, tablespace, in_row} per column. */
	private void lobClause(List<String[]> lobs) {
		int end = close(p);
		List<String> cols = new ArrayList<String>();
		for (int i = p + 1; i < end; i++)
			if (!t.get(i).isSymbol(","))
				cols.add(t.get(i).name());
		p = end + 1;
		accept("STORE", "AS");
		accept("SECUREFILE");
		accept("BASICFILE");
		String seg = null;
		if (p < t.size() && !at("(") && (t.get(p).type == SqlLexer.WORD || t.get(p).type == SqlLexer.QUOTED))
			seg = t.get(p++).name();
		String ts = null;
		String inRow = "YES";
		if (at("(")) {
			int e = close(p);
			for (int i = p + 1; i < e; i++) {
				if (t.get(i).is("TABLESPACE") && i + 1 < e)
					ts = t.get(i + 1).name();
				if (t.get(i).is("DISABLE") && i + 2 < e && t.get(i + 1).is("STORAGE"))
					inRow = "NO";
			}
			p = e + 1;
		}
		for (String col : cols)
			lobs.add(new String[] { col, seg, ts, inRow });
	}

	private void skipPartitioning() {
		while (p < t.size() && !at("PARALLEL") && !at("NOPARALLEL") && !at("ENABLE") && !at("DISABLE")
				&& !at("CACHE") && !at("NOCACHE") && !at("LOB"))
			p = at("(") ? close(p) + 1 : p + 1;
	}

	/** Reads a column type at p. */
	private Type type(int to) {
		Type ty = new Type();
		String w = t.get(p++).text.toUpperCase();
		List<String> args = new ArrayList<String>();
		String unit = null;
		if (w.equals("LONG") && at("RAW")) {
			p++;
			w = "LONG RAW";
		} else if (w.equals("DOUBLE") && at("PRECISION")) {
			p++;
			w = "DOUBLE PRECISION";
		} else if ((w.equals("CHARACTER") || w.equals("CHAR")) && at("VARYING")) {
			p++;
			w = "VARCHAR";
		} else if (w.equals("NATIONAL")) {
			accept("CHARACTER");
			accept("CHAR");
			w = accept("VARYING") ? "NVARCHAR2" : "NCHAR";
		}
		if (w.equals("INTERVAL")) {
			String lead = t.get(p++).text.toUpperCase();
			long prec = 2;
			if (at("(")) {
				prec = number(t.get(p + 1));
				p = close(p) + 1;
			}
			accept("TO");
			String trail = t.get(p++).text.toUpperCase();
			if (lead.equals("YEAR")) {
				ty.vendor = "INTERVAL YEAR(" + prec + ") TO MONTH";
			} else {
				long frac = 6;
				if (at("(")) {
					frac = number(t.get(p + 1));
					p = close(p) + 1;
				}
				ty.vendor = "INTERVAL " + lead + "(" + prec + ") TO " + trail + "(" + frac + ")";
			}
			ty.engine = ty.vendor;
			return ty;
		}
		if (at("(")) {
			int e = close(p);
			for (int i = p + 1; i < e; i++) {
				Token a = t.get(i);
				if (a.isSymbol(","))
					continue;
				if (a.is("CHAR") || a.is("BYTE"))
					unit = a.text.toUpperCase();
				else
					args.add(a.text);
			}
			p = e + 1;
		}
		Long a0 = args.size() > 0 ? parseLong(args.get(0)) : null;
		Long a1 = args.size() > 1 ? parseLong(args.get(1)) : null;
		if (w.equals("TIMESTAMP")) {
			long prec = a0 != null ? a0.longValue() : 6;
			if (accept("WITH", "LOCAL", "TIME", "ZONE")) {
				ty.vendor = "TIMESTAMP(" + prec + ") WITH LOCAL TIME ZONE";
				ty.engine = "TIMESTAMP(" + prec + ")";
			} else if (accept("WITH", "TIME", "ZONE")) {
				ty.vendor = "TIMESTAMP(" + prec + ") WITH TIME ZONE";
				ty.engine = ty.vendor;
			} else {
				accept("WITHOUT", "TIME", "ZONE");
				ty.vendor = "TIMESTAMP(" + prec + ")";
				ty.engine = ty.vendor;
			}
			return ty;
		}
		String len = a0 != null ? String.valueOf(a0) : null;
		if (w.equals("VARCHAR2") || w.equals("VARCHAR")) {
			ty.vendor = "VARCHAR2";
			ty.engine = "VARCHAR(" + (len != null ? len : "4000") + ")";
			ty.charUsed = "CHAR".equals(unit) ? "C" : "B";
		} else if (w.equals("NVARCHAR2") || w.equals("NVARCHAR")) {
			ty.vendor = "NVARCHAR2";
			ty.engine = "VARCHAR(" + (len != null ? len : "2000") + ")";
			ty.charUsed = "C";
		} else if (w.equals("CHAR") || w.equals("CHARACTER")) {
			ty.vendor = "CHAR";
			ty.engine = "CHAR(" + (len != null ? len : "1") + ")";
			ty.charUsed = "CHAR".equals(unit) ? "C" : "B";
		} else if (w.equals("NCHAR")) {
			ty.vendor = "NCHAR";
			ty.engine = "CHAR(" + (len != null ? len : "1") + ")";
			ty.charUsed = "C";
		} else if (w.equals("NUMBER") || w.equals("DECIMAL") || w.equals("NUMERIC") || w.equals("DEC")) {
			ty.vendor = "NUMBER";
			boolean star = args.size() > 0 && args.get(0).equals("*");
			if (star) {
				ty.scale = a1 != null ? a1 : Long.valueOf(0);
				ty.engine = "NUMBER(38," + ty.scale + ")";
			} else if (a0 != null) {
				ty.precision = a0;
				ty.scale = a1 != null ? a1 : Long.valueOf(0);
				long s = Math.max(0, ty.scale.longValue());
				ty.engine = "NUMBER(" + Math.max(a0.longValue(), s) + "," + s + ")";
			} else {
				ty.engine = "NUMBER";
			}
		} else if (w.equals("INTEGER") || w.equals("INT") || w.equals("SMALLINT")) {
			ty.vendor = "NUMBER";
			ty.scale = Long.valueOf(0);
			ty.engine = "NUMBER(38,0)";
		} else if (w.equals("FLOAT")) {
			ty.vendor = "FLOAT";
			ty.precision = a0 != null ? a0 : Long.valueOf(126);
			ty.engine = "DOUBLE";
		} else if (w.equals("REAL")) {
			ty.vendor = "FLOAT";
			ty.precision = Long.valueOf(63);
			ty.engine = "DOUBLE";
		} else if (w.equals("DOUBLE PRECISION")) {
			ty.vendor = "FLOAT";
			ty.precision = Long.valueOf(126);
			ty.engine = "DOUBLE";
		} else if (w.equals("BINARY_FLOAT") || w.equals("BINARY_DOUBLE")) {
			ty.vendor = w;
			ty.engine = "DOUBLE";
		} else if (w.equals("DATE")) {
			ty.vendor = "DATE";
			ty.engine = "DATE";
		} else if (w.equals("RAW")) {
			ty.vendor = "RAW";
			ty.engine = "VARBINARY(" + (len != null ? len : "2000") + ")";
		} else if (w.equals("LONG") || w.equals("LONG RAW")) {
			ty.vendor = w;
			ty.engine = w;
		} else if (w.equals("BLOB") || w.equals("CLOB")) {
			ty.vendor = w;
			ty.engine = w;
		} else if (w.equals("NCLOB") || w.equals("XMLTYPE")) {
			ty.vendor = w;
			ty.engine = "CLOB";
		} else if (w.equals("ROWID") || w.equals("UROWID")) {
			ty.vendor = w;
			ty.engine = "VARCHAR(4000)";
		} else {
			// an engine type or a user-defined one: taken as written
			ty.engine = w + (args.isEmpty() ? "" : "(" + String.join(",", args) + ")");
		}
		return ty;
	}

	private void recordColumns(String owner, String table, List<String[]> declared, List<Type> types)
			throws SQLException {
		for (int i = 0; i < declared.size(); i++) {
			Type ty = types.get(i);
			String col = declared.get(i)[0];
			update("DELETE FROM SYS.STANDIN_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?", owner,
					table, col);
			if ((ty == null || ty.vendor == null) && declared.get(i)[1] == null)
				continue;
			if (ty == null || ty.vendor == null) {
				String v = scalar("SELECT DATA_TYPE FROM SYS.STANDIN_COLS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?",
						owner, table, col);
				if (v == null)
					continue;
				ty = new Type();
				ty.vendor = v;
			}
			update("INSERT INTO SYS.STANDIN_COLUMNS VALUES (?, ?, ?, ?, ?, ?, ?, ?)", owner, table, col, ty.vendor,
					ty.precision, ty.scale, ty.charUsed, declared.get(i)[1]);
		}
	}

	private void recordSegment(String owner, String name, String kind, Phys ph, String indexType)
			throws SQLException {
		update("DELETE FROM SYS.STANDIN_SEGMENTS WHERE OWNER = ? AND SEGMENT_NAME = ? AND SEGMENT_TYPE = ?", owner,
				name, kind);
		update("INSERT INTO SYS.STANDIN_SEGMENTS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", owner, name, kind,
				ph.tablespace, ph.pctFree, ph.iniTrans, ph.logging, ph.degree, ph.bufferPool, ph.compression,
				ph.rowMovement, indexType);
	}

	private boolean alterTable() throws SQLException {
		String[] name = qname();
		String owner = owner(name);
		String qn = qn(owner, name[1]);
		if (accept("ENABLE"))
			return DisabledConstraints.enable(this, owner, name[1]);
		if (accept("ADD")) {
			List<int[]> items = new ArrayList<int[]>();
			if (at("(")) {
				int end = close(p);
				items = split(p + 1, end);
				if (end + 1 < t.size())
					return false;
			} else {
				items.add(new int[] { p, t.size() });
			}
			List<String[]> declared = new ArrayList<String[]>();
			List<Type> types = new ArrayList<Type>();
			for (int[] e : items) {
				if (isConstraintStart(e[0]) && DisabledConstraints.isDisabled(this, e[0], e[1]))
					DisabledConstraints.record(this, owner, name[1], e[0], e[1]);
				else if (isConstraintStart(e[0]))
					exec("ALTER TABLE " + qn + " ADD " + constraintText(e[0], e[1]));
				else
					exec("ALTER TABLE " + qn + " ADD COLUMN " + columnDef(e[0], e[1], declared, types));
			}
			recordColumns(owner, name[1], declared, types);
			return true;
		}
		if (accept("MODIFY")) {
			if (at("CONSTRAINT") || at("PRIMARY") || at("UNIQUE"))
				return false;
			List<int[]> items = new ArrayList<int[]>();
			if (at("(")) {
				int end = close(p);
				items = split(p + 1, end);
			} else {
				items.add(new int[] { p, t.size() });
			}
			List<String[]> declared = new ArrayList<String[]>();
			List<Type> types = new ArrayList<Type>();
			for (int[] e : items) {
				String col = quote(t.get(e[0]).name());
				int i = e[0] + 1;
				while (i < e[1]) {
					if (t.get(i).is("CONSTRAINT")) {
						i += 2;
					} else if (t.get(i).is("NOT") && i + 1 < e[1] && t.get(i + 1).is("NULL")) {
						exec("ALTER TABLE " + qn + " ALTER COLUMN " + col + " SET NOT NULL");
						i += 2;
					} else if (t.get(i).is("NULL")) {
						exec("ALTER TABLE " + qn + " ALTER COLUMN " + col + " SET NULL");
						i++;
					} else if (t.get(i).is("DEFAULT")) {
						int s = i + 1;
						int x = s;
						while (x < e[1] && !columnClauseStart(x, s))
							x = t.get(x).isSymbol("(") ? close(x) + 1 : x + 1;
						exec("ALTER TABLE " + qn + " ALTER COLUMN " + col + " SET DEFAULT " + raw(s, x));
						i = x;
					} else if (isStateWord(i)) {
						i++;
					} else {
						int save = p;
						p = i;
						Type ty = type(e[1]);
						i = p;
						p = save;
						exec("ALTER TABLE " + qn + " ALTER COLUMN " + col + " SET DATA TYPE " + ty.engine);
						declared.add(new String[] { t.get(e[0]).name(), null });
						types.add(ty);
					}
				}
			}
			recordColumns(owner, name[1], declared, types);
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- indexes, sequences, views

	private boolean createIndex(boolean unique, boolean bitmap) throws SQLException {
		String[] iname = qname();
		if (!accept("ON"))
			return false;
		String[] tname = qname();
		String owner = tname[0] != null ? tname[0] : owner(iname);
		if (!at("("))
			return false;
		int end = close(p);
		IndexKeys keys = new IndexKeys(this, p, owner(tname), tname[1]);
		String cols = keys.engineColumns();
		p = end + 1;
		Phys ph = new Phys();
		boolean reverse = false;
		String partitioning = null;
		while (p < t.size()) {
			if (at("REVERSE"))
				reverse = true;
			if (at("LOCAL") || at("GLOBAL")) {
				partitioning = raw(p, t.size());
				p = t.size();
				break;
			}
			if (!physical(ph))
				p++;
		}
		exec("CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + qn(owner, iname[1]) + " ON " + qn(owner(tname), tname[1])
				+ " " + cols);
		if (partitioning != null)
			Partitions.recordIndex(c, owner, iname[1], tname[1], partitioning);
		String indexType = keys.type(bitmap ? "BITMAP" : reverse ? "NORMAL/REV" : null);
		// BITMAP and REVERSE reach only the recorded index type. The engine index created above is
		// a plain one in this stub, unlike the server, where these keywords change how the index
		// is built.
		if (ph.any || indexType != null)
			recordSegment(owner, iname[1], "INDEX", ph, indexType);
		keys.record(this, owner, iname[1], tname[1]);
		return true;
	}

	private boolean createSequence() throws SQLException {
		String[] name = qname();
		String owner = owner(name);
		BigDecimal start = null;
		BigDecimal inc = BigDecimal.ONE;
		BigDecimal min = null;
		BigDecimal max = null;
		boolean cycle = false;
		long cache = 20;
		String order = "N";
		while (p < t.size()) {
			if (accept("START", "WITH"))
				start = decimal();
			else if (accept("INCREMENT", "BY"))
				inc = decimal();
			else if (accept("MINVALUE"))
				min = decimal();
			else if (accept("MAXVALUE"))
				max = decimal();
			else if (accept("CYCLE"))
				cycle = true;
			else if (accept("CACHE"))
				cache = decimal().longValue();
			else if (accept("NOCACHE"))
				cache = 0;
			else if (accept("ORDER"))
				order = "Y";
			else
				p++;
		}
		boolean up = inc.signum() > 0;
		if (min == null)
			min = up ? BigDecimal.ONE : new BigDecimal("-999999999999999999999999999");
		if (max == null)
			max = up ? new BigDecimal("999999999999999999999999999") : BigDecimal.valueOf(-1);
		if (start == null)
			start = up ? min : max;
		// The engine sequence is a BIGINT whose bounds are clamped to the long range, while the
		// side table keeps the declared MINVALUE and MAXVALUE. CACHE and ORDER are only recorded
		// and change nothing in the engine sequence in this stub, unlike the server, where they
		// govern how values are handed out.
		StringBuilder sb = new StringBuilder("CREATE SEQUENCE ").append(qn(owner, name[1])).append(" AS BIGINT START WITH ")
				.append(clamp(start)).append(" INCREMENT BY ").append(clamp(inc)).append(" MINVALUE ")
				.append(clamp(min)).append(" MAXVALUE ").append(clamp(max)).append(cycle ? " CYCLE" : " NO CYCLE");
		exec(sb.toString());
		update("DELETE FROM SYS.STANDIN_SEQUENCES WHERE OWNER = ? AND SEQUENCE_NAME = ?", owner, name[1]);
		update("INSERT INTO SYS.STANDIN_SEQUENCES VALUES (?, ?, ?, ?, ?, ?)", owner, name[1], min, max,
				Long.valueOf(cache), order);
		return true;
	}

	private static BigDecimal clamp(BigDecimal v) {
		return v.compareTo(LONG_MAX) > 0 ? LONG_MAX : v.compareTo(LONG_MIN) < 0 ? LONG_MIN : v;
	}

	private BigDecimal decimal() {
		boolean neg = accept("-");
		accept("+");
		BigDecimal v = new BigDecimal(t.get(p++).text);
		return neg ? v.negate() : v;
	}

	private boolean createView(boolean orReplace) throws SQLException {
		String[] name = qname();
		String owner = owner(name);
		String cols = "";
		if (at("(")) {
			int end = close(p);
			cols = " " + raw(p, end + 1);
			p = end + 1;
		}
		if (!accept("AS"))
			return false;
		int end = t.size();
		String tail = "";
		for (int i = p; i < t.size(); i++) {
			if (t.get(i).isSymbol("(")) {
				i = close(i);
				continue;
			}
			if (t.get(i).is("WITH") && i + 1 < t.size() && (t.get(i + 1).is("READ") || t.get(i + 1).is("CHECK"))) {
				end = i;
				if (t.get(i + 1).is("CHECK"))
					tail = " WITH CHECK OPTION";
				break;
			}
		}
		String query = raw(p, end);
		boolean exists = scalar("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
				owner, name[1]) != null;
		String body = " AS " + QueryRewriter.rewrite(query) + tail;
		String qn = qn(owner, name[1]);
		boolean replaced = false;
		if (exists && orReplace && cols.isEmpty()) {
			try {
				exec("ALTER VIEW " + qn + body);
				replaced = true;
			} catch (SQLException e) {
				// the columns change: the view is made anew below
			}
		}
		if (exists && orReplace && !replaced) {
			exec("DROP VIEW " + qn);
			exec("CREATE VIEW " + qn + cols + body);
			// the grants the view had stay, as the server keeps them
			PreparedStatement ps = c.prepareStatement("SELECT PRIVILEGE, GRANTEE, GRANTABLE FROM SYS.STANDIN_OBJ_PRIVS"
					+ " WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME IS NULL");
			ps.setString(1, owner);
			ps.setString(2, name[1]);
			ResultSet rs = ps.executeQuery();
			List<String> grants = new ArrayList<String>();
			while (rs.next())
				if (contains(ENGINE_OBJ_PRIVS, rs.getString(1)))
					grants.add("GRANT " + rs.getString(1) + " ON " + qn + " TO " + quote(rs.getString(2))
							+ ("YES".equals(rs.getString(3)) ? " WITH GRANT OPTION" : ""));
			ps.close();
			for (String g : grants)
				exec(g);
		} else if (!replaced) {
			exec("CREATE VIEW " + qn + cols + body);
		}
		update("DELETE FROM SYS.STANDIN_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name[1]);
		update("INSERT INTO SYS.STANDIN_VIEWS VALUES (?, ?, ?)", owner, name[1], query);
		return true;
	}

	// ---------------------------------------------------------------- synonyms, users, roles

	private boolean createSynonym(boolean orReplace, boolean isPublic) throws SQLException {
		String[] name = qname();
		String owner = isPublic ? "PUBLIC" : owner(name);
		if (!accept("FOR"))
			return false;
		String[] target = qname();
		String link = null;
		if (accept("@"))
			link = dotted();
		String towner = target[0] != null ? target[0] : link != null ? null : currentSchema();
		boolean exists = scalar("SELECT SYNONYM_NAME FROM SYS.STANDIN_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?",
				owner, name[1]) != null;
		if (exists && !orReplace)
			throw new SQLException("object name already exists: " + name[1], "42504", -5504);
		update("DELETE FROM SYS.STANDIN_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?", owner, name[1]);
		update("INSERT INTO SYS.STANDIN_SYNONYMS VALUES (?, ?, ?, ?, ?, LOCALTIMESTAMP(0))", owner, name[1], towner,
				target[1], link);
		if (!isPublic && link == null) {
			String qn = qn(owner, name[1]);
			if (scalar("SELECT SYNONYM_NAME FROM INFORMATION_SCHEMA.SYSTEM_SYNONYMS WHERE SYNONYM_SCHEMA = ? AND SYNONYM_NAME = ?",
					owner, name[1]) != null)
				exec("DROP SYNONYM " + qn);
			try {
				exec("CREATE SYNONYM " + qn + " FOR " + qn(towner, target[1]));
			} catch (SQLException e) {
				// the target does not exist (yet): the synonym is recorded only, as the server allows
			}
		}
		return true;
	}

	private boolean createUser() throws SQLException {
		String user = t.get(p++).name();
		String password = "";
		boolean digest = false;
		String defTs = null;
		String tmpTs = null;
		while (p < t.size()) {
			if (accept("IDENTIFIED", "BY", "VALUES")) {
				password = text(t.get(p++));
				digest = true;
			} else if (accept("IDENTIFIED", "BY")) {
				password = text(t.get(p++));
			} else if (accept("DEFAULT", "TABLESPACE")) {
				defTs = t.get(p++).name();
			} else if (accept("TEMPORARY", "TABLESPACE")) {
				tmpTs = t.get(p++).name();
			} else {
				p++;
			}
		}
		String q = quote(user);
		exec("CREATE USER " + q + " PASSWORD " + (digest ? "DIGEST " : "") + literal(password));
		exec("CREATE SCHEMA " + q + " AUTHORIZATION " + q);
		exec("ALTER USER " + q + " SET INITIAL SCHEMA " + q);
		Dictionary.addUser(c, user, defTs, tmpTs);
		Dictionary.addSchema(c, user);
		return true;
	}

	private boolean createRole() throws SQLException {
		exec("CREATE ROLE " + quote(t.get(p++).name()));
		return true;
	}

	private boolean alterSession() throws SQLException {
		// Only SET CURRENT_SCHEMA has an effect. Any other ALTER SESSION is reported as done yet
		// changes nothing in this stub, unlike the server, which applies the setting to the
		// session.
		if (accept("SET", "CURRENT_SCHEMA")) {
			accept("=");
			exec("SET SCHEMA " + quote(t.get(p).name()));
		}
		return true;
	}

	// ---------------------------------------------------------------- storage and outside objects

	private boolean createTablespace(String contents) throws SQLException {
		String ts = t.get(p++).name();
		if (scalar("SELECT TABLESPACE_NAME FROM SYS.STANDIN_TABLESPACES WHERE TABLESPACE_NAME = ?", ts) != null)
			throw new SQLException("object name already exists: " + ts, "42504", -5504);
		String logging = "UNDO".equals(contents) || "TEMPORARY".equals(contents) ? "NOLOGGING" : "LOGGING";
		String force = "NO";
		String alloc = "SYSTEM";
		Long uniform = null;
		long blockSize = 8192;
		String encAlg = null;
		// Files named after DATAFILE or TEMPFILE are only recorded with their sizes, and nothing
		// is created on disk in this stub, unlike the server, which creates the files for the
		// tablespace.
		List<Object[]> files = new ArrayList<Object[]>();
		while (p < t.size()) {
			if (accept("DATAFILE") || accept("TEMPFILE")) {
				do {
					String file = text(t.get(p++));
					long size = 0;
					String auto = "NO";
					long next = 0;
					long maxBytes = 0;
					while (p < t.size()) {
						if (accept("SIZE")) {
							size = bytes();
						} else if (accept("REUSE")) {
							continue;
						} else if (accept("AUTOEXTEND", "OFF")) {
							auto = "NO";
						} else if (accept("AUTOEXTEND", "ON")) {
							auto = "YES";
							maxBytes = 34359721984L;
							if (accept("NEXT"))
								next = bytes();
							if (accept("MAXSIZE"))
								maxBytes = accept("UNLIMITED") ? 34359721984L : bytes();
						} else {
							break;
						}
					}
					files.add(new Object[] { file, Long.valueOf(size), auto, Long.valueOf(next / 8192),
							Long.valueOf(maxBytes) });
				} while (accept(","));
			} else if (accept("NOLOGGING")) {
				logging = "NOLOGGING";
			} else if (accept("LOGGING")) {
				logging = "LOGGING";
			} else if (accept("FORCE", "LOGGING")) {
				force = "YES";
			} else if (accept("UNIFORM")) {
				alloc = "UNIFORM";
				uniform = Long.valueOf(1048576);
				if (accept("SIZE"))
					uniform = Long.valueOf(bytes());
			} else if (accept("AUTOALLOCATE")) {
				alloc = "SYSTEM";
			} else if (accept("BLOCKSIZE")) {
				blockSize = bytes();
			} else if (accept("ENCRYPTION")) {
				encAlg = "AES128";
				if (accept("USING"))
					encAlg = text(t.get(p++));
			} else {
				p++;
			}
		}
		long id = Long.parseLong(scalar("SELECT COALESCE(MAX(TS_ID), -1) + 1 FROM SYS.STANDIN_TABLESPACES"));
		update("INSERT INTO SYS.STANDIN_TABLESPACES VALUES (?, ?, ?, ?, ?, 'ONLINE', ?, ?, ?, ?, ?)", Long.valueOf(id),
				ts, contents, Long.valueOf(blockSize), uniform, logging, force, alloc, encAlg != null ? "YES" : "NO",
				encAlg);
		for (Object[] f : files) {
			long fid = Long.parseLong(scalar("SELECT COALESCE(MAX(FILE_ID), 0) + 1 FROM SYS.STANDIN_DATA_FILES"));
			update("INSERT INTO SYS.STANDIN_DATA_FILES VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Long.valueOf(fid), ts, f[0],
					f[1], f[2], f[3], f[4], Long.valueOf(fid));
		}
		return true;
	}

	/** A size such as 100M, 8K or 1048576, in bytes. */
	private long bytes() {
		String s = t.get(p++).text.toUpperCase();
		if (p < t.size() && t.get(p).type == SqlLexer.WORD && t.get(p).text.length() == 1
				&& "KMGT".indexOf(t.get(p).text.toUpperCase().charAt(0)) >= 0)
			s += t.get(p++).text.toUpperCase();
		long mult = 1;
		char last = s.charAt(s.length() - 1);
		if ("KMGT".indexOf(last) >= 0) {
			mult = last == 'K' ? 1024L : last == 'M' ? 1024L * 1024 : last == 'G' ? 1024L * 1024 * 1024 : 1024L * 1024 * 1024 * 1024;
			s = s.substring(0, s.length() - 1);
		}
		return new BigDecimal(s).multiply(BigDecimal.valueOf(mult)).longValue();
	}

	private boolean createDirectory(boolean orReplace) throws SQLException {
		String dir = t.get(p++).name();
		accept("AS");
		accept("IS");
		String path = text(t.get(p++));
		boolean exists = scalar("SELECT DIRECTORY_NAME FROM SYS.STANDIN_DIRECTORIES WHERE DIRECTORY_NAME = ?", dir) != null;
		if (exists && !orReplace)
			throw new SQLException("object name already exists: " + dir, "42504", -5504);
		update("DELETE FROM SYS.STANDIN_DIRECTORIES WHERE DIRECTORY_NAME = ?", dir);
		update("INSERT INTO SYS.STANDIN_DIRECTORIES VALUES (?, ?, LOCALTIMESTAMP(0))", dir, path);
		return true;
	}

	private boolean createLibrary(boolean orReplace) throws SQLException {
		String[] name = qname();
		String owner = owner(name);
		if (!accept("AS"))
			accept("IS");
		String spec = text(t.get(p++));
		boolean exists = scalar("SELECT LIBRARY_NAME FROM SYS.STANDIN_LIBRARIES WHERE OWNER = ? AND LIBRARY_NAME = ?",
				owner, name[1]) != null;
		if (exists && !orReplace)
			throw new SQLException("object name already exists: " + name[1], "42504", -5504);
		update("DELETE FROM SYS.STANDIN_LIBRARIES WHERE OWNER = ? AND LIBRARY_NAME = ?", owner, name[1]);
		update("INSERT INTO SYS.STANDIN_LIBRARIES VALUES (?, ?, ?, LOCALTIMESTAMP(0))", owner, name[1], spec);
		return true;
	}

	private boolean createDbLink(boolean isPublic) throws SQLException {
		String link = dotted();
		String user = null;
		String password = null;
		String host = null;
		String owner = isPublic ? "PUBLIC" : currentUser();
		while (p < t.size()) {
			if (accept("CONNECT", "TO")) {
				user = t.get(p++).name();
			} else if (accept("IDENTIFIED", "BY")) {
				password = text(t.get(p++));
			} else if (accept("USING")) {
				host = text(t.get(p++));
			} else if (accept("DBLINK_OWNER", "IS")) {
				owner = t.get(p++).name();
			} else {
				p++;
			}
		}
		if (scalar("SELECT DB_LINK FROM SYS.STANDIN_DBLINKS WHERE OWNER = ? AND DB_LINK = ?", owner, link) != null)
			throw new SQLException("object name already exists: " + link, "42504", -5504);
		String stored = password == null ? null
				: Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
		update("INSERT INTO SYS.STANDIN_DBLINKS VALUES (?, ?, ?, ?, ?, LOCALTIMESTAMP(0))", owner, link, user, stored,
				host);
		return true;
	}

	/** PROCEDURE, FUNCTION, PACKAGE [BODY], TRIGGER, TYPE [BODY]: the source is recorded. */
	private boolean createPsm(boolean orReplace, boolean wrapped) throws SQLException {
		// Program units are kept as source text only. Nothing is compiled or made callable in this
		// stub, unlike the server, which compiles the unit when it is created.
		int textFrom = p;
		String kind = t.get(p++).text.toUpperCase();
		if ((kind.equals("PACKAGE") || kind.equals("TYPE")) && accept("BODY"))
			kind += " BODY";
		String[] name = qname();
		String owner = owner(name);
		String text = SqlLexer.join(all, pos.get(textFrom), all.size()).replaceAll("\\s*\\n/\\s*$", "").trim();
		Long id = null;
		String old = scalar("SELECT OBJECT_ID FROM SYS.STANDIN_PSM WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner,
				name[1], kind);
		if (old != null) {
			if (!orReplace)
				throw new SQLException("object name already exists: " + name[1], "42504", -5504);
			id = Long.valueOf(old);
		}
		update("DELETE FROM SYS.STANDIN_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner, name[1], kind);
		update("DELETE FROM SYS.STANDIN_PSM WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner, name[1], kind);
		if (id == null)
			id = Long.valueOf(scalar("VALUES NEXT VALUE FOR SYS.STANDIN_ID_SEQ"));
		update("INSERT INTO SYS.STANDIN_PSM VALUES (?, ?, ?, ?, ?, LOCALTIMESTAMP(0))", id, owner, name[1], kind,
				wrapped ? "YES" : "NO");
		PreparedStatement ps = c.prepareStatement("INSERT INTO SYS.STANDIN_SOURCE VALUES (?, ?, ?, ?, ?)");
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			ps.setString(1, owner);
			ps.setString(2, name[1]);
			ps.setString(3, kind);
			ps.setLong(4, i + 1);
			ps.setString(5, i + 1 < lines.length ? lines[i] + "\n" : lines[i]);
			ps.executeUpdate();
		}
		ps.close();
		return true;
	}

	// ---------------------------------------------------------------- privileges

	private boolean grant(boolean grant) throws SQLException {
		List<String[]> privs = new ArrayList<String[]>();
		int start = p;
		while (p < t.size() && !at("ON") && !at("TO") && !at("FROM")) {
			if (at("(")) {
				int e = close(p);
				String cols = "";
				for (int i = p + 1; i < e; i++)
					if (!t.get(i).isSymbol(","))
						cols += (cols.isEmpty() ? "" : ",") + t.get(i).name();
				privs.get(privs.size() - 1)[1] = cols;
				p = e + 1;
			} else if (at(",")) {
				p++;
				start = p;
			} else {
				if (p == start)
					privs.add(new String[] { t.get(p).text.toUpperCase(), null });
				else
					privs.get(privs.size() - 1)[0] += " " + t.get(p).text.toUpperCase();
				p++;
			}
		}
		if (accept("ON"))
			return objectGrant(grant, privs);
		if (!accept("TO"))
			accept("FROM");
		List<String> grantees = grantees();
		boolean admin = accept("WITH", "ADMIN", "OPTION");
		for (String[] pr : privs) {
			String priv = pr[0].replace("PRIVILEGES", "").trim();
			boolean role = scalar("SELECT AUTHORIZATION_NAME FROM INFORMATION_SCHEMA.AUTHORIZATIONS"
					+ " WHERE AUTHORIZATION_TYPE = 'ROLE' AND AUTHORIZATION_NAME = ?", unquote(priv)) != null;
			for (String g : grantees) {
				if (role) {
					if (grant)
						exec("GRANT " + quote(unquote(priv)) + " TO " + quote(g) + (admin ? " WITH ADMIN OPTION" : ""));
					else
						exec("REVOKE " + quote(unquote(priv)) + " FROM " + quote(g) + " CASCADE");
				} else {
					// System privileges are only written to the side table. In this stub they
					// neither allow nor block any action by the grantee, unlike the server, which
					// checks them.
					update("DELETE FROM SYS.STANDIN_SYS_PRIVS WHERE GRANTEE = ? AND PRIVILEGE = ?", g, priv);
					if (grant)
						update("INSERT INTO SYS.STANDIN_SYS_PRIVS VALUES (?, ?, ?)", g, priv, admin ? "YES" : "NO");
				}
			}
		}
		return true;
	}

	private boolean objectGrant(boolean grant, List<String[]> privs) throws SQLException {
		if (at("DIRECTORY") || at("JAVA") || at("EDITION"))
			p++;
		String[] name = qname();
		String owner = owner(name);
		if (!accept("TO"))
			accept("FROM");
		List<String> grantees = grantees();
		boolean option = accept("WITH", "GRANT", "OPTION");
		String kind = null;
		if (scalar("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", owner,
				name[1]) != null)
			kind = "TABLE";
		else if (scalar("SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ? AND SEQUENCE_NAME = ?",
				owner, name[1]) != null)
			kind = "SEQUENCE";
		else if (scalar("SELECT NAME FROM SYS.STANDIN_PSM WHERE OWNER = ? AND NAME = ?", owner, name[1]) != null
				|| scalar("SELECT DIRECTORY_NAME FROM SYS.STANDIN_DIRECTORIES WHERE DIRECTORY_NAME = ?", name[1]) != null)
			kind = "OTHER";
		if (kind == null)
			throw new SQLException("user lacks privilege or object not found: " + name[1], "42501", -5501);
		String grantor = currentUser();
		String qn = qn(owner, name[1]);
		for (String[] pr : privs) {
			String priv = pr[0].replace("PRIVILEGES", "").trim();
			String[] expanded = priv.equals("ALL") ? TABLE_ALL_PRIVS : new String[] { priv };
			for (String g : grantees) {
				String engine = null;
				if (kind.equals("TABLE") && (priv.equals("ALL") || contains(ENGINE_OBJ_PRIVS, priv)))
					engine = (priv.equals("ALL") ? "ALL" : priv) + (pr[1] != null ? "(" + quoteList(pr[1]) + ")" : "")
							+ " ON " + qn;
				else if (kind.equals("SEQUENCE") && (priv.equals("SELECT") || priv.equals("ALL")))
					engine = "USAGE ON SEQUENCE " + qn;
				if (engine != null) {
					if (grant)
						exec("GRANT " + engine + " TO " + quote(g) + (option ? " WITH GRANT OPTION" : ""));
					else
						exec("REVOKE " + engine + " FROM " + quote(g) + " CASCADE");
				}
				for (String one : expanded) {
					String[] cols = pr[1] != null ? pr[1].split(",") : new String[] { null };
					for (String col : cols) {
						update("DELETE FROM SYS.STANDIN_OBJ_PRIVS WHERE GRANTEE = ? AND OWNER = ? AND TABLE_NAME = ?"
								+ " AND PRIVILEGE = ? AND COALESCE(COLUMN_NAME, '') = COALESCE(?, '')", g, owner, name[1],
								one, col);
						if (grant)
							update("INSERT INTO SYS.STANDIN_OBJ_PRIVS VALUES (?, ?, ?, ?, ?, ?, ?)", grantor, g, owner,
									name[1], col, one, option ? "YES" : "NO");
					}
				}
			}
		}
		return true;
	}

	private List<String> grantees() {
		List<String> out = new ArrayList<String>();
		while (p < t.size() && !at("WITH") && !at("CASCADE") && !at("FORCE")) {
			if (!at(","))
				out.add(t.get(p).name());
			p++;
		}
		return out;
	}

	private static boolean contains(String[] list, String s) {
		for (String x : list)
			if (x.equals(s))
				return true;
		return false;
	}

	private static String quoteList(String cols) {
		StringBuilder sb = new StringBuilder();
		for (String col : cols.split(","))
			sb.append(sb.length() > 0 ? ", " : "").append(quote(col));
		return sb.toString();
	}

	private static String unquote(String s) {
		return s.startsWith("\"") && s.endsWith("\"") && s.length() > 1 ? s.substring(1, s.length() - 1) : s;
	}

	// ---------------------------------------------------------------- drop

	private boolean drop() throws SQLException {
		boolean isPublic = accept("PUBLIC");
		if (accept("TABLE")) {
			String[] name = qname();
			String owner = owner(name);
			boolean cascade = accept("CASCADE");
			exec("DROP TABLE " + qn(owner, name[1]) + (cascade ? " CASCADE" : ""));
			forget(owner, name[1]);
			Partitions.forget(c, owner, name[1], "TABLE");
			update("DELETE FROM SYS.STANDIN_SEGMENTS WHERE OWNER = ? AND SEGMENT_NAME = ? AND SEGMENT_TYPE = 'TABLE'",
					owner, name[1]);
			update("DELETE FROM SYS.STANDIN_LOBS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name[1]);
			update("DELETE FROM SYS.STANDIN_TAB_STATS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name[1]);
			update("DELETE FROM SYS.STANDIN_COL_STATS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name[1]);
			return true;
		}
		if (accept("VIEW")) {
			String[] name = qname();
			String owner = owner(name);
			exec("DROP VIEW " + qn(owner, name[1]) + (accept("CASCADE") ? " CASCADE" : ""));
			forget(owner, name[1]);
			update("DELETE FROM SYS.STANDIN_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name[1]);
			return true;
		}
		if (accept("SEQUENCE")) {
			String[] name = qname();
			String owner = owner(name);
			exec("DROP SEQUENCE " + qn(owner, name[1]));
			forget(owner, name[1]);
			update("DELETE FROM SYS.STANDIN_SEQUENCES WHERE OWNER = ? AND SEQUENCE_NAME = ?", owner, name[1]);
			return true;
		}
		if (accept("INDEX")) {
			String[] name = qname();
			String owner = owner(name);
			exec("DROP INDEX " + qn(owner, name[1]));
			update("DELETE FROM SYS.STANDIN_INDEX_KEYS WHERE OWNER = ? AND INDEX_NAME = ?", owner, name[1]);
			Partitions.forget(c, owner, name[1], "INDEX");
			update("DELETE FROM SYS.STANDIN_SEGMENTS WHERE OWNER = ? AND SEGMENT_NAME = ? AND SEGMENT_TYPE = 'INDEX'",
					owner, name[1]);
			return true;
		}
		if (accept("SYNONYM")) {
			String[] name = qname();
			String owner = isPublic ? "PUBLIC" : owner(name);
			if (update("DELETE FROM SYS.STANDIN_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?", owner, name[1]) == 0)
				throw new SQLException("user lacks privilege or object not found: " + name[1], "42501", -5501);
			if (!isPublic && scalar("SELECT SYNONYM_NAME FROM INFORMATION_SCHEMA.SYSTEM_SYNONYMS WHERE SYNONYM_SCHEMA = ?"
					+ " AND SYNONYM_NAME = ?", owner, name[1]) != null)
				exec("DROP SYNONYM " + qn(owner, name[1]));
			return true;
		}
		for (String k : PSM_KINDS) {
			if (accept(k)) {
				String kind = k + (accept("BODY") ? " BODY" : "");
				String[] name = qname();
				String owner = owner(name);
				String like = kind.equals("PACKAGE") || kind.equals("TYPE") ? kind + "%" : kind;
				update("DELETE FROM SYS.STANDIN_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE LIKE ?", owner, name[1], like);
				if (update("DELETE FROM SYS.STANDIN_PSM WHERE OWNER = ? AND NAME = ? AND TYPE LIKE ?", owner, name[1], like) == 0)
					throw new SQLException("user lacks privilege or object not found: " + name[1], "42501", -5501);
				forget(owner, name[1]);
				return true;
			}
		}
		if (accept("DIRECTORY")) {
			String dir = t.get(p).name();
			if (update("DELETE FROM SYS.STANDIN_DIRECTORIES WHERE DIRECTORY_NAME = ?", dir) == 0)
				throw new SQLException("user lacks privilege or object not found: " + dir, "42501", -5501);
			return true;
		}
		if (accept("DATABASE", "LINK")) {
			String link = dotted();
			String owner = isPublic ? "PUBLIC" : currentUser();
			if (update("DELETE FROM SYS.STANDIN_DBLINKS WHERE OWNER = ? AND DB_LINK = ?", owner, link) == 0)
				throw new SQLException("user lacks privilege or object not found: " + link, "42501", -5501);
			return true;
		}
		if (accept("LIBRARY")) {
			String[] name = qname();
			if (update("DELETE FROM SYS.STANDIN_LIBRARIES WHERE OWNER = ? AND LIBRARY_NAME = ?", owner(name), name[1]) == 0)
				throw new SQLException("user lacks privilege or object not found: " + name[1], "42501", -5501);
			return true;
		}
		if (accept("TABLESPACE")) {
			String ts = t.get(p).name();
			if (update("DELETE FROM SYS.STANDIN_TABLESPACES WHERE TABLESPACE_NAME = ?", ts) == 0)
				throw new SQLException("user lacks privilege or object not found: " + ts, "42501", -5501);
			update("DELETE FROM SYS.STANDIN_DATA_FILES WHERE TABLESPACE_NAME = ?", ts);
			return true;
		}
		if (accept("ROLE")) {
			String role = t.get(p).name();
			exec("DROP ROLE " + quote(role));
			update("DELETE FROM SYS.STANDIN_SYS_PRIVS WHERE GRANTEE = ?", role);
			update("DELETE FROM SYS.STANDIN_OBJ_PRIVS WHERE GRANTEE = ?", role);
			return true;
		}
		if (accept("USER")) {
			String user = t.get(p).name();
			if (scalar("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", user) != null)
				exec("DROP SCHEMA " + quote(user) + " CASCADE");
			exec("DROP USER " + quote(user));
			String[] byOwner = { "STANDIN_PSM", "STANDIN_SOURCE", "STANDIN_SYNONYMS", "STANDIN_DBLINKS",
					"STANDIN_LIBRARIES", "STANDIN_OBJ_PRIVS", "STANDIN_COLUMNS", "STANDIN_SEGMENTS", "STANDIN_LOBS",
					"STANDIN_SEQUENCES", "STANDIN_VIEWS", "STANDIN_TAB_STATS", "STANDIN_COL_STATS",
					"STANDIN_ENCRYPTED_COLUMNS", "STANDIN_PART_OBJECTS", "STANDIN_PART_KEYS", "STANDIN_PARTITIONS" };
			for (String[] tabs : new String[][] { byOwner, TABLE_RECORDS })
				for (String tab : tabs)
					update("DELETE FROM SYS." + tab + " WHERE OWNER = ?", user);
			update("DELETE FROM SYS.STANDIN_OBJ_PRIVS WHERE GRANTEE = ?", user);
			update("DELETE FROM SYS.STANDIN_SYS_PRIVS WHERE GRANTEE = ?", user);
			update("DELETE FROM SYS.STANDIN_USERS WHERE USERNAME = ?", user);
			return true;
		}
		return false;
	}

	/** Forgets the grants, declared columns and records kept per table of a dropped object. */
	private void forget(String owner, String name) throws SQLException {
		update("DELETE FROM SYS.STANDIN_OBJ_PRIVS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name);
		update("DELETE FROM SYS.STANDIN_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name);
		update("DELETE FROM SYS.STANDIN_ENCRYPTED_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?", owner, name);
		for (String tab : TABLE_RECORDS)
			update("DELETE FROM SYS." + tab + " WHERE OWNER = ? AND TABLE_NAME = ?", owner, name);
	}

	// ---------------------------------------------------------------- token helpers

	boolean at(String... words) {
		if (p + words.length > t.size())
			return false;
		for (int i = 0; i < words.length; i++) {
			Token k = t.get(p + i);
			if (!(k.is(words[i]) || (k.type == SqlLexer.SYMBOL && k.text.equals(words[i]))))
				return false;
		}
		return true;
	}

	boolean accept(String... words) {
		if (!at(words))
			return false;
		p += words.length;
		return true;
	}

	/** [schema.]name at p: {schema or null, name} as the engine stores them. */
	String[] qname() {
		String a = t.get(p++).name();
		if (p + 1 < t.size() && t.get(p).isSymbol(".")) {
			p++;
			return new String[] { a, t.get(p++).name() };
		}
		return new String[] { null, a };
	}

	/** A name that may be dotted, as DB link names are. */
	private String dotted() {
		StringBuilder sb = new StringBuilder(t.get(p++).name());
		while (p + 1 < t.size() && t.get(p).isSymbol(".")) {
			p++;
			sb.append('.').append(t.get(p++).name());
		}
		return sb.toString();
	}

	int close(int open) {
		int depth = 0;
		for (int i = open; i < t.size(); i++) {
			if (t.get(i).isSymbol("("))
				depth++;
			else if (t.get(i).isSymbol(")") && --depth == 0)
				return i;
		}
		return t.size() - 1;
	}

	/** Ranges between the commas of a parenthesised list. */
	List<int[]> split(int from, int to) {
		List<int[]> out = new ArrayList<int[]>();
		int start = from;
		for (int i = from; i <= to; i++) {
			if (i == to || t.get(i).isSymbol(",")) {
				if (i > start)
					out.add(new int[] { start, i });
				start = i + 1;
			} else if (t.get(i).isSymbol("(")) {
				i = close(i);
			}
		}
		return out;
	}

	/** The original text of significant tokens from..to-1. */
	String raw(int from, int to) {
		if (from >= to)
			return "";
		return SqlLexer.join(all, pos.get(from), pos.get(to - 1) + 1);
	}

	String owner(String[] name) throws SQLException {
		return name[0] != null ? name[0] : currentSchema();
	}

	private String currentSchema() throws SQLException {
		return scalar("VALUES CURRENT_SCHEMA");
	}

	private String currentUser() throws SQLException {
		return scalar("VALUES CURRENT_USER");
	}

	static String qn(String schema, String name) {
		return schema == null ? quote(name) : quote(schema) + "." + quote(name);
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static String literal(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	/** The value a token spells: a literal's text, a quoted name's name, a word as written. */
	private static String text(Token k) {
		if (k.type == SqlLexer.STRING)
			return SqlLexer.literal(k);
		if (k.type == SqlLexer.QUOTED)
			return k.name();
		return k.text;
	}

	private static Long number(Token k) {
		return parseLong(k.text);
	}

	private static Long parseLong(String s) {
		try {
			return Long.valueOf(new BigDecimal(s).longValue());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void exec(String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			st.execute(sql);
		} finally {
			st.close();
		}
	}

	int update(String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	String scalar(String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}
}
