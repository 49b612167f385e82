package com.brarotro.docmgr.util;

import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.remote.SystemConfig;
import com.brarotro.workflow.remote.AuditRollbackException;

import java.io.File;

import javax.ejb.FinderException;

import org.apache.log4j.Category;

/**
 * This class provides services to migrate document data to the file system.
 *
 */
public final class ExportUtilities
{
	private Category cat = Category.getInstance(
		  ExportUtilities.class);

	/**
	 * Defaults only. loadConfig in the constructor replaces them from DocmgrConfig when it is
	 * available.
	 */
	private String fsRootDir = "/images/";
	private String fsDocManagerRoot = fsRootDir + "DocManager";
	/**
	 * Set true only when both a file system root and a docmgr root are configured. setUsed can
	 * override it.
	 */
	private boolean used = false; // determines whether this is being used
	private String versionPrefix;

	// singleton code
	private static ExportUtilities _inst = new ExportUtilities();

	public static ExportUtilities getInstance()
	{
		return _inst;
	}


	/**
	 * Checks the current version. Any exception is logged and reported as not migrated.
	 */
	public boolean isMigratedToFileSystem(ResourceLocal document)
	{
		try
		{
			return isMigratedToFileSystem(document, document.getCurrentVersion());
		}
		catch (Exception exc)
		{
			cat.error(exc);
			return false;
		}
	}

	public boolean isMigratedToFileSystem(ResourceLocal document, int version)
	{
		try
		{
			FileData fd = document.getFileVersion(version, true);
			// A null or blank location counts as not migrated.
			if (fd.getFsLocation() == null || fd.getFsLocation().trim().length() == 0)
				return false;
			else
				return fd.getFsLocation().equals(createVersionedName(getFileSystemPath(document), version));
		}
		catch (Exception exc)
		{
			cat.error(exc);
			return false;
		}
	}

	public void migrateToFileSystem(ResourceLocal document) throws
		  ResourceException
	{
		migrateToFileSystem(document, document.getCurrentVersion());
	}

	/**
	 * Inserts versionPrefix and the version before the extension. For example
	 * "/images/DocManager/a/b.pdf" with prefix "V" and version 3 gives
	 * "/images/DocManager/a/bV3.pdf". A backslash is looked for only when no forward slash exists.
	 * With neither separator, the directory part is empty.
	 */
	public String createVersionedName(String fsPath, int version)
	{
		int pos = fsPath.lastIndexOf("/");
        if (pos == -1)
            pos = fsPath.lastIndexOf("\\");
        String path = fsPath.substring(0, pos + 1);
		String fileName = fsPath.substring(pos + 1);
		// Only the last dot splits name from extension, so "a.tar.gz" becomes "a.tarV3.gz".
		pos = fileName.lastIndexOf(".");
		String name, ext;
		if (pos == -1)
		{
			name = fileName;
			ext = "";
		}
		else
		{
			name = fileName.substring(0, pos);
			ext = fileName.substring(pos);
		}

		return path + name + versionPrefix + version + ext;
	}

	public void migrateToFileSystem(ResourceLocal document, int version) throws
		  ResourceException
	{
		try
		{

			// Any failure in building the path or moving the file is logged and rethrown as
			// ResourceException naming the document.
			String fsPath = createVersionedName(getFileSystemPath(document), version);
			cat.debug("Migrating " + fsPath);
			migrateToFileSystem(document, version, fsPath);
		}
		catch (Exception exc)
		{
			cat.error("Exception while migrating to file system" + document, exc);
			throw new ResourceException("Exception while migrating to file system" +
										document + ": " + exc);
		}

	}
	/**
	 * Migrates all versions of the document to file system storage. First an
	 * internal path is created.  That path is then translated into a physical
	 * directory structure within the docmanager portion of the file system.
	 *
	 * @param document The document to migrate
	 * @throws ResourceException
	 * @throws AuditRollbackException
	 * @throws FinderException
	 */
	public void migrateAllVersionsToFileSystem(ResourceLocal document) throws
		  ResourceException,
		  AuditRollbackException, FinderException
	{

		// Non-documents are skipped silently here, but the private overload rejects them with an
		// exception.
		if (document == null)
		{
			throw new ResourceException(
				  "migrateToFileSystem requires a document resource");
		}
		// only documents are migrated
		if (document.getResourceType() != ResourceTypes.RT_DOCUMENT)
		{
			return;
		}
		String fsPath = getFileSystemPath(document);
		int pos = fsPath.lastIndexOf("/");
        if (pos == -1)
            pos = fsPath.lastIndexOf("\\");
		String path = fsPath.substring(0, pos + 1);
		String fileName = fsPath.substring(pos + 1);
		pos = fileName.lastIndexOf(".");
		String name, ext;
		if (pos == -1)
		{
			name = fileName;
			ext = "";
		}
		else
		{
			name = fileName.substring(0, pos);
			ext = fileName.substring(pos);
		}
		// Versions are numbered from 1 up to the current version. A current version of 3 migrates
		// V1, V2 and V3.
		int noVersions = document.getCurrentVersion();
		for (int i = 0; i < noVersions; i++)
		{
			fsPath = path + name + versionPrefix + (i+1) + ext;
			cat.debug("Migrating " + fsPath);
			migrateToFileSystem(document, i + 1, fsPath);
		}
	}

	private void migrateToFileSystem(ResourceLocal document, int version, String fsPath) throws
		  ResourceException
	{
		if (document == null || fsPath == null)
		{
			throw new ResourceException(
				  "migrateToFileSystem requires a document resource and a path");
		}
		try
		{
			// Validate resource type
			if (document.getResourceType() != ResourceTypes.RT_DOCUMENT)
			{
				throw new ResourceException(
					  "Only document resource types can be migrated to the filesystem. This document is of type " +
					  document.getResourceType());
			}
			// A path without any separator makes pos -1, and substring then throws. That exception
			// is caught below and rethrown as ResourceException.
			int pos = fsPath.lastIndexOf("/");
	        if (pos == -1)
	            pos = fsPath.lastIndexOf("\\");
			String pathToCreate = fsPath.substring(
				  0, pos);
			// Parent directories are created before the move, so moveFileVersionToFs can write
			// into a folder tree that did not exist yet.
			File docPath = new File(pathToCreate);
			// Ensure the dir datastructure is there.
			if (!docPath.exists())
			{
				docPath.mkdirs();
			}
		    // Move the file
		    document.moveFileVersionToFs(version, fsPath);
		}
		catch (Exception exc)
		{
			cat.error("Failed to migrate document to " + fsPath, exc);
			throw new ResourceException("Failed to migrate document to " +
										fsPath + ": " + exc.getMessage());
		}
	}
	private String mapping;
	private SystemConfig systemConfig;
	/**
	 * Generates the internal path to the document based on its parents.
	 *
	 * @param document Document
	 * @return String Internal Path
	 * @throws FinderException
	 * @throws ResourceException
	 */
	private String _getInternalPath(ResourceLocal document) throws FinderException, ResourceException
	{
		ResourceData resData = document.getData();
		ResourceLocalHome home =
			  DocMgrFactoryInternal.getInstance().getLocalHome();

		String pathElement = null;

		// Read once from DocmgrConfig on first use. Only "index0", "id" and "entity" are accepted;
		// any other value throws IllegalArgumentException below.
		if (mapping == null)
		{
			mapping = DocmgrConfig.getInstance().getDocmgrFileSystemMapping();
		}

		// get the entity type , so we can determine the most appropriate
		// folder for this document
		EntityType entityType;
		String entityTypeName = document.getEntityType();

		int fileStorageIndex;
		// Without a system config, or if the entity type lookup fails, fileStorageIndex falls back
		// to 0, which selects the first index value.
		if (systemConfig != null)
		{
			try
			{
				entityType = systemConfig.getEntityType(entityTypeName);
				fileStorageIndex = entityType.getFileStorageIndex();
			}
			catch (Exception e)
			{
				cat.error("Problem occurred getting entity type", e);
				entityType = null;
				fileStorageIndex = 0;
			}
		}
		else
		{
			fileStorageIndex = 0;
		}

		// retrieve the path element for the document
		if ("index0".equals(mapping))
		{
			pathElement = replaceNasties(resData.index[0]);
		}
		else if ("id".equals(mapping))
		{
			pathElement = document.getId().toString();
		}
		else if ("entity".equals(mapping))
		{
			// -2 adds no folder level, -1 uses the document id, and 0 or more selects that index
			// entry.
			if (fileStorageIndex == -2)
			{
				//no subfolders
				pathElement = "";
			}
			else if (fileStorageIndex == -1)
			{
				//document id's used for folder name
				pathElement = document.getId().toString();
			}
			else if (fileStorageIndex >= -2)
			{
				//existing setting chosen - zero indexed
				pathElement = replaceNasties(resData.index[fileStorageIndex]);
			}
		}
		else
		{
			throw new IllegalArgumentException("assertion error: bad value for mapping: " + mapping);
		}


		// get to the top-most folder
		if (resData.getParentId() <= 0)
		{
			if ("index0".equals(mapping))
			{
				// always index0
				pathElement = replaceNasties(resData.index[0]);
			}

			return pathElement;
		}
		else
		{
			Integer parentId = new Integer(resData.getParentId());
			ResourceLocal parent = home.findByPrimaryKey(parentId);
			try
			{
				// An empty element adds no segment, which keeps "//" out of the path.
				if ("".equals(pathElement)) {
					return _getInternalPath(parent);
				} else {
				    return _getInternalPath(parent) + "/" + pathElement;
				}
			}
			catch (FinderException e)
			{
				cat.error("Unable to find parent id = " +
							parentId.toString());
				throw e;
			}
		}
	}

	/**
	 * Returns an absolute path to the file system location for this document.
	 *
	 * @param document Document
	 * @return Absolute path
	 * @throws AuditRollbackException
	 * @throws FinderException
	 * @throws ResourceException
	 */
	public String getFileSystemPath(ResourceLocal document) throws AuditRollbackException, FinderException, ResourceException
	{
		return getFileSystemPath(document, fsDocManagerRoot);
	}

	/**
	 * Returns an absolute path to the file system location for this document.
	 *
	 * @param document Document
	 * @param dmsRoot Root directory of the path
	 * @return Absolute path
	 * @throws AuditRollbackException
	 * @throws FinderException
	 * @throws ResourceException
	 */
	public String getFileSystemPath(ResourceLocal document, String dmsRoot) throws AuditRollbackException, FinderException, ResourceException
	{
		// The result is dmsRoot, then "/", then the internal path, then the extension. For example
		// "/images/DocManager", "A/Report" and "pdf" give "/images/DocManager/A/Report.pdf".
		StringBuffer path = new StringBuffer(dmsRoot);
		path.append("/");
		try
		{
			path.append(_getInternalPath(document));
			// documents get the file extension appended
			if (document.getResourceType() == ResourceTypes.RT_DOCUMENT)
			{
				// use the extension of the actual file
				FileData fileData = document.getFileVersion(
					  document.getCurrentVersion(), false);
				if (fileData.getExtension() != null && fileData.getExtension().length() > 0)
				{
					// A leading dot is added only when the stored extension lacks one, so
					// "pdf" and ".pdf" give the same path.
					if (fileData.getExtension().charAt(0) != '.')
					{
						path.append(".");
					}
					path.append(fileData.getExtension());
				}
			}
		}
		catch (ResourceException exc)
		{
			// A ResourceException is rethrown as AuditRollbackException carrying only its message.
			throw new AuditRollbackException(exc.getMessage());
		}
		return path.toString();
	}

	/**
	 * Trims the value, then replaces characters unsafe in file names with '_', including both
	 * separators, so one value never spans directories. For example "A/B: x" becomes "A_B__x", and
	 * "." and ".." become "_" and "__".
	 */
	private String replaceNasties(String fsPath)
	{
		char[] nasties =
			  {' ', '&', '<', '>', ';', '$', '*',
			  '#', '\u00a3', '!', '%', '^', '~', '/', '\\', '?', '|', ':'};
		String result = fsPath.trim();
		for (int i = 0; i < nasties.length; i++)
		{
			result = result.replace(nasties[i], '_');
		}
		if (".".equals(result) || "..".equals(result))
		{
			result = result.replace('.', '_');
		}
		return result;
	}

	/**
	 * Runs once, from the private constructor. If SystemConfig cannot be created, the error is
	 * logged and every entity type falls back to storage index 0.
	 */
	private void loadConfig()
	{
		DocmgrConfig dmc = DocmgrConfig.getInstance();
		try {
			systemConfig = DocMgrFactoryInternal.getInstance().getSystemConfigHome().create();
		} catch (Exception e) {
			cat.error("Unable to get system config ", e);
			systemConfig = null;
		}

		if (dmc == null)
		{
			// Without a DocmgrConfig, the default root and prefix "V" are used and file system
			// storage is off.
			fsRootDir = "/images/";
			fsDocManagerRoot = fsRootDir + "DocManager";
			used = false;
			versionPrefix = "V";
			return;
		} else {
			fsRootDir = dmc.getFileSystemRoot();
			used = true;
			if (fsRootDir == null
				  || fsRootDir.equalsIgnoreCase(""))
			{
				fsRootDir = "/images/";
				used = false;
			}

	        String docmgrRoot = dmc.getDocmgrFileSystemRoot();
	        versionPrefix = dmc.getVersionPrefix();
			if (docmgrRoot == null
				  || docmgrRoot.equalsIgnoreCase(""))
			{
				fsDocManagerRoot = fsRootDir + "DocManager";
				// disallow the use of the file system if no directory specified
				used = false;
			}
			else
			{
				// For example, root "/data" and docmgr root "Docs" give "/data/Docs".
				fsDocManagerRoot = fsRootDir + "/" +
					  docmgrRoot;
			}
		}
	}

	// returns whether file system is being used
	public boolean isUsed()
	{
		return used;
	}

	public void setUsed(boolean val)
	{
		used = val;
	}


	/**
	 * Constructor for the ExportUtilities object
	 */
	private ExportUtilities()
	{
		loadConfig();
	}
}
