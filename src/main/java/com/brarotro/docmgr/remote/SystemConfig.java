/*
 * Remote view of the docmgr system configuration: entity type lookups, library and database names,
 * type and role lists, licensing and index counts. Most methods may also throw
 * SystemConfigException, except the entity type map and the two type lists.
 */
package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.EntityType;
import com.brarotro.docmgr.util.SystemConfigException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * Gives access to the system configuration of the docmgr.
 */
public interface SystemConfig extends EJBObject {
	/**
	 * Returns the whole map as a raw HashMap, while getEntityType fetches one entry by name and
	 * can fail with SystemConfigException.
	 */
	public HashMap
		getEntityTypeMap() throws RemoteException;
	public EntityType
		getEntityType(String entityTypeName) throws RemoteException, SystemConfigException;
	public boolean
		getIsUsingEntityTypes() throws RemoteException, SystemConfigException;
	public String
		getLibraryName() throws RemoteException, SystemConfigException;
	public String
		getDatabase() throws RemoteException, SystemConfigException;
	public ArrayList
		getTopTypes() throws RemoteException;
	public ArrayList
		getPureXmlTypes() throws RemoteException;
	public ArrayList
		getRoles() throws RemoteException, SystemConfigException;
	/**
	 * Takes the remote Resource handle, so a ResourceLocal cannot be passed here directly.
	 */
	public ArrayList
		getAccessList
			(Resource resource, int mode)
				throws RemoteException, SystemConfigException;
	public boolean
		getIsLicensed() throws RemoteException, SystemConfigException;
	public int
		getNumberOfIndices() throws RemoteException, SystemConfigException;
	/**
	 * This getter and the setter below form a pair separate from getNumberOfIndices.
	 */
	public int
		getNumOfIndicesFromDB() throws RemoteException, SystemConfigException;
	public void
		setNumOfIndicesFromDB(int numberOfIndices)
			throws RemoteException, SystemConfigException;
}
