/*
 * Parses command-line style "KEY=value" text into a ParamManager. makeArgString joins the
 * arguments with spaces and passes the result to parseArg, which removes the leading pair on each
 * pass. EXCLUDE, REMAP_TABLESPACE and REMAP_TABLE go to their own manager setters, and every other
 * key goes to setValue. Once every pair is stored, a CFGFILE value, if present, makes the manager
 * load that file.
 */
package com.m.expimp.common;

public class ParseCommand {
	private static final String whiteSpaceChars = " \t\r\n\f";
	private static final char keyValueSeparator = '=';
	private static final String quotationChars = "'\"";

	private String[] args;
	private ParamManager paramManager;

	/**
	 * import interactive command 파라미터 처리
	 * @param args
	 * @param paramManager
	 */
	public ParseCommand(String[] args, ParamManager paramManager) {
		this.args = args;
		this.paramManager = paramManager;
	}

	public void makeArgString() throws Exception {
		StringBuffer sb = new StringBuffer("");
		int argsCnt = args.length;
		for (int i = 0; i < argsCnt; i++) {
			sb.append(args[i]).append(' ');
		}
		parseArg(sb.toString());
	}

	public void parseArg(String args) throws Exception
	{
		String arg;

		while (true) {

			int start = 0;
			int eq;
			int len = args.length();

			if (len <= 0) {
				break;
			}
			for (; start < len; start++) {
				if (whiteSpaceChars.indexOf(args.charAt(start)) == -1) {
					break;
				}
			}
			for (eq = start; eq < len; eq++) {
				if ('=' == args.charAt(eq)) {
					break;
				}
			}

			// When no '=' remains, eq equals len.
			String key = args.substring(start, eq).toUpperCase().trim();

			for (start = eq + 1; start < len; start++) {
				if (whiteSpaceChars.indexOf(args.charAt(start)) == -1) {
					break;
				}
			}

			int valueEnd;
			if(key.equals("USER") || key.equals("TABLE")){
				
				// the value runs up to the word before the next '='
				valueEnd = start;
				for (; valueEnd < len; valueEnd++) 
				{
					if ('='  == args.charAt(valueEnd)) 
					{
						break;
					}
				}
				
				// For example, with "USER=a b TABLE=t" the scan stops at the second '='. It then
				// steps back over "TABLE" to the space before it, so the value "a b" may contain
				// spaces.
				if(valueEnd < len){
					
					valueEnd--;
					
					for(; valueEnd > start; valueEnd--){
						if(whiteSpaceChars.indexOf(args.charAt(valueEnd)) == -1){
							break;
						}
					}
					
					for(; valueEnd > start; valueEnd--){
						if(whiteSpaceChars.indexOf(args.charAt(valueEnd)) != -1){
							break;
						}
					}
		
				}
				
				// When there is no later '=', valueEnd stays at len and the value takes the rest
				// of the line.
				arg = eq < len ? args.substring(start, valueEnd) : "";
			}
			else{
				
				// Other values end at the first whitespace outside quotes. A quote is closed only
				// by the same quote character, so TABLES='a b' stays whole.
				boolean isQuoted = false;
				char quoted = 0;
				
				valueEnd = start;
				
				for(; valueEnd < len; valueEnd++){
					char one = args.charAt(valueEnd);
					if(quotationChars.indexOf(one) != -1){
						if(isQuoted == true){
							if(quoted == args.charAt(valueEnd)){
								isQuoted = false;
							}
						}
						else{
							quoted = args.charAt(valueEnd);
							isQuoted = true;
						}
					}
					else{
						if(isQuoted == false && whiteSpaceChars.indexOf(args.charAt(valueEnd)) != -1){
							break;
						}
					}
				}
				
				
				arg = eq < len ? args.substring(start, valueEnd) : "";
				// QUERY and EXCLUDE keep their single quotes and turn \' into '. Every other key
				// loses its single quotes.
				if (key.equalsIgnoreCase("QUERY")|| key.equalsIgnoreCase("EXCLUDE")){
					arg = arg.replaceAll("\\\\'","'");
				}
				else{
					arg = arg.replaceAll("'","");
				}
				
				// Only these four keys keep their double quotes, and the else branch strips them
				// from every other value.
				if(key.equalsIgnoreCase("USERNAME") || key.equalsIgnoreCase("REMAP_TABLESPACE") || key.equalsIgnoreCase("FROMUSER") || key.equalsIgnoreCase("TOUSER"))
				{
					
				}
				else{
					arg = arg.replaceAll("\"","");
				}
			}
			
			// valueEnd passes len only when no '=' was left, because start became len + 1.
			// Leftover text without '=', such as the space that makeArgString appends, therefore
			// ends parsing.
			if(valueEnd > len) break;
			
			if (key.equalsIgnoreCase("EXCLUDE")) {
				setExcludeParameter(key, arg);
			} else if (key.equalsIgnoreCase("REMAP_TABLESPACE")) {
				setRemapTablespace(key, arg);
			} else if (key.equalsIgnoreCase("REMAP_TABLE")) {
				setRemapTable(key, arg);
			} else {
				setParameter(new StringBuffer().append(key).append("=").append(arg).toString());
			}
			
			// The pair just handled is cut off, and the loop starts again on the rest of the
			// string.
			args = args.substring(valueEnd, len);
		}
		
		String cfgfile = paramManager.getValue("CFGFILE");
		if (cfgfile != null) {
			paramManager.loadParameter(cfgfile);
		}
	}

	private void setParameter(String option) throws Exception {
		// Splits at the first '=', so the value may itself contain '='.
		int idx = option.indexOf('=');
		String name = option.substring(0, idx).trim();
		String value = option.substring(idx + 1, option.length()).trim();
		paramManager.setValue(name, value);
	}
	
	private void setExcludeParameter(String key, String arg) throws Exception {
		paramManager.setExcludeValue(key, arg);
	}
	
	private void setRemapTablespace(String key, String arg) throws Exception {
		paramManager.setRemapTablespace(key, arg);
	}
	
	private void setRemapTable(String key, String arg) throws Exception {
		paramManager.setRemapTable(key, arg);
	}

}
