package com.brarotro.docmgr.startup;

import javax.ejb.EJBLocalObject;

/**
 * Startup and reload operations of the docmgr.
 *
 */
public interface DocmgrStartup extends EJBLocalObject
{
	/**
	 * Performs the docmgr startup.
	 */
	public void startup();

	/**
	 * Reloads the docmgr.
	 */
	public void reload();
}
