/*
 * Hands out home interfaces by delegating every lookup to the shared factory from
 * IpiDocmgrFactoryUtil, through one eagerly created shared instance. The no-argument getters catch
 * any failure and rethrow a ResourceException that names the home and keeps only the cause's
 * message. The three four-argument overloads never attempt a lookup and always throw, so code in
 * this server must use the default getters. getLocalHome adds a local resource home that
 * DocMgrFactory does not declare and lets FactoryException pass through unwrapped.
 */
package com.brarotro.docmgr.util;

import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.ResourceHelperSessionHome;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.remote.SystemConfigHome;
import com.brarotro.tools.remote.FactoryException;

/**
 * Returns internal home interfaces.  These are for use _only_ within the
 * jboss DocManager on the same server.  An exception is thrown if the
 * server, jndi, authentication, etc. tries to be changed.
 *
 */
public final class DocMgrFactoryInternal implements DocMgrFactory
{
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DocMgrFactoryInternal _inst = new DocMgrFactoryInternal();

	public static DocMgrFactoryInternal getInstance()
	{
		return _inst;
	}

	public ResourceHelperSessionHome getResourceHelperHome() throws
																ResourceException
	{
		try
		{
			// Catching Exception also turns runtime errors from the lookup into ResourceException.
			return IpiDocmgrFactoryUtil.getFactory().
				  getResourceHelperSessionHome();
		} catch (Exception exc)
		{
			throw new ResourceException(
				  "Unable to get ResourceHelperSessionHome: " +
				  exc.getMessage());
		}
	}

	public ResourceHelperSessionHome getResourceHelperHome(String server,
		  String library,
		  String user, String pass) throws ResourceException
	{

		// Throws whatever the arguments are, including nulls, so callers can't tell bad parameters
		// from this refusal.
		throw new ResourceException(
			  "Internal Factory cannot change JNDI properties or server authentication.");
	}

	public ResourceHome getResourceHome() throws ResourceException
	{
		try
		{
			return IpiDocmgrFactoryUtil.getFactory().getResourceHome();
		} catch (Exception exc)
		{
			throw new ResourceException("Unable to get ResourceHome: " +
										exc.getMessage());
		}
	}

	public ResourceHome getResourceHome(String server, String library,
										String user, String
										pass) throws
		  ResourceException
	{

		throw new ResourceException(
			  "Internal Factory cannot change JNDI properties or server authentication.");
	}

	public SystemConfigHome getSystemConfigHome() throws ResourceException
	{
		try
		{
			return IpiDocmgrFactoryUtil.getFactory().getSystemConfigHome();
		}
		catch (Exception exc)
		{
			throw new ResourceException("Unable to get SystemConfigHome: " +
										exc.getMessage());
		}
	}

	public SystemConfigHome getSystemConfigHome(String server,
												String library,
												String user,
												String pass) throws
		  ResourceException
	{
		throw new ResourceException(
			  "Internal Factory cannot change JNDI properties or server authentication.");
	}

    /**
     * ExportUtilities calls this to get the home it uses to look up parent resources by primary
     * key.
     */
    public ResourceLocalHome getLocalHome() throws FactoryException
    {
    	return IpiDocmgrFactoryUtil.getFactory().getResourceLocalHome();
    }

}
