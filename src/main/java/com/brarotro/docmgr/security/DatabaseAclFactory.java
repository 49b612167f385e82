package com.brarotro.docmgr.security;

import com.brarotro.docmgr.ejb.DocmgrDataSource;
import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.util.DocmgrException;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.tools.dbutil.DBConnectionUtil;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EntityContext;

import org.apache.log4j.Category;

/**
 * The security factory of the shipped docmgr-config.xml: acl entries kept in DOCMGR_ACL.
 * A resource without entries takes those of its nearest parent that has some, and where no
 * parent has any, everybody has every access. The super user, and everybody while security is
 * disabled, is always allowed. The caller's groups are the configured roles that the caller is in.
 */
public final class DatabaseAclFactory implements AclFactory, AclChecker
{
	private static Category log = Category.getInstance(DatabaseAclFactory.class.getName());
	private static DatabaseAclFactory _inst = new DatabaseAclFactory();

	public static DatabaseAclFactory getInstance()
	{
		return _inst;
	}

	public AclChecker getChecker()
	{
		return this;
	}

	public String getUserHashKey(String userName)
	{
		return ResourceAcl.userKey(userName);
	}

	public boolean checkAccess(final EntityContext ec, ResourceLocal res, int accessMode) throws DocmgrException
	{
		return check(new RoleChecker() {
			public boolean inRole(String roleName) { return ec.isCallerInRole(roleName); }
			public Principal getCallerPrincipal() { return ec.getCallerPrincipal(); }
		}, res.getId().intValue(), accessMode);
	}

	public boolean checkAccess(RoleChecker rc, ResourceData d, int accessMode) throws DocmgrException
	{
		return check(rc, d.id, accessMode);
	}

	public ResourceAcl getResourceAcl(ResourceLocal res)
	{
		try
		{
			return loadAcl(res.getId().intValue());
		}
		catch (SQLException e)
		{
			log.error("Unable to read the acl of " + res.getId() + ": " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The names of the users and groups whose entries grant all the bits of accessType.
	 */
	public ArrayList getAccessList(Resource res, int accessType)
	{
		ArrayList names = new ArrayList();
		try
		{
			ResourceAcl acl = loadAcl(res.getId().intValue());
			for (Iterator i = acl.entries.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				if ((((Integer) entry.getValue()).intValue() & accessType) == accessType)
				{
					names.add(((String) entry.getKey()).substring(2));
				}
			}
		}
		catch (Exception e)
		{
			log.error("Unable to read the access list: " + e.getMessage(), e);
		}
		return names;
	}

	private boolean check(RoleChecker rc, int resourceId, int accessMode) throws DocmgrException
	{
		DocmgrConfig config = DocmgrConfig.getInstance();
		String user = rc.getCallerPrincipal().getName();
		if (config.getSecurityOff() || user.equals(config.getSuperUser()))
		{
			return true;
		}
		ResourceAcl acl;
		try
		{
			acl = loadAcl(resourceId);
		}
		catch (SQLException e)
		{
			throw new DocmgrException("Unable to read the acl of " + resourceId + ": " + e.getMessage());
		}
		if (acl.entries.isEmpty())
		{
			return true;
		}
		int granted = acl.getAccess(ResourceAcl.userKey(user));
		ArrayList roles = config.getRoleList();
		for (int i = 0; i < roles.size(); i++)
		{
			if (rc.inRole((String) roles.get(i)))
			{
				granted |= acl.getAccess(ResourceAcl.groupKey((String) roles.get(i)));
			}
		}
		return (granted & accessMode) == accessMode;
	}

	/**
	 * Reads the entries of the resource, or of its nearest parent that has some; empty entries
	 * when none has.
	 */
	private ResourceAcl loadAcl(int resourceId) throws SQLException
	{
		ResourceAcl acl = new ResourceAcl();
		Connection con = DocmgrDataSource.getConnection();
		PreparedStatement entries = null, parent = null;
		try
		{
			entries = con.prepareStatement("SELECT PRINCIPAL, ACCESSMASK FROM DOCMGR_ACL WHERE RESOURCEID = ?");
			parent = con.prepareStatement("SELECT PARENTID FROM DOCMGR_RESOURCE WHERE ID = ?");
			for (int id = resourceId; id >= 0 && acl.entries.isEmpty();)
			{
				acl.resourceId = id;
				entries.setInt(1, id);
				ResultSet rs = entries.executeQuery();
				while (rs.next())
				{
					acl.entries.put(rs.getString(1), new Integer(rs.getInt(2)));
				}
				rs.close();
				parent.setInt(1, id);
				rs = parent.executeQuery();
				id = rs.next() ? rs.getInt(1) : -1;
				rs.close();
			}
		}
		finally
		{
			DBConnectionUtil.closeConnection(null, parent, null, log);
			DBConnectionUtil.closeConnection(con, entries, null, log);
		}
		return acl;
	}
}
