/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.Handle;

import com.brarotro.docmgr.ejb.SessionBeanSupport;

public class WorkflowClientBean extends SessionBeanSupport
{
	public Handle createWorkitem(String process, String activity, HashMap properties, String user,
		String comment, int priority)
	{
		try
		{
			Workitem item = ((WorkitemHome) IpiWorkflowFactoryBean.lookup("java:comp/env/ejb/WorkitemHome"))
				.create(process, activity, properties);
			WorkflowEngine.run((Integer) item.getPrimaryKey());
			return item.getHandle();
		}
		catch (Exception e)
		{
			throw new EJBException(e);
		}
	}
}
