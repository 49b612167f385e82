package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.FileTextData;
import com.brarotro.docmgr.util.ResourceData;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for ResourceLocal; it mirrors ResourceHome and adds creation from data arrays.
 */
public interface ResourceLocalHome extends EJBLocalHome {

	/**
	 * Returns a list of resources matching a full text search.
	 */
	public
	List queryFullTextLocal
				(String entityType, String phrase, int firstRow, int maxCount)
					throws FinderException;

  /**
   * Returns a list of resources matching a search on indices.
   */
  public List queryIndicesLocal(final Map queries, final int firstRow, final int maxCount)
		throws FinderException;

	/**
	 * Creates a resource from its metadata plus file and file text data arrays.
	 */
	public ResourceLocal create(ResourceData resourceData,
                           FileData[] nativeFileInfo,
                           FileTextData[] fileTextInfo
                          ) throws CreateException;

	/**
	 * Creates a new empty resource under a parent.
	 */
	public ResourceLocal createDocument(Integer parentPk, String documentName)
			throws CreateException;

	/**
	 * Same as the two-argument form, but also sets the entity type of the new document.
	 */
	public ResourceLocal createDocument(Integer parentPk, String documentName, String entityType)
			throws CreateException;

	/**
	 * Creates a new folder under a parent.
	 */
	public ResourceLocal createChildFolder(String folderName, Integer parentId, String entityType)
			throws CreateException;

	/**
	 * Creates a new external link under a parent.
	 */
	public ResourceLocal
		createLink(Integer parentPk, String linkName, String linkUrl)
			throws CreateException;

	/**
	 * Creates a root folder for an entity type where that
	 * root folder is not under any other parent.
	 */
	public ResourceLocal
		createRootFolder(String entityType, String rootFolderName)
			throws CreateException;

	/**
	 * Find all children specified by the parentPk.
	 */
	public Collection
		findByParentId
			(int parentPk)
				throws FinderException;

	public Collection
		findAll()
			throws FinderException;

	/**
	 * Finds the resources of an entity type.
	 */
	public Collection
		findByEntityType
			(String entityType)
				throws FinderException;

	/**
	 * Finds the resources of a type under a parent.
	 */
	public Collection
		findByParentIdandTypeNS
			(int parentId, int resourceType)
				throws FinderException;

	/**
	 * Finds the resources of a type under a parent with the given index0 value.
	 */
	public Collection
		findByParentIdResourceTypeAndIndex0
			(int parentResourceId, int resourceType, String indexValue)
				throws FinderException;

	/**
	 * Finds folders by title; the next method also limits them to one entity type.
	 */
	public Collection
		findFolderByTitle
			(String folderName)
				throws FinderException;

	public Collection
		findFolderByTitleAndEntityType
			(String folderName,  String entityType)
				throws FinderException;

	/**
	 * Throws FinderException when no resource has this key.
	 */
	public ResourceLocal
		findByPrimaryKey
			(Integer pk)
				throws FinderException;

	/**
	 * Check if any child folder exists under the parentId.
	 */
	public boolean
		isThereChildFolder
			(Integer parentId)
				throws FinderException;

}
