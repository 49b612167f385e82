package com.brarotro.docmgr.util;

import com.brarotro.docmgr.remote.ResourceHelperSessionHome;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.SystemConfigHome;

/**
 * These are the client docmgr methods you can call to get to the jboss docmgr.
 *
 */
public interface DocMgrFactory
{
    /**
     * This is the same as IpiDocmgrFactoryUtil.getFactory().getResourceHome()
     *
     * @throws ResourceException
     */
    public ResourceHome getResourceHome() throws ResourceException;

    /**
     * This is the same as IpiDocmgrFactoryUtil.getFactory().getResourceHelperSessionHome()
     *
     * @throws ResourceException
     */
    public ResourceHelperSessionHome getResourceHelperHome() throws ResourceException;

    /**
     * This is the same as IpiDocmgrFactoryUtil.getFactory().getSystemConfigHome()
     *
     * @throws ResourceException
     */
    public SystemConfigHome getSystemConfigHome() throws ResourceException;

	/**
	 * Override default connection parameters.
	 */
	public ResourceHome getResourceHome(String server, String library,
                            String user, String pass) throws ResourceException;

	/**
	 * Override default connection parameters.
	 */
	public ResourceHelperSessionHome getResourceHelperHome(String server,
                           String library, String user, String
                           pass) throws ResourceException;

	/**
	 * Override default connection parameters.
	 */
	public SystemConfigHome getSystemConfigHome(String server,
                                                String library,
                                                String user,
                                                String pass) throws
		  ResourceException;
}
