package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Remote view of one document, folder or link in the resource tree; ResourceLocal is the matching
 * local view.
 */
public interface Resource extends EJBObject {
	/**
	 * Returns whether the given access type is allowed on this resource.
	 */
	public boolean
		checkAccess
			(int accessType) throws RemoteException, ResourceException;

	/**
	 * Creates a new version of the resource.
	 */
	public void
		addNewVersion() throws ResourceException, RemoteException;

	public String
		generateXml
			(int maxDepth, String dtdSystemId)
				throws ResourceException, RemoteException;
	/**
	 * Returns the child resources.
	 */
	public ArrayList
		getChildren() throws RemoteException, ResourceException;

	/**
	 * Returns the current version of the resource.
	 */
	public int
		getCurrentVersion() throws RemoteException, ResourceException;

	/**
	 * Sets the created_by field of the resource.
	 */
	public void
		setCreatedBy
			(String loginName) throws RemoteException;

	/**
	 * Returns the resource metadata as a ResourceData; setData writes it back.
	 */
	public ResourceData
		getData() throws RemoteException, ResourceException;

	/**
	 * Returns a field string of the resource.
	 */
	public String
		getField
			(int fieldId) throws RemoteException, ResourceException;

	/**
	 * Returns a version of the resource as a <b>FileData</b> object. If withData is
	 * true, the data field of the object is filled in as well.
	 */
	public FileData
		getFileVersion
			(int version, boolean withData)
				throws RemoteException, ResourceException;

	/**
	 * Returns a unique id for the resource.
	 */
	public Integer
		getId() throws RemoteException;

	/**
	 * Returns a string object representing index0..index4.
	 */
	public String
		getIndex
			(int indexIndex)
				throws RemoteException, ResourceException;

	/**
	 * Returns the external url of a link resource.
	 */
	public String
		getLinkUrl() throws RemoteException, ResourceException;

	/**
	 * Returns the parent of the resource.
	 */
	public Resource
		getParent() throws RemoteException, FinderException, ResourceException;

	/**
	 * Returns resource type of the resource.
	 * @throws RemoteException
	 */
	public int
		getResourceType()
				throws RemoteException;

	/**
	 * Adds a version of the resource.
	 */
	public void
		insertVersion
		(int versionNumber,
		 FileData file,
		 byte[] fullText)
			throws ResourceException, RemoteException;

	/**
	 * Locks the current version of this resource.
	 */
	public void
		lockCurrentVersion()
			throws ResourceException, RemoteException;

	/**
	 * Moves the resource under the folder with the given primary key.
	 */
	public void
		moveToFolder
			(Integer folderPk)
				throws ResourceException, RemoteException;

	/**
	 * Deletes all acl entries for the resource.
	 */
	public void
		removeAcl()
			throws ResourceException, RemoteException;

	/**
	 * Puts the acl entries for the resource.
	 */
	public void
		putAcl(ArrayList userNames, ArrayList groupNames,
			ArrayList readAccessList, ArrayList writeAccessList,
			ArrayList deleteAccessList, ArrayList adminAccessList)
			throws ResourceException, RemoteException;

	/**
	 * Updates the file of the current version of this resource.
	 */
	public void
		putFile
			(FileData fileData)
				throws ResourceException, RemoteException;


	/**
	 * Posts the full text for the current version of the resource.
	 */
	public void
		putFullText(byte[] fullText)
			throws ResourceException, RemoteException;

	/**
	 * Posts the full text for the latest version of a
	 * resource.
	 */
	public void
		checkAndPutFullText(byte[] fullText)
			throws ResourceException, RemoteException;


	/**
	 * Updates the link url for the current version of this resource.
	 */
	public void
		putLinkUrl (String linkUrl)
			throws ResourceException, RemoteException;

	/**
	 * Replaces the resource metadata with the given ResourceData.
	 */
	public void
		setData(ResourceData resourceMetaData)
			throws RemoteException, ResourceException;

	/**
	 * Clears the lock of the current version.
	 */
	public void
		unlockCurrentVersion()
			throws ResourceException, RemoteException;

	/**
	 * Moves the stored file of the given version to the named file.
	 */
	public void
		moveFileVersionToFs(int version, String filename)
			throws ResourceException, RemoteException;

	/**
	 * Replaces the file of a given version, whereas putFile only targets the current version.
	 */
	public void
		putFileVersion
			(FileData fileData, int version)
					throws ResourceException, RemoteException;

}
