/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.util.Map;

public interface WorkflowClassTool
{
	public Boolean runTool(ActivityItemLocal actItem, Map extendedAttributes) throws AuditRollbackException;
}
