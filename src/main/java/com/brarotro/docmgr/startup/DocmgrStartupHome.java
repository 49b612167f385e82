/*
 * Local EJB home whose create returns the bean DocmgrStartupMain starts.
 */
package com.brarotro.docmgr.startup;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface DocmgrStartupHome extends EJBLocalHome
{
	public DocmgrStartup create() throws CreateException;
}
