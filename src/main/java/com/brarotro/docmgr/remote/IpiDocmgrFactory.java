/*
 * Remote factory that hands out the remote homes for resources, resource helper sessions and
 * system configuration; each getter may throw RemoteException.
 */
package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IpiDocmgrFactory extends EJBObject {
	
	
  public ResourceHome getResourceHome() 
    throws RemoteException;  

  public ResourceHelperSessionHome getResourceHelperSessionHome()
    throws RemoteException;

	public SystemConfigHome getSystemConfigHome()
		throws RemoteException;

}
