/*
 * Remote home used by getRemoteFactory to create remote IpiDocmgrFactory instances.
 */
package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IpiDocmgrFactoryHome extends EJBHome {
  public IpiDocmgrFactory create() throws CreateException,RemoteException;
}
