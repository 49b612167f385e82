/*
 * Hands out bean homes by looking up java:comp/env/ejb/<name> and keeping each result in one
 * static map that all instances of the bean share. Each getter for a held home passes its fixed
 * name to home. That method returns the cached object, or performs the lookup and caches it. A
 * failed lookup throws EJBException and caches nothing, so the next call tries again.
 */
package com.brarotro.docmgr.ejb;

import com.brarotro.docmgr.importdaemon.startup.ImportStartupHome;
import com.brarotro.docmgr.local.ResourceAccessHome;
import com.brarotro.docmgr.local.ResourceFieldsHome;
import com.brarotro.docmgr.local.ResourceFileHome;
import com.brarotro.docmgr.local.ResourceFilePartHome;
import com.brarotro.docmgr.local.ResourceFileTextHome;
import com.brarotro.docmgr.remote.DaemonHelperHome;
import com.brarotro.docmgr.remote.ResourceHelperSessionHome;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.remote.SystemConfigHome;
import com.brarotro.docmgr.startup.DocmgrStartupHome;

import java.util.HashMap;

import javax.ejb.EJBException;
import javax.naming.InitialContext;

/**
 * Stateless session bean behind IpiDocmgrFactory (remote) and LocalIpiDocmgrFactory (local). It
 * hands out the homes of its ejb-refs, cached across calls until clearCache. The homes of beans
 * that this code does not hold are null.
 */
public class IpiDocmgrFactoryBean extends SessionBeanSupport
{
	/**
	 * Keyed by the ejb-ref name without the ejb/ prefix. It is static, so it outlives bean
	 * instances, and every access synchronizes on the map itself.
	 */
	private static HashMap cache = new HashMap();

	/** Forgets the cached homes, so that the next call looks them up again. */
	public static void clearCache()
	{
		synchronized (cache)
		{
			cache.clear();
		}
	}

	private Object home(String name)
	{
		// Check, lookup and store all run under one lock, so two callers asking for the same
		// missing name look it up only once.
		synchronized (cache)
		{
			Object home = cache.get(name);
			if (home == null)
			{
				try
				{
					home = new InitialContext().lookup("java:comp/env/ejb/" + name);
				}
				catch (Exception e)
				{
					throw new EJBException("Unable to find ejb/" + name + ": " + e.getMessage());
				}
				// Stored only after a successful lookup. A null result is stored too, but get then
				// returns null, so that name is looked up again next time.
				cache.put(name, home);
			}
			return home;
		}
	}

	public ResourceHome getResourceHome()
	{
		return (ResourceHome) home("ResourceHome");
	}

	public ResourceLocalHome getResourceLocalHome()
	{
		return (ResourceLocalHome) home("ResourceLocalHome");
	}

	public ResourceHelperSessionHome getResourceHelperSessionHome()
	{
		return (ResourceHelperSessionHome) home("ResourceHelperSessionHome");
	}

	public SystemConfigHome getSystemConfigHome()
	{
		return (SystemConfigHome) home("SystemConfigHome");
	}

	public DocmgrStartupHome getDocmgrStartupHome()
	{
		return (DocmgrStartupHome) home("DocmgrStartupHome");
	}

	public DaemonHelperHome getDaemonHelperHome()
	{
		return null;
	}

	public ImportStartupHome getImportStartupHome()
	{
		return null;
	}

	public ResourceFileHome getResourceFileHome()
	{
		return null;
	}

	public ResourceFilePartHome getResourceFilePartHome()
	{
		return null;
	}

	public ResourceFileTextHome getResourceFileTextHome()
	{
		return null;
	}

	public ResourceAccessHome getResourceAccessHome()
	{
		return null;
	}

	public ResourceFieldsHome getResourceFieldsHome()
	{
		return null;
	}
}
