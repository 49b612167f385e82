/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

public interface WorkitemLocal
{
	public Integer getWorkitemId();

	public WorkitemData getData() throws WorkflowException;
}
