package com.m.expimp.common;

import java.util.ArrayList;
import java.util.List;

public class PSMUtil {

	
	private static final char ASTERIK = '*';
	private static final char SLASH = '/';
	private static final char CR = '\r';
	private static final char LF = '\n';
	private static final char MINUS = '-';
	private static final char DOUBLE_QUOTE = '\"';
	private static final char SINGLE_QUOTE = '\'';
	private static final char DOT = '.';
	
	/**
	 * The peek helpers return this past the end of the script. As an int it cannot clash with any
	 * char value.
	 */
	private static int EOS = -1;

	/**
	 * start is the index of the token's first character, and end is set by the last append. For
	 * word tokens, end is one past the last character.
	 */
	public static class Token
	{
		int start;
		int end;
		
		StringBuffer tokenString = new StringBuffer();
		public Token() {}
		public Token(int start) 
		{
			this.start = start;
			this.end = this.start;
		}
		public Token(CharSequence s, int start) 
		{
			this.tokenString.append(s);
			this.start = start;
			this.end = this.start + s.length();
		}
		
		public String getTokenString(){
			return this.tokenString.toString();
		}
		public void setStart(int start) {
			this.start = start;
			this.end = this.start;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public void append(CharSequence s, int end) {
			this.tokenString.append(s);
			this.end = end;
		}
		public void append(char s, int end) {
			this.tokenString.append(s);
			this.end = end;
		}
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
		public int length() {
			return this.tokenString.length();
		}
		public String toString() {
			StringBuffer sb = new StringBuffer("{[");
			sb.append(this.tokenString);
			sb.append("], ").append(this.start).append(", ").append(this.end);
			sb.append('}');
			return sb.toString();
		}
	};

	public static int peekNext(String script, int index) {
		
		index++;
		
		if(index < script.length())
		{
			return script.charAt(index);
		}
		else {
			return EOS;
		}
	}

	public static int peek(String script, int index) {
		if(index < script.length())
		{
			return script.charAt(index);
		}
		else {
			return EOS;
		}
	}
	
	/**
	 * Copies the opening quote and everything up to and including the next single quote into out.
	 * Returns the index of the closing quote, or script.length() when the quote never closes.
	 */
	public static int collectSingleQuoute(String script, int index, StringBuffer out)
	{
		char one = script.charAt(index);
		out.append(one);
		
		index ++;
		
		for(;index < script.length(); index++){
			one = script.charAt(index);
			out.append(one);
			if(one == '\''){
				break;
			}
		}
		return index;
	}
	
	/**
	 * Works like collectSingleQuoute, so a double-quoted name such as "SCOTT" becomes one token
	 * with its quotes kept.
	 */
	public static int collectDoubleQuote(String script, int index, StringBuffer out)
	{
		char one = script.charAt(index);
		out.append(one);
		
		index ++;
		
		for(;index < script.length(); index++){
			one = script.charAt(index);
			out.append(one);
			if(one == '\"'){
				break;
			}
		}
		return index;
	}
	
	/**
	 * Called on a '-'; skips only when a second '-' follows. Returns the index of the line break's
	 * last character (CRLF counts as one), or the unchanged index when this is not a comment.
	 */
	public static int checkAndSkipLineComments(String script, int index)
	{
		int next = peekNext(script, index);
		
		if(next == EOS) return index;
		
		if(next != MINUS) return index;
		
		index++;
		
		for(;index < script.length(); index++){
			char one = script.charAt(index);
			if(one == CR){
				if(peekNext(script, index) == LF){
					index++;
				}
				index++; // for CR
				break;
			}
			else if(one == LF){
				index++;
				break;
			}
		}
		
		// When no line break follows, the loop stops at script.length(), so this returns the last
		// index and the caller's scan ends.
		return index - 1;
	}
	
	public static int checkAndSkipBlockComments(String script, int index)
	{
		int next = peekNext(script, index);
		
		if(next == EOS) return index;
		
		if(next != ASTERIK) return index;
		
		index++;
		
		for(;index < script.length(); index++){
			char one = script.charAt(index);
			if(one == ASTERIK && peekNext(script, index) == SLASH){
				index +=2;
				break;
			}
		}

		// the caller's loop steps past the returned index
		return index - 1;
	}
	
	/**
	 * The script is returned unchanged unless its first token is CREATE and the token right before
	 * the first dot matches the owner. The owner may be bare, double-quoted or single-quoted, and
	 * the match ignores case.
	 */
	public static String changePSMOwner(String script, String owner){
		
		String upperCaseOwner = owner.toUpperCase();
		
		// Gives a quick exit when the owner text appears nowhere in the script.
		if(script.toUpperCase().indexOf(upperCaseOwner) < 0) return script;

		StringBuffer result = new StringBuffer();
		
		try {
		
			List<Token> tokenList = new ArrayList<Token>();
			
			Token token = new Token();
			int index = 0;
			StringBuffer sb = null;
			for (; index < script.length(); index++) 
			{
				char one = script.charAt(index);
				switch (one)
				{
					case SLASH:
	
						if (token.length() != 0)
						{
							tokenList.add(token);
							token = new Token(index);
						}
						
						// A '/' that is not followed by '*' comes back unchanged and is then
						// passed over as a separator.
						index = checkAndSkipBlockComments(script, index);
						break;
					case MINUS:
						
						if (token.length() != 0)
						{
							tokenList.add(token);
							token = new Token();
						}
	
						index = checkAndSkipLineComments(script, index);
						
						break;
					case DOUBLE_QUOTE:					
						
						if (token.length() != 0)
						{
							tokenList.add(token);
							token = new Token(index);
						}
						
						// The quoted text, quotes included, becomes one token whose case is kept.
						// This is why the owner check below also compares quoted forms while
						// ignoring case.
						sb = new StringBuffer();
						token.setStart(index);
						index = collectDoubleQuote(script, index, sb);
						token.append(sb, index);
						tokenList.add(token);
						token = new Token(index);
						break;
						
					case SINGLE_QUOTE:
						
						if (token.length() != 0)
						{
							tokenList.add(token);
							token = new Token(index);
						}
						sb = new StringBuffer();
						index = collectSingleQuoute(script, index, sb);
						token.append(sb, index);
						tokenList.add(token);
						token = new Token(index);
						break;
					
					case DOT:
						
						if (token.length() != 0)
						{
							tokenList.add(token);
							token = new Token();
						}
						
						// The dot becomes its own one-character token, and its end is where the
						// text after the owner prefix resumes.
						tokenList.add(new Token(".", index));
						break;
						
					default:
						if(Character.isWhitespace(one) || Character.isIdentifierIgnorable(one))
						{
							if (token.length() != 0)
							{
								tokenList.add(token);
								if(token.getTokenString().equalsIgnoreCase("IS")){
									break;
								}
								
								token = new Token();
							}
						}
						else
						{
							if (token.length() == 0) token.setStart(index);
							// Word characters are uppercased, so keywords such as CREATE can be
							// compared with plain equals.
							token.append(Character.toUpperCase(one), index + 1);
						}
				}
				
				// This check runs after every character. A decision is made when the first dot
				// arrives, or when eight tokens pile up without a dot, in which case the script is
				// left alone.
				if(tokenList.size() != 0){
					Token lastToken = tokenList.get(tokenList.size()-1);
					if(lastToken.getTokenString().equals(".") || tokenList.size() >=8 ){
						if(lastToken.getTokenString().equals(".") == false){
							return script;
						}
						
						Token first = tokenList.get(0);
						if(first.getTokenString().equals("CREATE") == false){
							return script;
						}
						
						// For example, take "CREATE PROCEDURE SCOTT.P1" with owner "scott". The
						// tokens are CREATE, PROCEDURE, SCOTT (start 17) and "." (end 23), so the
						// result is "CREATE PROCEDURE " followed by "P1".
						Token preLastToken = tokenList.get(tokenList.size()-2);
						String preLastTokenString = preLastToken.getTokenString();
						if(preLastTokenString.equalsIgnoreCase(upperCaseOwner) || 
						   preLastTokenString.equalsIgnoreCase(new StringBuffer().append("\"").append(upperCaseOwner).append("\"").toString()) ||
						   preLastTokenString.equalsIgnoreCase(new StringBuffer().append("\'").append(upperCaseOwner).append("\'").toString())
						   )
						{
							// remove owner token and the following dot
							result.append(script.substring(0, preLastToken.getStart()));
							result.append(script.substring(lastToken.getEnd(), script.length()));
	
							return result.toString();
						}
					}
				}
			}
			
		} catch (Throwable e) {
			
			throw e;
		}
		
		return script;
	}
}
