/*
 * Remote home whose create returns SystemConfig; IpiDocmgrFactory.getSystemConfigHome hands it
 * out.
 */
package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SystemConfigHome extends EJBHome {
    public SystemConfig create() throws CreateException, RemoteException;
}
