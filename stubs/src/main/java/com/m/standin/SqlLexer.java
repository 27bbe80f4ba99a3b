/* Stand-in for the database server's SQL front end: splits a statement text into tokens so that
 * SqlTranslator can rewrite and parse it without touching string literals or quoted names. */
package com.m.standin;

import java.util.ArrayList;
import java.util.List;

final class SqlLexer {

	static final int SPACE = 0;
	static final int WORD = 1;
	static final int QUOTED = 2;
	static final int STRING = 3;
	static final int NUMBER = 4;
	static final int SYMBOL = 5;

	static final class Token {
		final int type;
		final String text;

		Token(int type, String text) {
			this.type = type;
			this.text = text;
		}

		boolean is(String word) {
			return type == WORD && text.equalsIgnoreCase(word);
		}

		boolean isSymbol(String s) {
			return type == SYMBOL && text.equals(s);
		}

		/** The name as the engine stores it: quoted names as written, others upper case. */
		String name() {
			if (type == QUOTED)
				return text.substring(1, text.length() - 1).replace("\"\"", "\"");
			return text.toUpperCase();
		}

		public String toString() {
			return text;
		}
	}

	private SqlLexer() {
	}

	/** Every token of the text, white space and comments included, so that joining gives it back. */
	static List<Token> tokenize(String sql) {
		List<Token> list = new ArrayList<Token>();
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				while (i < n && Character.isWhitespace(sql.charAt(i)))
					i++;
				list.add(new Token(SPACE, sql.substring(start, i)));
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				while (i < n && sql.charAt(i) != '\n')
					i++;
				list.add(new Token(SPACE, sql.substring(start, i)));
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
				list.add(new Token(SPACE, sql.substring(start, i)));
			} else if (c == '\'') {
				i = skipQuoted(sql, i, '\'');
				list.add(new Token(STRING, sql.substring(start, i)));
			} else if (c == '"') {
				i = skipQuoted(sql, i, '"');
				list.add(new Token(QUOTED, sql.substring(start, i)));
			} else if ((c == 'N' || c == 'n') && i + 1 < n && sql.charAt(i + 1) == '\'') {
				i = skipQuoted(sql, i + 1, '\'');
				list.add(new Token(STRING, sql.substring(start, i)));
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && isWordChar(sql.charAt(i)))
					i++;
				list.add(new Token(WORD, sql.substring(start, i)));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				list.add(new Token(NUMBER, sql.substring(start, i)));
			} else {
				String two = i + 1 < n ? sql.substring(i, i + 2) : "";
				if (two.equals("||") || two.equals("<=") || two.equals(">=") || two.equals("<>")
						|| two.equals("!=") || two.equals("=>") || two.equals(":="))
					i += 2;
				else
					i++;
				list.add(new Token(SYMBOL, sql.substring(start, i)));
			}
		}
		return list;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/**
	 * An unclosed quote, like an unclosed comment, runs to the end of the text without any error.
	 * A server front end rejects such a statement.
	 */
	private static int skipQuoted(String sql, int i, char q) {
		int n = sql.length();
		i++;
		while (i < n) {
			if (sql.charAt(i) == q) {
				if (i + 1 < n && sql.charAt(i + 1) == q) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return n;
	}

	/** The tokens without white space and comments. */
	static List<Token> significant(String sql) {
		List<Token> all = tokenize(sql);
		List<Token> list = new ArrayList<Token>(all.size());
		for (Token t : all)
			if (t.type != SPACE)
				list.add(t);
		return list;
	}

	/** The text of a string literal token without its quotes. */
	static String literal(Token t) {
		String s = t.text;
		if (s.startsWith("N") || s.startsWith("n"))
			s = s.substring(1);
		return s.substring(1, s.length() - 1).replace("''", "'");
	}

	static String join(List<Token> tokens, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(tokens.get(i).text);
		return sb.toString();
	}
}
