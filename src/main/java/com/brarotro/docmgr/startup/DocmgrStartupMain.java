package com.brarotro.docmgr.startup;

import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.tools.remote.OutputLogger;

/**
 *
 * This class calls into the startup method of the DocmgrStartup bean.
 */
public class DocmgrStartupMain
{
	private DocmgrStartupMain()
	{
		// prevent direct initializing
	}

	/**
	 * Creates the DocmgrStartup bean and runs its startup. Errors are
	 * logged and not rethrown.
	 *
	 */
	public static void internalStartup()
	{
		// Any failure, from home lookup through startup, is only logged, so callers cannot tell
		// whether startup ran.
		try
		{
			DocmgrStartupHome home =
				  IpiDocmgrFactoryUtil.getFactory().getDocmgrStartupHome();
			DocmgrStartup bean = home.create();
			bean.startup();
		} catch (Exception exc)
		{
			OutputLogger.println(exc.getMessage());
			exc.printStackTrace();
		}
	}
}
