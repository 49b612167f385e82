package com.brarotro.docmgr.remote;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Provides operations to create new instances of the resource.
 */
public interface ResourceHome extends EJBHome {

	/**
	 * Creates new document under a parent.
	 */
	public Resource
		createDocument(Integer parentPk, String documentName)
			throws CreateException, RemoteException;

	/**
	 * Same as the two-argument form, but also sets the entity type of the new document.
	 */
	public Resource
		createDocument(Integer parentPk, String documentName, String entityType)
			throws CreateException, RemoteException;

	/**
	 * Creates a new external link under a parent.
	 */
	public Resource
		createLink(Integer parentPk, String linkName, String linkUrl)
			throws CreateException, RemoteException;

	/** 
	 * Creates a root folder for an entity type where that
	 * root folder is not under any other parent.
	 */
	public Resource
		createRootFolder(String entityType, String rootFolderName)
			throws CreateException, RemoteException;

	public Collection findAll()
			throws FinderException, RemoteException;

	public Collection findByEntityType(String entityType)
			throws FinderException, RemoteException;

	public Collection findByParentId(int parentId)
			throws FinderException, RemoteException;

	public Collection findByParentIdandTypeNS(int parentId, int resourceType)
			throws FinderException, RemoteException;

	/**
	 * Finds resources of a type under a parent whose index0 matches the given value.
	 */
	public Collection findByParentIdResourceTypeAndIndex0
		(int parentId, int resourceType, String index0Value)
			throws FinderException, RemoteException;

	public Collection findFolderByTitle (String title)
			throws FinderException, RemoteException;

	public Collection findFolderByTitleAndEntityType(String title, String entityType)
			throws FinderException, RemoteException;

	/**
	 * Throws FinderException when no resource has this key.
	 */
	public Resource findByPrimaryKey(Integer id)
			throws FinderException, RemoteException;

	/**
	 * Paged full text search within one entity type: begin is the first row and maxCount caps the
	 * rows returned.
	 */
	public List
		queryFullText(String entityType,
		 String phrase, int begin, int maxCount)
			throws FinderException, RemoteException;

  /**
   * Paged search over index values; the map holds the queries, while firstRow and maxCount select
   * the page.
   */
  public List queryIndices
		(final Map queries, final int firstRow, final int maxCount) 
			throws FinderException, RemoteException;

	/**
	 * Creates a new folder under a parent.
	 */
	public Resource
		createChildFolder(String folderName, Integer parentId, String entityType)
			throws CreateException, RemoteException;

  /**
   * Check if any child folder exists under the parentId.
   */
	public boolean
		isThereChildFolder
			(Integer parentId) 
				throws FinderException, RemoteException;

}
