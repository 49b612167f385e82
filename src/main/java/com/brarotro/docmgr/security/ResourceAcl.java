package com.brarotro.docmgr.security;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The acl entries that apply to a resource: its own, or those of its nearest parent that has
 * some. Each entry maps a user or group key to the AccessType bits it grants.
 */
public class ResourceAcl implements Serializable
{
	/** The resource that holds the entries. */
	public int resourceId;
	public HashMap entries = new HashMap();

	public static String userKey(String userName)
	{
		return "U:" + userName;
	}

	public static String groupKey(String groupName)
	{
		return "G:" + groupName;
	}

	/** The bits granted to the key; 0 when it has no entry. */
	public int getAccess(String key)
	{
		Integer bits = (Integer) entries.get(key);
		return bits == null ? 0 : bits.intValue();
	}
}
