package com.m.expimp.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the connections of one export or import run: the main connection, which reads the
 * dictionary and runs the DDL, and one table connection per worker thread (THREAD_CNT). Table
 * connections do not commit on their own; the row loaders commit when their load is done.
 */
public class ConnManager
{
	private static final String DRIVER = "com.m.internal.jdbc.MInternalDriver";
	private static final String URL_PREFIX = "jdbc:internal:thin:@";

	private String userName;
	private String passWord;
	private String ip;
	private String port;
	private String sid;
	private int threadCnt;
	private String characterSet;

	private Connection mainConn;
	private Connection[] tableConn;

	/**
	 * The product name is accepted for the callers' sake; the connection does not use it.
	 */
	public ConnManager(String userName, String passWord, String ip, String port, String sid,
		int threadCnt, String characterSet, String product)
	{
		this.userName = userName;
		this.passWord = passWord;
		this.ip = ip;
		this.port = port;
		this.sid = sid;
		this.threadCnt = threadCnt;
		this.characterSet = characterSet;
	}

	public void dbConnect() throws SQLException, ClassNotFoundException
	{
		// Loads the driver class so DriverManager can find it; a driver missing from the class
		// path throws ClassNotFoundException here.
		Class.forName(DRIVER);

		// The thin URL joins host, port and SID with colons, giving URL_PREFIX + "host:port:sid".
		String url = URL_PREFIX + ip + ":" + port + ":" + sid;
		Properties props = new Properties();
		props.put("user", userName);
		props.put("password", passWord);
		// An empty character set leaves the server's own.
		if(characterSet != null && characterSet.length() > 0)
		{
			props.put("CHARACTER_SET", characterSet);
		}

		// The main connection keeps the JDBC default of auto-commit.
		mainConn = DriverManager.getConnection(url, props);

		// One table connection per thread, so a threadCnt of 0 opens none. The array is stored
		// before the loop, so if one open fails, the connections opened so far can still be
		// released by close.
		tableConn = new Connection[threadCnt];
		for(int i = 0; i < threadCnt; i++)
		{
			tableConn[i] = DriverManager.getConnection(url, props);
			tableConn[i].setAutoCommit(false);
		}
	}

	public Connection getMainConn()
	{
		return mainConn;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public Connection[] getTableConn()
	{
		return tableConn;
	}

	public int getThreadCnt()
	{
		return threadCnt;
	}

	/**
	 * Closes every connection that was opened; work a table connection did not commit is rolled
	 * back.
	 */
	public void close()
	{
		// Null when dbConnect never ran or failed before the array was made; null slots are
		// skipped by close(Connection).
		if(tableConn != null)
		{
			for(int i = 0; i < tableConn.length; i++)
			{
				close(tableConn[i]);
			}
		}
		close(mainConn);
	}

	/**
	 * A failed close is swallowed so the remaining connections still get closed.
	 */
	private static void close(Connection conn)
	{
		if(conn == null)
		{
			return;
		}
		try
		{
			conn.close();
		}
		catch(SQLException e)
		{
			// the connection is unusable already
		}
	}
}
