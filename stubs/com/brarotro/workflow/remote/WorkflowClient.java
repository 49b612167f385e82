/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

public interface WorkflowClient extends EJBObject
{
	/**
	 * Starts a workitem of the process at the activity, holding the properties; returns its
	 * handle. The engine then runs the activity's tool, if its settings name one, and ends it.
	 */
	public Handle createWorkitem(String process, String activity, HashMap properties,
		String user, String comment, int priority) throws RemoteException, WorkflowException;
}
