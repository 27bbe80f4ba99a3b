/*
 * Runs one index DDL statement at a time on a worker thread and reports whether it failed. The
 * thread sleeps on its own monitor until a caller stores DDL with setIndexDdl, sets m_bIndexReady
 * and calls notify while holding that monitor. It then runs the DDL on the shared Statement and
 * goes back to waiting. The static helpers work across a pool of these threads:
 * getAvailableIndexThread claims an idle one, and waitForIndexThreads blocks until none is busy.
 */
package com.m.expimp.importer;

import com.m.expimp.common.FileManager;
import com.m.msl.logger.MLogger;

import java.sql.SQLException;
import java.sql.Statement;

public class IndexThread extends WorkerThread
{
	private int m_nIdx;
	private Statement m_stmt;
	private FileManager m_fmImportFile;
	private volatile String m_strIndexDdl;
	/**
	 * Wake-up flag, read and reset under this object's monitor; setting it without notify leaves
	 * the thread waiting.
	 */
	public volatile boolean m_bIndexReady = false;
	/**
	 * Set by a failed DDL and never cleared here, so once true it stays true for the rest of the
	 * thread's life.
	 */
	public volatile boolean m_bFailed = false;
	
	public IndexThread(int nIdx, FileManager fmImportFile, Statement stmt)
	{
		super("IndexThread::" + nIdx);
		m_nIdx = nIdx;
		m_fmImportFile = fmImportFile;
		m_stmt = stmt;		
	}
	
	public synchronized String getIndexDdl()
	{
		return m_strIndexDdl;
	}

	public synchronized void setIndexDdl(String indexDdl)
	{
		m_strIndexDdl = indexDdl;
	}	

	/**
	 * Polls every 500 ms until a full pass finds no busy thread; an interrupt is logged and
	 * polling goes on, so this returns only when all threads are idle.
	 */
	public static void waitForIndexThreads(IndexThread []rgThread)
	{
		if(rgThread == null || rgThread.length <= 0)
			return;

		for(;;)
		{
			int i = 0;
			for(; i < rgThread.length; i++)
			{
				if (rgThread[i].isBusy())
					break;
			}

			if (i == rgThread.length)
				break;

			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				MLogger.ERROR(e);
			}
		}
	}

	/**
	 * Returns the index of the first idle thread, or -1 when the array is null, empty or every
	 * thread is busy.
	 */
	public static int getAvailableIndexThread(IndexThread []rgThread, boolean bSetBusy)
	{
		if(rgThread == null || rgThread.length <= 0)
		{
			return -1;
		}

		int nRet = -1;
		int i = 0;

		for(; i < rgThread.length; i++)
		{
			// Checking and setting busy under the thread's monitor keeps two callers from claiming
			// the same thread.
			synchronized(rgThread[i])
			{
				if(rgThread[i].isBusy())
				{
					continue;
				}

				nRet = i;
				if(bSetBusy)
					rgThread[i].setBusy();
				break;
			}
		}

		return nRet;
	}
	
	public void run()
	{
		System.out.println("Begin of IndexThread::" + m_nIdx);

		while(!isStop())
		{
			synchronized(this)
			{
				// Marked idle before waiting, so pool helpers see this thread as free while it
				// sleeps.
				setBusy(false);
				
				while(!m_bIndexReady)
				{
					try
					{
						wait();
					}
					catch(InterruptedException e)
					{
						MLogger.ERROR(e);
					}
				}

				// Clearing the flag inside the monitor means each notify with the flag set runs
				// exactly one DDL.
				m_bIndexReady = false;
				setBusy(true);				
			}
			
			// To stop the thread, a caller must also set m_bIndexReady and notify, because the
			// wait loop only exits on that flag.
			if (isStop())
			{
				break;
			}

			m_fmImportFile.trace("[RESUME]: IndexThread run() resumed. (m_nIdx = " + m_nIdx +
				", m_strIndexDdl = " + m_strIndexDdl + ")",true);
			
			try
			{
				m_stmt.executeUpdate(m_strIndexDdl);
			}
			catch(SQLException e)
			{
				int nErrCode = e.getErrorCode();
				
				// Codes -7104 to -7097 and -7183 leave m_bFailed unchanged; any other SQL error
				// marks the thread failed.
				if((nErrCode >= -7104 && nErrCode <= -7097) || nErrCode == -7183)
				{
					/*Allready Exist DDL*/
				}	
				else
				{
					m_bFailed = true;
					m_fmImportFile.trace("[FAILED] TBR"+nErrCode+ ": " + 
						e.getMessage() + " :\n" + m_strIndexDdl,true);
				}
			}
		}
	}
}
