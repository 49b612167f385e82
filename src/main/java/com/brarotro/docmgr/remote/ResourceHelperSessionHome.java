/*
 * Remote home, obtained from either factory interface, that creates ResourceHelperSession objects.
 */
package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ResourceHelperSessionHome extends EJBHome {

  public ResourceHelperSession create() throws CreateException, RemoteException;
}
