package com.brarotro.docmgr.security;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.util.DocmgrException;
import com.brarotro.docmgr.util.ResourceData;

import java.util.ArrayList;

import javax.ejb.EntityContext;

/**
 * Singleton front for access checks. Every call is delegated to the checker of the AclFactory
 * installed through setFactory.
 */
public class CheckAccess
{
    /**
     * Created when the class loads, so getInstance never returns null. The factory starts unset.
     */
    private static CheckAccess _inst = new CheckAccess();
    private AclFactory fact;

	/**
	 * Check access to the given resource using the given access mode.
	 * <p>
	 * accessMode is a bit mask. These are defined in AccessType.AT_*
	 *
	 * @param accessMode a set of bit/accessType pairs, i.e. AT_READ | AT_WRITE
	 * @throws DocmgrException access exception
	 */
	public boolean doCheck(EntityContext ec, ResourceLocal res, int accessMode) throws DocmgrException
	{
		return fact.getChecker().checkAccess(ec, res, accessMode);
	}

	/**
	 *  Check access to the given resource using the given access mode.
	 * <p>
	 * accessMode is a bit mask. These are defined in AccessType.AT_*
	 *
	 * @param accessMode a set of bit/accessType pairs, i.e. AT_READ | AT_WRITE
	 *
	 * @throws DocmgrException access exception
	 */
	public boolean doCheck(RoleChecker rc, ResourceData d, int accessMode) throws DocmgrException
	{
		return fact.getChecker().checkAccess(rc, d, accessMode);
	}

	/**
	 * Get the associated ResourceAcl to the given resource.
	 */
	public ResourceAcl getResourceAcl(ResourceLocal res)
	{
		return fact.getChecker().getResourceAcl(res);
	}

	/**
	 * Returns a ArrayList of users and groups that have the specified access rights.
	 *
	 * @param accessType	an AccessType.AT_* value.
	 */
	public ArrayList getAccessList(Resource res, int accessType)
	{
		return fact.getChecker().getAccessList(res, accessType);
	}

	/**
	 * Returns the key under which the user's acl entries are kept.
	 */
	public String getUserHashKey(String userName)
	{
		return fact.getChecker().getUserHashKey(userName);
	}

	public AclFactory getFactory()
	{
		return fact;
	}

	public static CheckAccess getInstance()
	{
		return _inst;
	}

	/**
	 * Must run before any doCheck, getResourceAcl or getAccessList call, because those dereference
	 * fact directly.
	 */
	public void setFactory(AclFactory fobj)
	{
		this.fact = fobj;
	}
}
