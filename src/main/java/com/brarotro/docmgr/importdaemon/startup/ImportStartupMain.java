package com.brarotro.docmgr.importdaemon.startup;

/**
 * Starts the import daemon. The import daemon is not part of this code, so there is nothing to
 * start.
 */
public final class ImportStartupMain
{
	private ImportStartupMain()
	{
	}

	public static void internalStartup()
	{
	}
}
