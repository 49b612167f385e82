package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.FileTextData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;

import java.util.ArrayList;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local view of a resource, with extras the remote view lacks, such as deleteVersion,
 * getFileTextData, getParentId and getLogicalPath.
 */
public interface ResourceLocal extends EJBLocalObject {
	public boolean
		checkAccess
			(int accessType) throws ResourceException;

	/**
	 * Creates a new version of the resource.
	 */
	public void
		addNewVersion() throws ResourceException;

	/**
	 * Local counterpart of Resource.getChildren.
	 */
	public ArrayList
		getChildrenLocal() throws ResourceException;

	/**
	 * Returns the current version of the resource.
	 */
	public int
		getCurrentVersion() throws ResourceException;

	public ResourceData
		getData() throws ResourceException;

	/**
	 * Returns a field string of the resource.
	 */
	public String
		getField
			(int fieldId) throws ResourceException;

	/**
	 * Sets the created_by field of the resource.
	 */
	public void
		setCreatedBy
			(String loginName);

	/**
	 * Returns a version of the resource as a
	 * <b>FileData</b> object. If withData is true, the data field
	 * of the object is filled in as well.
	 */
	public FileData
		getFileVersion
			(int version, boolean withData)
				throws ResourceException;

	/**
	 * Returns the stored full text data of the given version.
	 */
	public FileTextData
		getFileTextData
			(int version)
				throws ResourceException;

	/**
	 * Returns the unique primary key 'id'.
	 */
	public Integer
		getId();

	/**
	 * Returns a string object representing index0..index4.
	 */
	public String
		getIndex (int indexIndex) throws ResourceException;

	/**
	 * Returns the external url of a link resource.
	 */
	public String
		getLinkUrl()
			throws ResourceException;

	/**
	 * Returns the resource type; unlike most getters here, it declares no exception.
	 */
	public int
		getResourceType();

	/**
	 * Returns the parent of the resource.
	 */
	public ResourceLocal
		getParentLocal()
			throws FinderException, ResourceException;

	/**
	 * Adds a version of the resource.
	 */
	public void
		insertVersion
			(int version, FileData file, byte[] fullText)
				throws ResourceException;

	/**
	 * Locks the current version of this resource.
	 */
	public void
		lockCurrentVersion() throws ResourceException;

	public void
		moveToFolder
			(Integer folderPk)
				throws ResourceException;

	/**
	 * Deletes all acl entries for the resource.
	 */
	public void
		removeAcl()
			throws ResourceException;

	/**
	 * Writes the acl entries; the same six lists are passed in the same order as in
	 * Resource.putAcl.
	 */
	public void
		putAcl
			(ArrayList userNames,
			 ArrayList groupNames,
			 ArrayList readAccessList,
			 ArrayList writeAccessList,
			 ArrayList deleteAccessList,
			 ArrayList adminAccessList)
				throws ResourceException;

	/**
	 * Updates the file of the current version of this resource.
	 */
	public void
		putFile
			(FileData fileData)
				throws ResourceException;

	/**
	 * Like putFile(FileData), with an extra impmgrFileName.
	 */
	public void
		putFile
			(FileData fileData, String impmgrFileName)
				throws ResourceException;

	public void
		putFileVersion
			(FileData fileData, int version)
				throws ResourceException;

	/**
	 * This method posts the full text for 'latest version' of a
	 * resource.
	 */
	public void
		checkAndPutFullText
			(byte[] fullText)
				throws ResourceException;

	/**
	 * Posts the full text for the current version of the resource.
	 */
	public void
		putFullText
			(byte[] fullText)
				throws ResourceException;

	/**
	 * Updates the link url for the current version of this resource.
	 */
	public void
		putLinkUrl
			(String linkUrl)
				throws ResourceException;

	public void
		setData(ResourceData resourceMetaData)
			throws ResourceException;

	/**
	 * Clears the lock of the current version.
	 */
	public void
		unlockCurrentVersion()
			throws ResourceException;

	public void
		moveFileVersionToFs(int version, String filename)
			throws ResourceException;

	/**
	 * Deletes the given version of the resource.
	 */
	public void
		deleteVersion(int version)
			throws ResourceException;

	/**
	 * Returns the parent's key; getParentLocal returns the parent itself.
	 */
	public Integer
		getParentId();

	public String
		getEntityType();

	public String
		getLogicalPath();

	public String
		generateXml
			(int maxDepth, String dtdSystemId)
				throws ResourceException;
}
