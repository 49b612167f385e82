/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WorkitemData implements Serializable
{
	public String process;
	public String activity;
	public HashMap properties = new HashMap();

	public Map getProperties()
	{
		return properties;
	}
}
