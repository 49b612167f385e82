/*
 * Answers each configuration query by reading the DocmgrConfig or EntityTypesFromXML singleton at
 * call time and adds no state of its own. Its only write is setNumOfIndicesFromDB, which goes to
 * the shared DocmgrConfig.
 */
package com.brarotro.docmgr.ejb;

import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.local.EntityTypesFromXML;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.security.CheckAccess;
import com.brarotro.docmgr.util.EntityType;
import com.brarotro.docmgr.util.SystemConfigException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stateless session bean behind SystemConfig: the settings of DocmgrConfig and the entity types.
 */
public class SystemConfigBean extends SessionBeanSupport
{
	public HashMap getEntityTypeMap()
	{
		// This is the map EntityTypesFromXML holds, not a copy. A reload replaces it with a new
		// map, so a caller holding this one keeps the old types.
		return EntityTypesFromXML.getInstance().getEntityTypeMap();
	}

	public EntityType getEntityType(String entityTypeName) throws SystemConfigException
	{
		// A name not in the map throws SystemConfigException, so callers never get null back.
		EntityType et = (EntityType) getEntityTypeMap().get(entityTypeName);
		if (et == null)
		{
			throw new SystemConfigException("Unknown entity type: " + entityTypeName);
		}
		return et;
	}

	public boolean getIsUsingEntityTypes()
	{
		return DocmgrConfig.getInstance().isUseEntityTypes();
	}

	public String getLibraryName()
	{
		return DocmgrConfig.getInstance().getLibname();
	}

	public String getDatabase()
	{
		return DocmgrConfig.getInstance().getDataBase();
	}

	public ArrayList getTopTypes()
	{
		return EntityTypesFromXML.getInstance().getTopTypes();
	}

	public ArrayList getPureXmlTypes()
	{
		return EntityTypesFromXML.getInstance().getPureXmlTypes();
	}

	public ArrayList getRoles()
	{
		return DocmgrConfig.getInstance().getRoleList();
	}

	public ArrayList getAccessList(Resource resource, int mode) throws SystemConfigException
	{
		CheckAccess access = DocmgrConfig.getInstance().getAclFactory();
		// When DocmgrConfig gives no CheckAccess, the error names the configured security factory
		// instead of failing on a null reference.
		if (access == null)
		{
			throw new SystemConfigException("No security factory: " + DocmgrConfig.getInstance().getSecurityFactoryName());
		}
		return access.getAccessList(resource, mode);
	}

	public boolean getIsLicensed()
	{
		return DocmgrConfig.getInstance().getIsLicensed();
	}

	public int getNumberOfIndices()
	{
		return DocmgrConfig.getInstance().getNumberOfIndices();
	}

	public int getNumOfIndicesFromDB()
	{
		return DocmgrConfig.getInstance().getNumOfIndicesFromDB();
	}

	public void setNumOfIndicesFromDB(int numberOfIndices)
	{
		// Writes to the shared DocmgrConfig singleton, so the change reaches every bean that reads
		// it, not only this one.
		DocmgrConfig.getInstance().setNumOfIndicesFromDB(numberOfIndices);
	}
}
