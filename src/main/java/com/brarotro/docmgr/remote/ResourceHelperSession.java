package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.util.ResourceException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface ResourceHelperSession extends EJBObject {

	/**
	 * Creates the folders of the given path.
	 */
	public List
		createFolderPath
			(String path)
				throws RemoteException, ResourceException;

	/**
	 * Creates the folders of the given path using the given index values.
	 */
	public List
		createFolderPathWithIndex
			(String path, List indexList)
				throws RemoteException, ResourceException;

	/**
	 * Runs a full text search for the phrase; exactPhrases selects phrase matching. Callers can
	 * check isFullTextSearchEnabled first.
	 */
	public List
		fullTextSearch
			(boolean exactPhrases, String searchPhrase)
				throws RemoteException, ResourceException;

  /**
   * To detect if full text search is enabled
   * @return true if enabled; otherwise, false
   */
  public boolean isFullTextSearchEnabled() throws RemoteException;	
}
