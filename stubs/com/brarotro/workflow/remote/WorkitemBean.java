/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.util.HashMap;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;

/** A workitem of the stand-in engine, kept in memory until the engine ends it. */
public class WorkitemBean implements EntityBean
{
	public Integer ejbCreate(String process, String activity, HashMap properties)
	{
		WorkitemData data = new WorkitemData();
		data.process = process;
		data.activity = activity;
		data.properties = new HashMap(properties);
		return WorkflowEngine.add(data);
	}

	public void ejbPostCreate(String process, String activity, HashMap properties)
	{
	}

	public Integer ejbFindByPrimaryKey(Integer id) throws ObjectNotFoundException
	{
		if (!WorkflowEngine.exists(id))
		{
			throw new ObjectNotFoundException("Workitem " + id + " has ended");
		}
		return id;
	}

	public void setEntityContext(EntityContext ctx)
	{
	}

	public void unsetEntityContext()
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbLoad()
	{
	}

	public void ejbStore()
	{
	}
}
