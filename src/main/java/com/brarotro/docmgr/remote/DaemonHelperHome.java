/*
 * Local home whose create call returns a DaemonHelper session object.
 */
package com.brarotro.docmgr.remote;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface DaemonHelperHome extends EJBLocalHome {
  public DaemonHelper create() throws CreateException;
}
