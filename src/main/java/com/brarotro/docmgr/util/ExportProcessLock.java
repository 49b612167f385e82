package com.brarotro.docmgr.util;

/**
 * Control access to the export process - use this class by calling getInstance(). 
 * Call isActive() to discover if an export process is already running.
 */
public final class ExportProcessLock
{
	private static ExportProcessLock instance = new ExportProcessLock();

	public static ExportProcessLock getInstance()
	{
		return instance;
	}

	/**
	 * Only sets a flag and never blocks. Callers check isActive first and call unlock when
	 * finished.
	 */
	public void lock()
	{
		isActive = true;
	}

	public void unlock()
	{
		isActive = false;
	}

	public boolean isActive()
	{
		return isActive;
	}

	private boolean isActive = false;

}
