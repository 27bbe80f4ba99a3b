/* Stand-in for the maker's toolcom library: LOB storage of one table column. */
package com.m.toolcom;

public class LobColProp
{
	private String column;
	private boolean inRow;
	private String segmentName;
	private String tsName;

	/**
	 * @param column quoted column name
	 * @param inRow storage in row enabled
	 * @param segmentName quoted LOB segment name
	 * @param tsName quoted tablespace
	 */
	public LobColProp(String column, boolean inRow, String segmentName, String tsName)
	{
		this.column = column;
		this.inRow = inRow;
		this.segmentName = segmentName;
		this.tsName = tsName;
	}

	/** "LOB (<col>) STORE AS [<seg>] ([TABLESPACE <ts>] ENABLE|DISABLE STORAGE IN ROW)". */
	public String toDdl()
	{
		StringBuffer sb = new StringBuffer("LOB (").append(Util.quote(column)).append(") STORE AS ");
		if (!Util.isAbsent(segmentName))
			sb.append(Util.quote(segmentName)).append(" ");
		sb.append("(");
		if (!Util.isAbsent(tsName))
			sb.append("TABLESPACE ").append(Util.quote(tsName)).append(" ");
		sb.append(inRow ? "ENABLE" : "DISABLE").append(" STORAGE IN ROW)");
		return sb.toString();
	}
}
