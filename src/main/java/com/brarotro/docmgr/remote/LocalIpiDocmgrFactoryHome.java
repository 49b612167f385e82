/*
 * Local home that IpiDocmgrFactoryUtil caches and calls create on for LocalIpiDocmgrFactory.
 */
package com.brarotro.docmgr.remote;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface LocalIpiDocmgrFactoryHome extends EJBLocalHome {

	public LocalIpiDocmgrFactory create() throws CreateException;

}
