package com.brarotro.docmgr.security;

/**
 * A security implementation. The class named by docmgr-config.xml's security-factory implements
 * it and has a public static getInstance().
 */
public interface AclFactory
{
	public AclChecker getChecker();
}
