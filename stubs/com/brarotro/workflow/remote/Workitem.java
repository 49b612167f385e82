/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import javax.ejb.EJBObject;

public interface Workitem extends EJBObject
{
}
