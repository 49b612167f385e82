package com.brarotro.docmgr.security;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.util.DocmgrException;
import com.brarotro.docmgr.util.ResourceData;

import java.util.ArrayList;

import javax.ejb.EntityContext;

/**
 * Decides access to resources for the caller; CheckAccess hands every call to it.
 */
public interface AclChecker
{
	public boolean checkAccess(EntityContext ec, ResourceLocal res, int accessMode) throws DocmgrException;

	public boolean checkAccess(RoleChecker rc, ResourceData d, int accessMode) throws DocmgrException;

	public ResourceAcl getResourceAcl(ResourceLocal res);

	public ArrayList getAccessList(Resource res, int accessType);

	/** Returns the key under which the user's acl entries are kept. */
	public String getUserHashKey(String userName);
}
