package com.brarotro.docmgr.ejb;

import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.DocMgrSettingsUtil;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;
import com.brarotro.docmgr.util.ResourceTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Stateless session bean behind ResourceHelperSession: folder paths and full-text search.
 */
public class ResourceHelperSessionBean extends SessionBeanSupport
{
	private static Category log = Category.getInstance(ResourceHelperSessionBean.class.getName());

	public List createFolderPath(String path) throws ResourceException
	{
		return createFolderPathWithIndex(path, null);
	}

	/**
	 * Finds or creates each folder of a backslash-separated path and returns their handles in
	 * order. A leading backslash starts at the library root (resource 0), otherwise the first
	 * folder is a root folder. "[Type]Name" names a folder of that entity type; a name without
	 * one takes the entity type of the folder before it. A folder with the same name (and type,
	 * when one is named) under the same parent is reused. The folders that are created get the
	 * index values of indexList from index 1 on; index 0 is the name.
	 */
	public List createFolderPathWithIndex(String path, List indexList) throws ResourceException
	{
		ArrayList handles = new ArrayList();
		try
		{
			ResourceHome home = IpiDocmgrFactoryUtil.getFactory().getResourceHome();
			Integer parent = new Integer(path.startsWith("\\") ? 0 : -1);
			String entityType = null;
			String[] names = path.split("\\\\");
			for (int i = 0; i < names.length; i++)
			{
				String name = names[i];
				String namedType = null;
				if (name.startsWith("[") && name.indexOf(']') > 0)
				{
					namedType = name.substring(1, name.indexOf(']'));
					name = name.substring(name.indexOf(']') + 1);
				}
				if (name.length() == 0)
				{
					continue;
				}
				Resource folder = null;
				Iterator found = home.findByParentIdResourceTypeAndIndex0(parent.intValue(), ResourceTypes.RT_FOLDER, name).iterator();
				while (folder == null && found.hasNext())
				{
					Resource candidate = (Resource) found.next();
					if (namedType == null || namedType.equals(candidate.getData().entityType))
					{
						folder = candidate;
					}
				}
				if (namedType != null)
				{
					entityType = namedType;
				}
				if (folder == null)
				{
					folder = parent.intValue() < 0 ? home.createRootFolder(entityType, name)
						: home.createChildFolder(name, parent, entityType);
					if (indexList != null)
					{
						ResourceData data = folder.getData();
						for (int x = 1; x < indexList.size() && x < data.index.length; x++)
						{
							if (indexList.get(x) != null)
							{
								data.index[x] = (String) indexList.get(x);
							}
						}
						folder.setData(data);
					}
				}
				else
				{
					entityType = folder.getData().entityType;
				}
				handles.add(folder.getHandle());
				parent = folder.getId();
			}
		}
		catch (ResourceException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			log.error("Unable to create folder path " + path + ": " + e.getMessage(), e);
			throw new ResourceException("Unable to create folder path " + path + ": " + e.getMessage());
		}
		return handles;
	}

	/** The resources (at most a page) whose text matches the phrase. */
	public List fullTextSearch(boolean exactPhrases, String searchPhrase) throws ResourceException
	{
		ArrayList found = new ArrayList();
		try
		{
			ResourceHome home = IpiDocmgrFactoryUtil.getFactory().getResourceHome();
			List ids = ResourceBean.fullTextIds(null, searchPhrase, exactPhrases, 0, DocMgrSettingsUtil.DEFAULT_ITEMS_PER_PAGE);
			for (int i = 0; i < ids.size(); i++)
			{
				found.add(home.findByPrimaryKey((Integer) ids.get(i)));
			}
		}
		catch (Exception e)
		{
			throw new ResourceException("Full-text search failed: " + e.getMessage());
		}
		return found;
	}

	public boolean isFullTextSearchEnabled()
	{
		return DocmgrConfig.getInstance().isFullTextEnabled();
	}
}
