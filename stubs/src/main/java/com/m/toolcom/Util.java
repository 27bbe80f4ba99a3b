/* Stand-in for the maker's toolcom library: byte/number helpers of the dump format, hex file
 * names, padding and directory helpers. */
package com.m.toolcom;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

public class Util
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Big-endian value of len bytes; 4 bytes give the signed int, fewer give an unsigned value. */
	public static int byte2int(byte[] b, int off, int len)
	{
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** Big-endian value of len bytes. */
	public static long byte2long(byte[] b, int off, int len)
	{
		long v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** Writes the low len bytes of v big-endian at off. */
	public static void int2bytes(int v, byte[] buf, int off, int len)
	{
		for (int i = len - 1; i >= 0; i--)
		{
			buf[off + i] = (byte) v;
			v >>>= 8;
		}
	}

	/** Writes the low len bytes of v big-endian at off. */
	public static void long2bytes(long v, byte[] buf, int off, int len)
	{
		for (int i = len - 1; i >= 0; i--)
		{
			buf[off + i] = (byte) v;
			v >>>= 8;
		}
	}

	/** Upper-case hex of the string's bytes in the given charset, two digits per byte. */
	public static String toHexaString(String s, String charsetName) throws UnsupportedEncodingException
	{
		byte[] bytes = s.getBytes(charsetName);
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]);
			sb.append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/** n copies of c; "" when n is 0 or less. */
	public static String makeSpaceStr(char c, int n)
	{
		StringBuffer sb = new StringBuffer(Math.max(n, 0));
		for (int i = 0; i < n; i++)
			sb.append(c);
		return sb.toString();
	}

	/** Creates the directory and its parents if missing; null if it cannot be had. */
	public static File makeDirectory(String path)
	{
		File dir = new File(path);
		if (!dir.isDirectory())
			dir.mkdirs();
		return dir.isDirectory() ? dir : null;
	}

	/** Deletes the directory tree; nothing happens when it is absent. */
	public static void removeDirectory(String path) throws IOException
	{
		remove(new File(path));
	}

	private static void remove(File f) throws IOException
	{
		boolean link = Files.isSymbolicLink(f.toPath());
		if (!link && !f.exists())
			return;
		// A link is removed itself; the tree it points to is left alone.
		File[] children = (!link && f.isDirectory()) ? f.listFiles() : null;
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				remove(children[i]);
		}
		if (!f.delete())
			throw new IOException("Cannot delete " + f.getPath());
	}

	/** Wraps a bare identifier in double quotes; a quoted one or null comes back unchanged. */
	static String quote(String s)
	{
		if (s == null || s.startsWith("\""))
			return s;
		return "\"" + s + "\"";
	}

	/** The name quoted, or with its quotes stripped when removeQuotes is set. */
	static String name(String s, boolean removeQuotes)
	{
		if (s == null)
			return null;
		return removeQuotes ? s.replace("\"", "") : quote(s);
	}

	/** True for an absent name: null, "" or the two-character string "". */
	static boolean isAbsent(String s)
	{
		return s == null || s.trim().length() == 0 || s.equals("\"\"");
	}

	/** The names joined with ", ". */
	static String join(String[] names)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(names[i]);
		}
		return sb.toString();
	}
}
