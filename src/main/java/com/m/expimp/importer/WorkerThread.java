package com.m.expimp.importer;

/**
 * A named worker with a busy flag and a stop request, both safe to read from other threads.
 */
public class WorkerThread extends Thread
{
	private volatile boolean busy = false;
	private volatile boolean stop = false;

	public WorkerThread(String name)
	{
		super(name);
	}

	public boolean isBusy()
	{
		return busy;
	}

	/**
	 * Only sets the flag; clearing it takes setBusy(false).
	 */
	public void setBusy()
	{
		busy = true;
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/**
	 * Only a flag: nothing here interrupts the thread, which stops when it checks isStop.
	 */
	public void setStop()
	{
		stop = true;
	}

	public boolean isStop()
	{
		return stop;
	}
}
