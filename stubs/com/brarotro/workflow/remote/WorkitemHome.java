/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface WorkitemHome extends EJBHome
{
	public Workitem create(String process, String activity, HashMap properties)
		throws CreateException, RemoteException;

	/** Throws FinderException once the workitem has ended. */
	public Workitem findByPrimaryKey(Integer id) throws FinderException, RemoteException;
}
