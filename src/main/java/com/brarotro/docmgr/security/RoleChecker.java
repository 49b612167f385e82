/*
 * Supplies the caller's role tests and principal for CheckAccess.doCheck.
 */
package com.brarotro.docmgr.security;

import java.security.Principal;

public interface RoleChecker
{
	public boolean inRole(String roleName);
	public Principal getCallerPrincipal();
}
