/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IpiWorkflowFactory extends EJBObject
{
	public WorkflowClientHome getWorkflowClientHome() throws RemoteException;

	public WorkitemHome getWorkitemHome() throws RemoteException;
}
