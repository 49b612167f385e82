/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import javax.ejb.EJBException;
import javax.naming.InitialContext;

import com.brarotro.docmgr.ejb.SessionBeanSupport;

public class IpiWorkflowFactoryBean extends SessionBeanSupport
{
	public WorkflowClientHome getWorkflowClientHome()
	{
		return (WorkflowClientHome) lookup("java:comp/env/ejb/WorkflowClientHome");
	}

	public WorkitemHome getWorkitemHome()
	{
		return (WorkitemHome) lookup("java:comp/env/ejb/WorkitemHome");
	}

	static Object lookup(String name)
	{
		try
		{
			return new InitialContext().lookup(name);
		}
		catch (Exception e)
		{
			throw new EJBException("Unable to find " + name + ": " + e.getMessage());
		}
	}
}
