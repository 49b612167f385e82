package com.brarotro.tools.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects the configuration errors that each application records while it loads its settings,
 * and holds the docmgr check that is run after loading.
 */
public final class CheckConfig
{
	public static final String APP_DOCMGR = "docmgr";

	public static final int STATUS_NO_TEST = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = 2;

	/** Checks of the docmgr that need its running services. */
	public interface DocmgrCheck
	{
		/** Tests that a login can be checked; returns one of the STATUS_ values. */
		public int login();
	}

	private static HashMap logs = new HashMap();
	private static DocmgrCheck docmgr;

	private CheckConfig()
	{
	}

	/** Forgets the errors recorded for the application, before it loads again. */
	public static synchronized void resetConfigLog(String app)
	{
		logs.put(app, new ArrayList());
	}

	/** Records one configuration error: the setting, its line (0 when unknown) and the message. */
	public static synchronized void configLog(String app, String setting, int line, String message)
	{
		if (!logs.containsKey(app))
		{
			resetConfigLog(app);
		}
		((ArrayList) logs.get(app)).add(setting + "(" + line + "): " + message);
	}

	/** Returns the errors recorded for the application since its last reset. */
	public static synchronized ArrayList getConfigLog(String app)
	{
		ArrayList list = (ArrayList) logs.get(app);
		return list == null ? new ArrayList() : new ArrayList(list);
	}

	public static synchronized void setDocmgr(DocmgrCheck check)
	{
		docmgr = check;
	}

	/** Runs the docmgr login check; STATUS_NO_TEST when none is registered. */
	public static int checkDocmgrLogin()
	{
		DocmgrCheck check;
		synchronized (CheckConfig.class)
		{
			check = docmgr;
		}
		return check == null ? STATUS_NO_TEST : check.login();
	}
}
