/* Stand-in for the database server's SQL front end: turns the query forms the engine lacks into
 * ones it runs - (+) outer joins into ANSI joins, CONNECT BY PRIOR / LEVEL into WITH RECURSIVE,
 * names with '#' into quoted names, and drops the flashback clause AS OF TIMESTAMP/SCN. The
 * order of the ? markers is never changed: a form that would need it is left as it is. */
package com.m.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.m.standin.SqlLexer.Token;

final class QueryRewriter {

	private static final Pattern NEEDS = Pattern.compile(
			"\\(\\s*\\+\\s*\\)|\\bconnect\\s+by\\b|#|\\bas\\s+of\\b|tool_utility", Pattern.CASE_INSENSITIVE);

	private static final String[] CLAUSE_END = { "GROUP", "ORDER", "HAVING", "CONNECT", "START", "UNION",
			"INTERSECT", "MINUS", "EXCEPT", "FETCH", "LIMIT", "OFFSET", "FOR" };

	private static final String[] JOIN_WORDS = { "LEFT", "RIGHT", "FULL", "OUTER", "INNER", "CROSS", "NATURAL",
			"JOIN" };

	/** A token, or a parenthesised group whose inside has been rewritten already. */
	private static final class Item {
		final Token token;
		final String inner;

		Item(Token token) {
			this.token = token;
			this.inner = null;
		}

		Item(String inner) {
			this.token = null;
			this.inner = inner;
		}

		boolean space() {
			return token != null && token.type == SqlLexer.SPACE;
		}

		boolean is(String word) {
			return token != null && token.is(word);
		}

		boolean isSymbol(String s) {
			return token != null && token.isSymbol(s);
		}

		boolean isName() {
			return token != null && (token.type == SqlLexer.WORD || token.type == SqlLexer.QUOTED);
		}

		boolean isPlus() {
			return inner != null && inner.trim().equals("+");
		}

		String text() {
			return token != null ? token.text : "(" + inner + ")";
		}
	}

	private int counter;

	private QueryRewriter() {
	}

	static String rewrite(String sql) {
		if (sql == null || !NEEDS.matcher(sql).find())
			return sql;
		List<Token> tokens = SqlLexer.tokenize(sql);
		tokens = renameTokens(tokens);
		return new QueryRewriter().range(tokens, 0, tokens.size());
	}

	/** '#' names become quoted names; sys.tool_utility.X becomes the stand-in function. */
	private static List<Token> renameTokens(List<Token> in) {
		List<Token> out = new ArrayList<Token>(in.size());
		for (int i = 0; i < in.size(); i++) {
			Token t = in.get(i);
			if (t.type == SqlLexer.WORD && t.text.indexOf('#') >= 0) {
				out.add(new Token(SqlLexer.QUOTED, "\"" + t.text.toUpperCase() + "\""));
			} else if (t.is("SYS") && i + 4 < in.size() && in.get(i + 1).isSymbol(".")
					&& in.get(i + 2).is("TOOL_UTILITY") && in.get(i + 3).isSymbol(".")
					&& in.get(i + 4).type == SqlLexer.WORD) {
				out.add(new Token(SqlLexer.WORD, "SYS.TOOL_UTILITY_" + in.get(i + 4).text.toUpperCase()));
				i += 4;
			} else {
				out.add(t);
			}
		}
		return out;
	}

	private String range(List<Token> tokens, int from, int to) {
		List<Item> items = new ArrayList<Item>();
		int i = from;
		while (i < to) {
			Token t = tokens.get(i);
			if (t.isSymbol("(")) {
				int depth = 0;
				int j = i;
				for (; j < to; j++) {
					if (tokens.get(j).isSymbol("("))
						depth++;
					else if (tokens.get(j).isSymbol(")") && --depth == 0)
						break;
				}
				if (j >= to) {
					items.add(new Item(t));
					i++;
					continue;
				}
				items.add(new Item(range(tokens, i + 1, j)));
				i = j + 1;
			} else {
				items.add(new Item(t));
				i++;
			}
		}
		dropFlashback(items);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (int k = 0; k < items.size(); k++) {
			Item it = items.get(k);
			if (it.is("UNION") || it.is("INTERSECT") || it.is("MINUS") || it.is("EXCEPT")) {
				sb.append(block(items.subList(start, k)));
				sb.append(it.text());
				start = k + 1;
			}
		}
		sb.append(block(items.subList(start, items.size())));
		return sb.toString();
	}

	/** AS OF TIMESTAMP expr / AS OF SCN expr: the stand-in keeps no history, so it reads now. */
	private static void dropFlashback(List<Item> items) {
		List<Integer> sig = significant(items);
		for (int s = 0; s + 3 < sig.size(); s++) {
			Item a = items.get(sig.get(s));
			if (!a.is("AS") || !items.get(sig.get(s + 1)).is("OF"))
				continue;
			Item kind = items.get(sig.get(s + 2));
			if (!kind.is("TIMESTAMP") && !kind.is("SCN"))
				continue;
			int last = s + 3;
			Item e = items.get(sig.get(last));
			if (last + 1 < sig.size() && ((e.isName() && items.get(sig.get(last + 1)).inner != null)
					|| (e.is("TIMESTAMP") && items.get(sig.get(last + 1)).token != null
							&& items.get(sig.get(last + 1)).token.type == SqlLexer.STRING)))
				last++;
			int from = sig.get(s);
			while (from > 0 && items.get(from - 1).space())
				from--;
			int to = sig.get(last) + 1;
			items.subList(from, to).clear();
			dropFlashback(items);
			return;
		}
	}

	private static List<Integer> significant(List<Item> items) {
		List<Integer> sig = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).space())
				sig.add(i);
		return sig;
	}

	private static String text(List<Item> items, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(items.get(i).text());
		return sb.toString().trim();
	}

	private static String text(List<Item> items) {
		return text(items, 0, items.size());
	}

	private String block(List<Item> items) {
		List<Integer> sig = significant(items);
		if (sig.isEmpty() || !items.get(sig.get(0)).is("SELECT"))
			return joinRaw(items);
		String s = connectBy(items, sig);
		if (s != null) {
			items = itemsOf(s);
			sig = significant(items);
		}
		String o = outerJoin(items, sig);
		if (o != null)
			return o;
		return s != null ? s : joinRaw(items);
	}

	private static String joinRaw(List<Item> items) {
		StringBuilder sb = new StringBuilder();
		for (Item it : items)
			sb.append(it.text());
		return sb.toString();
	}

	/** Items of an already rewritten text, groups kept whole. */
	private static List<Item> itemsOf(String s) {
		List<Token> tokens = SqlLexer.tokenize(s);
		List<Item> items = new ArrayList<Item>();
		int i = 0;
		while (i < tokens.size()) {
			Token t = tokens.get(i);
			if (t.isSymbol("(")) {
				int depth = 0;
				int j = i;
				for (; j < tokens.size(); j++) {
					if (tokens.get(j).isSymbol("("))
						depth++;
					else if (tokens.get(j).isSymbol(")") && --depth == 0)
						break;
				}
				items.add(new Item(SqlLexer.join(tokens, i + 1, j)));
				i = j + 1;
			} else {
				items.add(new Item(t));
				i++;
			}
		}
		return items;
	}

	private static int find(List<Item> items, List<Integer> sig, int from, String word) {
		for (int s = from; s < sig.size(); s++)
			if (items.get(sig.get(s)).is(word))
				return s;
		return -1;
	}

	private static int clauseEnd(List<Item> items, List<Integer> sig, int from) {
		for (int s = from; s < sig.size(); s++) {
			Item it = items.get(sig.get(s));
			for (String w : CLAUSE_END)
				if (it.is(w))
					return s;
		}
		return sig.size();
	}

	private static boolean hasBind(String s) {
		for (Token t : SqlLexer.tokenize(s))
			if (t.isSymbol("?"))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- CONNECT BY

	private String connectBy(List<Item> items, List<Integer> sig) {
		int sConnect = -1;
		for (int s = 0; s + 1 < sig.size(); s++)
			if (items.get(sig.get(s)).is("CONNECT") && items.get(sig.get(s + 1)).is("BY")) {
				sConnect = s;
				break;
			}
		if (sConnect < 0)
			return null;
		int sFrom = find(items, sig, 1, "FROM");
		if (sFrom < 0 || sFrom > sConnect)
			return null;
		int sWhere = find(items, sig, sFrom, "WHERE");
		if (sWhere > sConnect)
			sWhere = -1;
		int sStart = -1;
		for (int s = sFrom; s + 1 < sig.size(); s++)
			if (items.get(sig.get(s)).is("START") && items.get(sig.get(s + 1)).is("WITH")) {
				sStart = s;
				break;
			}
		int fromEnd = sWhere >= 0 ? sWhere : (sStart >= 0 && sStart < sConnect ? sStart : sConnect);
		// the source: one parenthesised query, with an optional alias
		if (fromEnd - sFrom < 2 || fromEnd - sFrom > 3)
			return null;
		Item src = items.get(sig.get(sFrom + 1));
		if (src.inner == null)
			return null;
		String alias = fromEnd - sFrom == 3 ? items.get(sig.get(sFrom + 2)).text() : null;
		List<String> cols = selectNames(src.inner);
		if (cols == null)
			return null;
		Set<String> colSet = new HashSet<String>();
		for (String c : cols)
			colSet.add(c.toUpperCase());

		int connectFrom = sConnect + 2;
		// NOCYCLE is skipped here and not carried into the recursive query. A loop in the data
		// therefore repeats rows until the level cap at 100. With native CONNECT BY NOCYCLE, the
		// rows that close a loop are left out and the query continues.
		if (connectFrom < sig.size() && items.get(sig.get(connectFrom)).is("NOCYCLE"))
			connectFrom++;
		int connectTo = clauseEnd(items, sig, connectFrom);
		if (sStart > sConnect)
			connectTo = Math.min(connectTo, sStart);
		String startCond = null;
		int startEnd = -1;
		if (sStart >= 0) {
			startEnd = clauseEnd(items, sig, sStart + 2);
			if (sStart < sConnect)
				startEnd = Math.min(startEnd, sConnect);
			startCond = qualify(items, sig, sStart + 2, startEnd, colSet, "CB_S", "CB_S");
		}
		String connectCond = qualify(items, sig, connectFrom, connectTo, colSet, "CB_C", "CB_P");
		if (connectCond == null || (startCond == null && sStart >= 0))
			return null;
		if (hasBind(connectCond) || (startCond != null && hasBind(startCond)))
			return null;

		int n = ++counter;
		StringBuilder colList = new StringBuilder();
		for (int c = 0; c < cols.size(); c++)
			colList.append(c > 0 ? ", " : "").append(cols.get(c));
		StringBuilder sb = new StringBuilder();
		sb.append(levelText(items, 0, sig.get(sFrom) + 1)).append(" (WITH RECURSIVE CB_SRC").append(n).append('(')
				.append(colList).append(") AS (").append(src.inner).append("), CB_TREE").append(n).append('(')
				.append(colList).append(", CB_LEVEL) AS (SELECT CB_S.*, 1 FROM CB_SRC").append(n).append(" CB_S");
		if (startCond != null)
			sb.append(" WHERE ").append(startCond);
		// The recursive query stops at CB_LEVEL 100, so any hierarchy deeper than 100 levels is
		// cut off without an error. CONNECT BY run natively by a database has no such depth limit.
		sb.append(" UNION ALL SELECT CB_C.*, CB_P.CB_LEVEL + 1 FROM CB_SRC").append(n).append(" CB_C JOIN CB_TREE")
				.append(n).append(" CB_P ON ").append(connectCond).append(" WHERE CB_P.CB_LEVEL < 100) SELECT * FROM CB_TREE")
				.append(n).append(") ").append(alias != null ? alias : "CB_Q" + n);
		if (sWhere >= 0) {
			int whereEnd = sStart > sWhere && sStart < sConnect ? sStart : sConnect;
			sb.append(' ').append(levelText(items, sig.get(sWhere), sig.get(whereEnd)));
		}
		int restFrom = Math.max(connectTo, startEnd);
		if (restFrom < sig.size())
			sb.append(' ').append(levelText(items, sig.get(restFrom), items.size()));
		return sb.toString();
	}

	/** Text with the pseudo column LEVEL renamed to the recursive query's CB_LEVEL. */
	private static String levelText(List<Item> items, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			Item it = items.get(i);
			boolean qualified = i > 0 && items.get(i - 1).isSymbol(".");
			sb.append(it.is("LEVEL") && !qualified ? "CB_LEVEL" : it.text());
		}
		return sb.toString().trim();
	}

	/** A CONNECT BY / START WITH condition with PRIOR columns and plain columns qualified. */
	private static String qualify(List<Item> items, List<Integer> sig, int from, int to, Set<String> cols,
			String plain, String prior) {
		if (from >= to)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int s = from; s < to; s++) {
			Item it = items.get(sig.get(s));
			if (it.is("PRIOR")) {
				if (s + 1 >= to || !items.get(sig.get(s + 1)).isName())
					return null;
				sb.append(prior).append('.').append(items.get(sig.get(s + 1)).text()).append(' ');
				s++;
				continue;
			}
			boolean qualified = s > from && items.get(sig.get(s - 1)).isSymbol(".");
			boolean qualifier = s + 1 < to && items.get(sig.get(s + 1)).isSymbol(".");
			if (it.isName() && !qualified && !qualifier && cols.contains(it.token.name()))
				sb.append(plain).append('.').append(it.text()).append(' ');
			else
				sb.append(it.text()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Output names of a query's select list, or null when one cannot be told (as with *). */
	private static List<String> selectNames(String query) {
		List<Token> t = SqlLexer.significant(query);
		if (t.isEmpty() || !t.get(0).is("SELECT"))
			return null;
		List<String> names = new ArrayList<String>();
		int depth = 0;
		Token last = null;
		int i = 1;
		if (i < t.size() && (t.get(i).is("DISTINCT") || t.get(i).is("ALL")))
			i++;
		for (; i < t.size(); i++) {
			Token k = t.get(i);
			if (k.isSymbol("("))
				depth++;
			else if (k.isSymbol(")"))
				depth--;
			if (depth == 0 && (k.isSymbol(",") || k.is("FROM"))) {
				if (last == null || last.isSymbol("*"))
					return null;
				names.add(last.text);
				last = null;
				if (k.is("FROM"))
					return names;
				continue;
			}
			if (depth == 0 && !k.isSymbol(")"))
				last = k.type == SqlLexer.WORD || k.type == SqlLexer.QUOTED || k.isSymbol("*") ? k : null;
			else if (depth == 0)
				last = null;
		}
		return null;
	}

	// ---------------------------------------------------------------- (+) outer joins

	private String outerJoin(List<Item> items, List<Integer> sig) {
		boolean any = false;
		for (int s : sig)
			if (items.get(s).isPlus())
				any = true;
		if (!any)
			return null;
		int sFrom = find(items, sig, 1, "FROM");
		int sWhere = sFrom < 0 ? -1 : find(items, sig, sFrom, "WHERE");
		if (sWhere < 0)
			return null;
		int sEnd = clauseEnd(items, sig, sWhere + 1);

		// FROM elements
		List<int[]> elems = new ArrayList<int[]>();
		int start = sFrom + 1;
		for (int s = sFrom + 1; s <= sWhere; s++) {
			if (s == sWhere || items.get(sig.get(s)).isSymbol(",")) {
				if (s == start)
					return null;
				elems.add(new int[] { start, s });
				start = s + 1;
			}
		}
		Map<String, Integer> aliasOf = new HashMap<String, Integer>();
		for (int e = 0; e < elems.size(); e++)
			for (String a : aliases(items, sig, elems.get(e)[0], elems.get(e)[1]))
				aliasOf.put(a, e);

		// WHERE conjuncts
		List<int[]> conj = new ArrayList<int[]>();
		start = sWhere + 1;
		boolean between = false;
		for (int s = sWhere + 1; s <= sEnd; s++) {
			if (s < sEnd && items.get(sig.get(s)).is("BETWEEN"))
				between = true;
			if (s == sEnd || items.get(sig.get(s)).is("AND")) {
				if (s < sEnd && between) {
					between = false;
					continue;
				}
				if (s == start)
					return null;
				conj.add(new int[] { start, s });
				start = s + 1;
			}
		}

		int n = elems.size();
		List<List<String>> on = new ArrayList<List<String>>();
		List<Set<Integer>> partners = new ArrayList<Set<Integer>>();
		for (int e = 0; e < n; e++) {
			on.add(new ArrayList<String>());
			partners.add(new HashSet<Integer>());
		}
		List<String> rest = new ArrayList<String>();
		for (int[] c : conj) {
			String outer = null;
			Set<String> others = new HashSet<String>();
			StringBuilder cond = new StringBuilder();
			for (int s = c[0]; s < c[1]; s++) {
				Item it = items.get(sig.get(s));
				if (it.isPlus()) {
					if (s - 3 < c[0] || !items.get(sig.get(s - 2)).isSymbol(".") || !items.get(sig.get(s - 3)).isName())
						return null;
					String a = items.get(sig.get(s - 3)).token.name();
					if (outer != null && !outer.equals(a))
						return null;
					outer = a;
				} else if (it.isName() && s + 2 < c[1] && items.get(sig.get(s + 1)).isSymbol(".")
						&& items.get(sig.get(s + 2)).isName() && (s == c[0] || !items.get(sig.get(s - 1)).isSymbol("."))) {
					others.add(it.token.name());
				}
			}
			if (outer == null) {
				rest.add(text(items, sig.get(c[0]), sig.get(c[1] - 1) + 1));
				continue;
			}
			for (int i = sig.get(c[0]); i <= sig.get(c[1] - 1); i++)
				if (!items.get(i).isPlus())
					cond.append(items.get(i).text());
			String condText = cond.toString().trim();
			if (hasBind(condText))
				return null;
			Integer oe = aliasOf.get(outer);
			if (oe == null)
				return null;
			others.remove(outer);
			for (String a : others) {
				Integer pe = aliasOf.get(a);
				if (pe == null)
					return null;
				partners.get(oe).add(pe);
			}
			on.get(oe).add(condText);
		}

		String[] elemText = new String[n];
		for (int e = 0; e < n; e++)
			elemText[e] = text(items, sig.get(elems.get(e)[0]), sig.get(elems.get(e)[1] - 1) + 1);

		StringBuilder from = new StringBuilder();
		if (n == 2 && !on.get(0).isEmpty() && partners.get(0).contains(1) && on.get(1).isEmpty()) {
			from.append(elemText[0]).append(" RIGHT OUTER JOIN ").append(elemText[1]).append(" ON (")
					.append(String.join(" AND ", on.get(0))).append(')');
		} else {
			List<Integer> order = new ArrayList<Integer>();
			List<Integer> left = new ArrayList<Integer>();
			for (int e = 0; e < n; e++)
				left.add(e);
			while (!left.isEmpty()) {
				int pick = -1;
				for (int k = 0; k < left.size() && pick < 0; k++)
					if (order.containsAll(partners.get(left.get(k))))
						pick = k;
				if (pick < 0)
					return null;
				order.add(left.remove(pick));
			}
			for (int k = 0; k < n; k++)
				if (order.get(k) != k && hasBind(elemText[order.get(k)]))
					return null;
			for (int k = 0; k < n; k++) {
				int e = order.get(k);
				if (k == 0)
					from.append(elemText[e]);
				else if (!on.get(e).isEmpty())
					from.append(" LEFT OUTER JOIN ").append(elemText[e]).append(" ON (")
							.append(String.join(" AND ", on.get(e))).append(')');
				else
					from.append(" CROSS JOIN ").append(elemText[e]);
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(joinRaw(items.subList(0, sig.get(sFrom) + 1))).append(' ').append(from);
		if (!rest.isEmpty())
			sb.append(" WHERE ").append(String.join(" AND ", rest));
		if (sEnd < sig.size())
			sb.append(' ').append(joinRaw(items.subList(sig.get(sEnd), items.size())));
		else
			sb.append(' ');
		return sb.toString();
	}

	/** Correlation names a FROM element introduces: its alias, or its table name without one. */
	private static List<String> aliases(List<Item> items, List<Integer> sig, int from, int to) {
		List<String> out = new ArrayList<String>();
		int partStart = from;
		for (int s = from; s <= to; s++) {
			if (s == to || items.get(sig.get(s)).is("JOIN")) {
				int end = s;
				for (int k = partStart; k < s; k++)
					if (items.get(sig.get(k)).is("ON") || items.get(sig.get(k)).is("USING")) {
						end = k;
						break;
					}
				for (int k = end - 1; k >= partStart; k--) {
					Item it = items.get(sig.get(k));
					if (it.isName() && !isJoinWord(it)) {
						out.add(it.token.name());
						break;
					}
				}
				partStart = s + 1;
			}
		}
		return out;
	}

	private static boolean isJoinWord(Item it) {
		for (String w : JOIN_WORDS)
			if (it.is(w))
				return true;
		return false;
	}
}
