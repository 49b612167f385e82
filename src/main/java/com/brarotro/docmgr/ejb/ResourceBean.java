/*
 * Business methods work on the ResourceData snapshot in data, which the create methods, ejbLoad
 * and most writes fill by calling readData. The static helpers select, update and prepare open a
 * separate connection for each statement. Creation inserts the resource row and reloads it;
 * document creation then adds version 1. Version methods check the lock before touching
 * DOCMGR_FILE. Replacing or adding a file runs it through the configured parser to fill FULLTEXT,
 * and PDFs without text go to a background OCR queue. Finders and home queries produce id lists,
 * which the home methods turn into remote or local EJB references.
 */
package com.brarotro.docmgr.ejb;

import com.brarotro.docmgr.fulltext.DocumentParser;
import com.brarotro.docmgr.fulltext.OcrEventHandler;
import com.brarotro.docmgr.fulltext.PDFDocParser;
import com.brarotro.docmgr.fulltext.TextAnalyzer;
import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.security.CheckAccess;
import com.brarotro.docmgr.security.ResourceAcl;
import com.brarotro.docmgr.util.AccessType;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.FileTextData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;
import com.brarotro.docmgr.util.ResourceTypes;
import com.brarotro.tools.dbutil.DBConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Category;

/**
 * Entity bean of one folder, document or link, with bean-managed persistence on DOCMGR_RESOURCE
 * (indices as INDEXn columns), DOCMGR_FIELD, DOCMGR_FILE (one row a version, bytes and full text)
 * and DOCMGR_ACL. Every change is written at once; ejbLoad reads the row again.
 */
public class ResourceBean implements EntityBean
{
	private static Category log = Category.getInstance(ResourceBean.class.getName());

	/** OCR requests wait for their answer here, one at a time, so no call waits for the service. */
	private static final ExecutorService ocrQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "docmgr-ocr");
			// A daemon thread, so a pending OCR request does not keep the JVM from exiting.
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Set by the container; caller() reads the principal from it, and ejbLoad reads the primary
	 * key from it.
	 */
	private EntityContext ctx;
	/**
	 * Snapshot read by readData. lockedBy is never null (empty when unlocked), and index has one
	 * slot per configured index. Most getters answer from it without querying.
	 */
	private ResourceData data;

	// ------------------------------------------------------------------ creation

	public Integer ejbCreateRootFolder(String entityType, String rootFolderName) throws CreateException
	{
		// A root has parent -1. The parent walks in readData and moveToFolder treat -1 as the end
		// of the chain.
		return insert(ResourceTypes.RT_FOLDER, entityType, -1, rootFolderName, null, false);
	}

	public void ejbPostCreateRootFolder(String entityType, String rootFolderName)
	{
	}

	public Integer ejbCreateChildFolder(String folderName, Integer parentId, String entityType) throws CreateException
	{
		// Called only for its exception: a missing parent fails creation before any row is
		// inserted, and the folder keeps the entity type passed in.
		parentEntityType(parentId);
		return insert(ResourceTypes.RT_FOLDER, entityType, parentId.intValue(), folderName, null, false);
	}

	public void ejbPostCreateChildFolder(String folderName, Integer parentId, String entityType)
	{
	}

	/** A new document takes the entity type of its parent. */
	public Integer ejbCreateDocument(Integer parentPk, String documentName) throws CreateException
	{
		return ejbCreateDocument(parentPk, documentName, parentEntityType(parentPk));
	}

	public void ejbPostCreateDocument(Integer parentPk, String documentName)
	{
	}

	/** A new document has an empty version 1, locked by the caller. */
	public Integer ejbCreateDocument(Integer parentPk, String documentName, String entityType) throws CreateException
	{
		parentEntityType(parentPk);
		// Inserted locked, with LOCKEDBY set to the caller and LOCKEDON to now, so other users
		// cannot change the file until the lock is cleared.
		Integer id = insert(ResourceTypes.RT_DOCUMENT, entityType, parentPk.intValue(), documentName, null, true);
		try
		{
			FileData empty = new FileData();
			empty.extension = "";
			empty.data = new byte[0];
			// Version 1 is an empty file with an empty extension. numVersions is set by hand
			// because insert read the row before this file existed, when the count was 0.
			insertFile(id.intValue(), 1, empty);
			data.numVersions = 1;
		}
		catch (SQLException e)
		{
			throw createFailed(e);
		}
		return id;
	}

	public void ejbPostCreateDocument(Integer parentPk, String documentName, String entityType)
	{
	}

	public Integer ejbCreateLink(Integer parentPk, String linkName, String linkUrl) throws CreateException
	{
		// A link takes its parent's entity type, keeps its address in URL and gets no version row.
		return insert(ResourceTypes.RT_LINK, parentEntityType(parentPk), parentPk.intValue(), linkName, linkUrl, false);
	}

	public void ejbPostCreateLink(Integer parentPk, String linkName, String linkUrl)
	{
	}

	/**
	 * Creates a resource of the data's type under its parent, with its indices and fields, the
	 * given versions in order (numbered from 1) and their texts (by version).
	 */
	public Integer ejbCreate(ResourceData d, FileData[] nativeFileInfo, FileTextData[] fileTextInfo) throws CreateException
	{
		// INDEX0 serves as the title. With a null or empty index array the title is empty;
		// storeData then writes the indices again.
		String title = d.index != null && d.index.length > 0 ? d.index[0] : "";
		// Type, entity type, parent and url come from d. The creator is the caller, and the
		// resource starts unlocked whatever d holds.
		Integer id = insert(d.resourceType, d.entityType, d.parentId, title, d.url, false);
		try
		{
			// Must follow insert, because storeData bounds the indices by data.index.length and
			// writes under getId(), both of which come from data.
			storeData(d);
			// Version numbers follow array positions: element 0 becomes version 1, element 2
			// becomes version 3.
			for (int v = 0; nativeFileInfo != null && v < nativeFileInfo.length; v++)
			{
				insertFile(id.intValue(), v + 1, nativeFileInfo[v]);
			}
			for (int t = 0; fileTextInfo != null && t < fileTextInfo.length; t++)
			{
				// These texts are stored as given, without the analyzer or the length cap that
				// storeText applies. An entry whose version has no row updates nothing.
				if (fileTextInfo[t].data != null)
				{
					update("UPDATE DOCMGR_FILE SET FULLTEXT = ? WHERE RESOURCEID = ? AND VERSION = ?", new Object[] {
						fileTextInfo[t].data, id, new Integer(fileTextInfo[t].version) });
				}
			}
			// Read again so that numVersions counts the versions inserted above.
			data = readData(id.intValue());
		}
		catch (Exception e)
		{
			throw createFailed(e);
		}
		return id;
	}

	public void ejbPostCreate(ResourceData d, FileData[] nativeFileInfo, FileTextData[] fileTextInfo)
	{
	}

	/**
	 * Inserts the DOCMGR_RESOURCE row, loads it into data and returns the generated ID. VISIBLE is
	 * true and PUBLISHEDVERSION is 0. The creator is the caller, and creation and modification
	 * share one timestamp.
	 */
	private Integer insert(int type, String entityType, int parentId, String title, String url, boolean locked)
		throws CreateException
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			Timestamp now = new Timestamp(System.currentTimeMillis());
			String user = caller();
			con = DocmgrDataSource.getConnection();
			ps = con.prepareStatement("INSERT INTO DOCMGR_RESOURCE (RESOURCETYPE, ENTITYTYPE, PARENTID, CREATEDBY, "
				+ "CREATEDON, LASTMODIFIED, LOCKEDBY, LOCKEDON, VISIBLE, URL, PUBLISHEDVERSION, INDEX0) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, TRUE, ?, 0, ?)", Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, type);
			ps.setString(2, entityType);
			ps.setInt(3, parentId);
			ps.setString(4, user);
			ps.setTimestamp(5, now);
			ps.setTimestamp(6, now);
			ps.setString(7, locked ? user : null);
			ps.setTimestamp(8, locked ? now : null);
			ps.setString(9, url);
			ps.setString(10, title);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			rs.next();
			int id = rs.getInt(1);
			// The insert's connection, statement and result set are handed over before readData
			// opens its own connection. Setting them to null keeps the finally block from passing
			// them to closeConnection a second time.
			DBConnectionUtil.closeConnection(con, ps, rs, log);
			con = null;
			ps = null;
			rs = null;
			data = readData(id);
			return new Integer(id);
		}
		catch (SQLException e)
		{
			throw createFailed(e);
		}
		finally
		{
			DBConnectionUtil.closeConnection(con, ps, rs, log);
		}
	}

	/** The entity type of the parent; CreateException when there is no such resource. */
	private String parentEntityType(Integer parentPk) throws CreateException
	{
		try
		{
			return readData(parentPk.intValue()).entityType;
		}
		catch (Exception e)
		{
			// Any failure of readData, a database error included, is reported as a missing parent.
			throw new CreateException("Parent " + parentPk + " not found");
		}
	}

	/**
	 * Logs the error with its stack trace and returns the exception rather than throwing it, so
	 * callers write throw createFailed(e).
	 */
	private static CreateException createFailed(Exception e)
	{
		log.error("Unable to create resource: " + e.getMessage(), e);
		return new CreateException("Unable to create resource: " + e.getMessage());
	}

	// ------------------------------------------------------------------ finders and home methods

	public Integer ejbFindByPrimaryKey(Integer id) throws FinderException
	{
		// A null key is reported as not found without running the query.
		if (id == null || find("SELECT ID FROM DOCMGR_RESOURCE WHERE ID = ?", new Object[] { id }).isEmpty())
		{
			throw new ObjectNotFoundException("Resource " + id + " not found");
		}
		return id;
	}

	public Collection ejbFindAll() throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE ORDER BY ID", new Object[0]);
	}

	public Collection ejbFindByEntityType(String entityType) throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE ENTITYTYPE = ? ORDER BY ID", new Object[] { entityType });
	}

	public Collection ejbFindByParentId(int parentId) throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE PARENTID = ? ORDER BY ID", new Object[] { new Integer(parentId) });
	}

	public Collection ejbFindByParentIdandTypeNS(int parentId, int resourceType) throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE PARENTID = ? AND RESOURCETYPE = ? ORDER BY ID",
			new Object[] { new Integer(parentId), new Integer(resourceType) });
	}

	public Collection ejbFindByParentIdResourceTypeAndIndex0(int parentId, int resourceType, String index0Value)
		throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE PARENTID = ? AND RESOURCETYPE = ? AND INDEX0 = ? ORDER BY ID",
			new Object[] { new Integer(parentId), new Integer(resourceType), index0Value });
	}

	public Collection ejbFindFolderByTitle(String title) throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE RESOURCETYPE = ? AND INDEX0 = ? ORDER BY ID",
			new Object[] { new Integer(ResourceTypes.RT_FOLDER), title });
	}

	public Collection ejbFindFolderByTitleAndEntityType(String title, String entityType) throws FinderException
	{
		return find("SELECT ID FROM DOCMGR_RESOURCE WHERE RESOURCETYPE = ? AND INDEX0 = ? AND ENTITYTYPE = ? ORDER BY ID",
			new Object[] { new Integer(ResourceTypes.RT_FOLDER), title, entityType });
	}

	public boolean ejbHomeIsThereChildFolder(Integer parentId) throws FinderException
	{
		// True when at least one direct child is a folder; deeper descendants are not examined.
		return !ejbFindByParentIdandTypeNS(parentId.intValue(), ResourceTypes.RT_FOLDER).isEmpty();
	}

	public List ejbHomeQueryIndices(Map queries, int firstRow, int maxCount) throws FinderException
	{
		// Ids are paged before any reference is made, so only the requested window becomes EJB
		// references.
		return remoteViews(queryIndexIds(queries, firstRow, maxCount));
	}

	public List ejbHomeQueryIndicesLocal(Map queries, int firstRow, int maxCount) throws FinderException
	{
		return localViews(queryIndexIds(queries, firstRow, maxCount));
	}

	public List ejbHomeQueryFullText(String entityType, String phrase, int begin, int maxCount) throws FinderException
	{
		// Both full-text home queries pass exactPhrase true, so the whole analyzed phrase must
		// appear as one unit.
		return remoteViews(fullTextIds(entityType, phrase, true, begin, maxCount));
	}

	public List ejbHomeQueryFullTextLocal(String entityType, String phrase, int firstRow, int maxCount)
		throws FinderException
	{
		return localViews(fullTextIds(entityType, phrase, true, firstRow, maxCount));
	}

	/**
	 * The ids of the resources whose indices match every query: the key "index"+N names index N,
	 * the value is an SQL LIKE pattern; an unset index is "" (as getData shows it). No query
	 * matches every resource.
	 */
	private static List queryIndexIds(Map queries, int firstRow, int maxCount) throws FinderException
	{
		// The 1 = 1 lets each condition start with AND. With an empty map the query returns every
		// resource.
		StringBuffer sql = new StringBuffer("SELECT ID FROM DOCMGR_RESOURCE WHERE 1 = 1");
		ArrayList params = new ArrayList();
		int numIndices = DocmgrConfig.getInstance().getNumberOfIndices();
		for (Iterator i = queries.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry query = (Map.Entry) i.next();
			String key = String.valueOf(query.getKey());
			// A key must be "index" followed by one to three digits, naming an index below the
			// configured count. With 5 indices, index2 passes, while index7 or title throws. Only
			// the checked number enters the SQL text; the pattern is bound as a parameter.
			if (!key.matches("index[0-9]{1,3}") || Integer.parseInt(key.substring(5)) >= numIndices)
			{
				throw new FinderException("Unknown index in query: " + key);
			}
			// COALESCE lets a NULL column take part as an empty string, so a query of index1 = %
			// matches every row, including those where INDEX1 is NULL.
			sql.append(" AND COALESCE(INDEX").append(Integer.parseInt(key.substring(5))).append(", '') LIKE ?");
			params.add(query.getValue());
		}
		sql.append(" ORDER BY ID");
		// All matching ids are fetched, and paging happens in memory afterwards.
		return page(find(sql.toString(), params.toArray()), firstRow, maxCount);
	}

	/**
	 * The ids of the resources (of the entity type, when one is given) with a version whose text
	 * matches the phrase. The phrase goes through the same analyzer as the stored text; with
	 * exactPhrase its terms must stand together in that order, otherwise each term anywhere.
	 */
	static List fullTextIds(String entityType, String phrase, boolean exactPhrase, int firstRow, int maxCount)
		throws FinderException
	{
		// The phrase goes through the same analyzer as stored text, so terms compare alike. If
		// nothing is left after analysis, no query runs and the result is empty.
		String terms = new String(analyze(phrase.getBytes())).trim();
		if (terms.length() == 0)
		{
			return new ArrayList();
		}
		// DISTINCT lists a resource once, even when several of its versions match.
		StringBuffer sql = new StringBuffer("SELECT DISTINCT R.ID FROM DOCMGR_RESOURCE R, DOCMGR_FILE F "
			+ "WHERE F.RESOURCEID = R.ID");
		ArrayList params = new ArrayList();
		// An exact phrase stays a single pattern. Otherwise each space-separated term adds its own
		// condition, and all of them must hold.
		String[] words = exactPhrase ? new String[] { terms } : terms.split(" ");
		for (int i = 0; i < words.length; i++)
		{
			// Padding FULLTEXT with a space at each end lets "% term %" match whole terms, the
			// first and last included. For the text "red car", " red car " matches "% car %" but
			// not "% ca %".
			sql.append(" AND (' ' || F.FULLTEXT || ' ') LIKE ?");
			params.add("% " + words[i] + " %");
		}
		if (entityType != null && entityType.length() > 0)
		{
			sql.append(" AND R.ENTITYTYPE = ?");
			params.add(entityType);
		}
		sql.append(" ORDER BY R.ID");
		return page(find(sql.toString(), params.toArray()), firstRow, maxCount);
	}

	private static List page(ArrayList ids, int firstRow, int maxCount)
	{
		// firstRow is clamped to the range 0..size, and a negative maxCount counts as 0. For
		// example, 10 ids with firstRow 8 and maxCount 5 give the ids at positions 8 and 9.
		int from = Math.min(Math.max(firstRow, 0), ids.size());
		// Copied, so the result is not a view backed by the finder's list.
		return new ArrayList(ids.subList(from, Math.min(ids.size(), from + Math.max(maxCount, 0))));
	}

	private List remoteViews(List ids) throws FinderException
	{
		ArrayList list = new ArrayList();
		try
		{
			// Each id goes through this bean's own home. A resource deleted between the query and
			// this lookup makes the whole call fail with the finder's not-found exception.
			ResourceHome home = (ResourceHome) ctx.getEJBHome();
			for (int i = 0; i < ids.size(); i++)
			{
				list.add(home.findByPrimaryKey((Integer) ids.get(i)));
			}
		}
		catch (java.rmi.RemoteException e)
		{
			throw new FinderException(e.getMessage());
		}
		return list;
	}

	private List localViews(List ids) throws FinderException
	{
		ArrayList list = new ArrayList();
		ResourceLocalHome home = (ResourceLocalHome) ctx.getEJBLocalHome();
		for (int i = 0; i < ids.size(); i++)
		{
			list.add(home.findByPrimaryKey((Integer) ids.get(i)));
		}
		return list;
	}

	// ------------------------------------------------------------------ metadata and tree

	public Integer getId()
	{
		// Built from data, so it works only after creation or ejbLoad has filled data.
		return new Integer(data.id);
	}

	public int getResourceType()
	{
		return data.resourceType;
	}

	public String getEntityType()
	{
		return data.entityType;
	}

	public Integer getParentId()
	{
		return new Integer(data.parentId);
	}

	public String getLogicalPath()
	{
		return data.logicalPath;
	}

	public ResourceData getData() throws ResourceException
	{
		try
		{
			// Reads the row again instead of returning data, so the caller gets a fresh
			// ResourceData of its own.
			return readData(data.id);
		}
		catch (SQLException e)
		{
			throw failed("read", e);
		}
	}

	/**
	 * Writes the indices, fields, entity type, visibility and url of the data; the other members
	 * (id, parent, type, creator, lock, versions) are not changed here.
	 */
	public void setData(ResourceData d) throws ResourceException
	{
		try
		{
			storeData(d);
		}
		catch (SQLException e)
		{
			throw failed("write", e);
		}
	}

	private void storeData(ResourceData d) throws SQLException
	{
		// LASTMODIFIED is set to now; parent, type, creator and lock columns are not part of this
		// statement.
		StringBuffer sql = new StringBuffer("UPDATE DOCMGR_RESOURCE SET ENTITYTYPE = ?, VISIBLE = ?, URL = ?, LASTMODIFIED = ?");
		ArrayList params = new ArrayList();
		params.add(d.entityType);
		params.add(Boolean.valueOf(d.visible));
		params.add(d.url);
		params.add(new Timestamp(System.currentTimeMillis()));
		// Only configured indices are written. Against 5 indices, 3 values set INDEX0 to INDEX2
		// and leave the rest, 7 values drop the last 2, and a null array writes none.
		for (int i = 0; d.index != null && i < Math.min(d.index.length, data.index.length); i++)
		{
			sql.append(", INDEX").append(i).append(" = ?");
			params.add(d.index[i]);
		}
		sql.append(" WHERE ID = ?");
		params.add(getId());
		update(sql.toString(), params.toArray());
		// Fields are replaced as a whole: all old rows are deleted, and each array element is
		// inserted with its position as FIELDNUM. A null array leaves the resource with no fields.
		update("DELETE FROM DOCMGR_FIELD WHERE RESOURCEID = ?", new Object[] { getId() });
		for (int f = 0; d.fields != null && f < d.fields.length; f++)
		{
			update("INSERT INTO DOCMGR_FIELD (RESOURCEID, FIELDNUM, FIELDVALUE) VALUES (?, ?, ?)", new Object[] {
				getId(), new Integer(f), d.fields[f] });
		}
		// Read again so that data holds the stored values, including the new LASTMODIFIED.
		data = readData(data.id);
	}

	public String getIndex(int indexIndex) throws ResourceException
	{
		// Checked against the configured count; an unset index reads as an empty string.
		if (indexIndex < 0 || indexIndex >= data.index.length)
		{
			throw new ResourceException("No index " + indexIndex);
		}
		return data.index[indexIndex];
	}

	public String getField(int fieldId) throws ResourceException
	{
		// Fields are numbered from 0 in the FIELDNUM order in which readData collected them.
		if (fieldId < 0 || fieldId >= data.fields.length)
		{
			throw new ResourceException("No field " + fieldId);
		}
		return data.fields[fieldId];
	}

	public void setCreatedBy(String loginName)
	{
		try
		{
			update("UPDATE DOCMGR_RESOURCE SET CREATEDBY = ? WHERE ID = ?", new Object[] { loginName, getId() });
			// data changes only after the row update has succeeded.
			data.createdBy = loginName;
		}
		catch (SQLException e)
		{
			throw new EJBException(e);
		}
	}

	public String getLinkUrl() throws ResourceException
	{
		// Answers for any resource type, not only links; it is null when no URL was stored.
		return data.url;
	}

	public void putLinkUrl(String linkUrl) throws ResourceException
	{
		try
		{
			update("UPDATE DOCMGR_RESOURCE SET URL = ? WHERE ID = ?", new Object[] { linkUrl, getId() });
			data.url = linkUrl;
		}
		catch (SQLException e)
		{
			throw failed("write", e);
		}
	}

	public com.brarotro.docmgr.remote.Resource getParent() throws FinderException, ResourceException
	{
		try
		{
			// The parent id of a root is -1, which has no row, so asking a root for its parent
			// ends in a FinderException.
			return ((ResourceHome) ctx.getEJBHome()).findByPrimaryKey(getParentId());
		}
		catch (java.rmi.RemoteException e)
		{
			throw new ResourceException(e.getMessage());
		}
	}

	public ResourceLocal getParentLocal() throws FinderException, ResourceException
	{
		return ((ResourceLocalHome) ctx.getEJBLocalHome()).findByPrimaryKey(getParentId());
	}

	public ArrayList getChildren() throws ResourceException
	{
		try
		{
			// Every exception, a finder failure included, becomes a ResourceException that carries
			// only its message.
			return new ArrayList(((ResourceHome) ctx.getEJBHome()).findByParentId(data.id));
		}
		catch (Exception e)
		{
			throw new ResourceException(e.getMessage());
		}
	}

	public ArrayList getChildrenLocal() throws ResourceException
	{
		try
		{
			return new ArrayList(((ResourceLocalHome) ctx.getEJBLocalHome()).findByParentId(data.id));
		}
		catch (FinderException e)
		{
			throw new ResourceException(e.getMessage());
		}
	}

	/** Moves the resource under a folder that is neither itself nor beneath it. */
	public void moveToFolder(Integer folderPk) throws ResourceException
	{
		try
		{
			// A missing target row surfaces as an SQLException and is reported as a failed move.
			ResourceData folder = readData(folderPk.intValue());
			if (folder.resourceType != ResourceTypes.RT_FOLDER)
			{
				throw new ResourceException("Resource " + folderPk + " is not a folder");
			}
			// Walks from the target up to the root (parent -1), reading each ancestor; meeting
			// this resource means the target is itself or one of its descendants. Moving 4 into 9,
			// whose parent is 7, whose parent is 4, is refused when the walk reaches id 4.
			for (int id = folder.id; id >= 0; id = readData(id).parentId)
			{
				if (id == data.id)
				{
					throw new ResourceException("Cannot move resource " + data.id + " beneath itself");
				}
			}
			update("UPDATE DOCMGR_RESOURCE SET PARENTID = ? WHERE ID = ?", new Object[] { folderPk, getId() });
			// Read again so that parentId and logicalPath follow the new location.
			data = readData(data.id);
		}
		catch (SQLException e)
		{
			throw failed("move", e);
		}
	}

	// ------------------------------------------------------------------ versions and locks

	public int getCurrentVersion() throws ResourceException
	{
		// The version count also serves as the current version number, since versions are numbered
		// 1 to numVersions.
		return data.numVersions;
	}

	/**
	 * Returns the version's file; its bytes only when withData is true, read from its file once
	 * it has been moved to the file system.
	 */
	public FileData getFileVersion(int version, boolean withData) throws ResourceException
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			con = DocmgrDataSource.getConnection();
			// DATA is selected only when withData is true, so reads of metadata alone skip the
			// bytes.
			ps = con.prepareStatement("SELECT VERSION, EXTENSION, FILESIZE, CREATEDBY, CREATEDON, MODIFIEDBY, "
				+ "MODIFIEDON, FSLOCATION" + (withData ? ", DATA" : "") + " FROM DOCMGR_FILE WHERE RESOURCEID = ? AND VERSION = ?");
			ps.setInt(1, data.id);
			ps.setInt(2, version);
			rs = ps.executeQuery();
			if (!rs.next())
			{
				throw new ResourceException("Resource " + data.id + " has no version " + version);
			}
			FileData fd = new FileData();
			fd.version = rs.getInt(1);
			fd.extension = rs.getString(2);
			fd.size = rs.getInt(3);
			fd.createdBy = rs.getString(4);
			fd.createdOn = rs.getTimestamp(5);
			fd.modifiedBy = rs.getString(6);
			fd.modifiedOn = rs.getTimestamp(7);
			fd.fsLocation = rs.getString(8);
			// The MIME type is guessed from the extension through the JDK's file-name map;
			// anything it does not know becomes application/octet-stream.
			String mime = URLConnection.getFileNameMap().getContentTypeFor("file." + fd.extension);
			fd.mimeType = mime == null ? "application/octet-stream" : mime;
			if (withData)
			{
				// Once FSLOCATION is set, exactly FILESIZE bytes are read from that file;
				// otherwise the bytes come from the DATA column.
				fd.data = fd.fsLocation != null ? readFile(fd.fsLocation, fd.size) : rs.getBytes(9);
			}
			return fd;
		}
		catch (Exception e)
		{
			throw failed("read the version of", e);
		}
		finally
		{
			DBConnectionUtil.closeConnection(con, ps, rs, log);
		}
	}

	public FileTextData getFileTextData(int version) throws ResourceException
	{
		try
		{
			ArrayList text = select("SELECT FULLTEXT FROM DOCMGR_FILE WHERE RESOURCEID = ? AND VERSION = ?", new Object[] {
				getId(), new Integer(version) });
			if (text.isEmpty())
			{
				throw new ResourceException("Resource " + data.id + " has no version " + version);
			}
			FileTextData ftd = new FileTextData();
			ftd.id = data.id;
			ftd.version = version;
			// FULLTEXT can be NULL, for instance when a replaced file found no parser; data is
			// then null.
			ftd.data = (String) text.get(0);
			return ftd;
		}
		catch (SQLException e)
		{
			throw failed("read the text of", e);
		}
	}

	public void putFile(FileData fileData) throws ResourceException
	{
		putFile(fileData, null);
	}

	/** impmgrFileName names a copy of the file that the OCR service may read, when it needs one. */
	public void putFile(FileData fileData, String impmgrFileName) throws ResourceException
	{
		// Always the highest-numbered version.
		replaceFile(fileData, data.numVersions, impmgrFileName);
	}

	/**
	 * Replaces the file of a version; one older than the current version only when
	 * allow-Version-Updates is on.
	 */
	public void putFileVersion(FileData fileData, int version) throws ResourceException
	{
		// A number above the current version passes this check and fails later in replaceFile,
		// where no row is updated.
		if (version < data.numVersions && !DocmgrConfig.getInstance().getAllowVersionUpdates())
		{
			throw new ResourceException("Version " + version + " is not the current version; updates of older versions are not allowed");
		}
		replaceFile(fileData, version, null);
	}

	private void replaceFile(FileData fd, int version, String ocrFileName) throws ResourceException
	{
		// The lock is checked before any write. The update clears the old text and moves the bytes
		// back into DATA, even when the version had been moved to the file system.
		checkLock();
		try
		{
			int n = update("UPDATE DOCMGR_FILE SET EXTENSION = ?, FILESIZE = ?, DATA = ?, FSLOCATION = NULL, "
				+ "FULLTEXT = NULL, MODIFIEDBY = ?, MODIFIEDON = ? WHERE RESOURCEID = ? AND VERSION = ?", new Object[] {
				fd.extension, new Integer(fd.data.length), fd.data, caller(), new Timestamp(System.currentTimeMillis()),
				getId(), new Integer(version) });
			// Zero rows updated means that version does not exist.
			if (n == 0)
			{
				throw new ResourceException("Resource " + data.id + " has no version " + version);
			}
		}
		catch (SQLException e)
		{
			throw failed("store the file of", e);
		}
		// Text extraction runs after the file row is written, so a parse failure leaves the new
		// file stored, only without text.
		indexText(version, fd, ocrFileName);
	}

	/** Adds the version that follows the current one; no other number is taken. */
	public void insertVersion(int version, FileData file, byte[] fullText) throws ResourceException
	{
		checkLock();
		// Only numVersions + 1 is accepted: with 3 versions, insertVersion(4, …) adds one, while 3
		// or 5 are refused.
		if (version != data.numVersions + 1)
		{
			throw new ResourceException("Version " + version + " cannot be added to " + data.numVersions + " versions");
		}
		addVersion(file, fullText);
	}

	/** Adds a version holding a copy of the current file. */
	public void addNewVersion() throws ResourceException
	{
		checkLock();
		// Copies the current version's bytes and extension. For a resource with no versions, such
		// as a folder or link, an empty FileData becomes version 1.
		addVersion(data.numVersions > 0 ? getFileVersion(data.numVersions, true) : new FileData(), null);
	}

	private void addVersion(FileData file, byte[] fullText) throws ResourceException
	{
		int version = data.numVersions + 1;
		try
		{
			insertFile(data.id, version, file);
			// The count rises only after the insert has succeeded, so a failed insert leaves it
			// unchanged.
			data.numVersions = version;
		}
		catch (SQLException e)
		{
			throw failed("add a version to", e);
		}
		// Supplied text goes straight to storeText; without it, the text is extracted from the
		// file.
		if (fullText != null)
		{
			storeText(version, fullText);
		}
		else
		{
			indexText(version, file, null);
		}
	}

	/** Deletes the version; the later ones move down one number. The last version stays. */
	public void deleteVersion(int version) throws ResourceException
	{
		checkLock();
		// A document always keeps at least one version.
		if (data.numVersions <= 1)
		{
			throw new ResourceException("The only version of a document cannot be deleted");
		}
		try
		{
			if (update("DELETE FROM DOCMGR_FILE WHERE RESOURCEID = ? AND VERSION = ?", new Object[] { getId(), new Integer(version) }) == 0)
			{
				throw new ResourceException("Resource " + data.id + " has no version " + version);
			}
			// Later versions are renumbered to close the gap: deleting 2 of 4 turns versions 3 and
			// 4 into 2 and 3. A missing version throws above, before any renumbering.
			update("UPDATE DOCMGR_FILE SET VERSION = VERSION - 1 WHERE RESOURCEID = ? AND VERSION > ?", new Object[] {
				getId(), new Integer(version) });
			data.numVersions--;
		}
		catch (SQLException e)
		{
			throw failed("delete the version of", e);
		}
	}

	/** Writes the version's bytes to the file, which from now on holds them. */
	public void moveFileVersionToFs(int version, String filename) throws ResourceException
	{
		// Reads the bytes first, from DATA or from an earlier file location, then writes them to
		// filename and overwrites that file.
		FileData fd = getFileVersion(version, true);
		try
		{
			OutputStream out = new FileOutputStream(filename);
			try
			{
				out.write(fd.data == null ? new byte[0] : fd.data);
			}
			finally
			{
				out.close();
			}
			// The row points at the file only once the file is fully written and closed, so a
			// write failure leaves DATA in place.
			update("UPDATE DOCMGR_FILE SET FSLOCATION = ?, DATA = NULL WHERE RESOURCEID = ? AND VERSION = ?", new Object[] {
				filename, getId(), new Integer(version) });
		}
		catch (Exception e)
		{
			throw failed("move to " + filename + " the version of", e);
		}
	}

	/** Locks the resource for the caller; another user's lock refuses. */
	public void lockCurrentVersion() throws ResourceException
	{
		// Locking again while already holding the lock moves LOCKEDON to now.
		checkLock();
		setLock(caller(), new Timestamp(System.currentTimeMillis()));
	}

	/** Clears the lock; only its holder or the super user may. */
	public void unlockCurrentVersion() throws ResourceException
	{
		// The super user may clear any lock. Anyone else must pass checkLock, which also lets any
		// user "unlock" a resource that is not locked.
		if (!caller().equals(DocmgrConfig.getInstance().getSuperUser()))
		{
			checkLock();
		}
		setLock(null, null);
	}

	private void setLock(String user, Timestamp when) throws ResourceException
	{
		try
		{
			update("UPDATE DOCMGR_RESOURCE SET LOCKEDBY = ?, LOCKEDON = ? WHERE ID = ?", new Object[] { user, when, getId() });
			// Keeps the rule that lockedBy is empty, never null, when the resource is unlocked.
			data.lockedBy = user == null ? "" : user;
			data.lockedOn = when;
		}
		catch (SQLException e)
		{
			throw failed("lock", e);
		}
	}

	private void checkLock() throws ResourceException
	{
		// Passes when lockedBy is empty or equals the caller's name exactly, case included.
		if (data.lockedBy.length() > 0 && !data.lockedBy.equals(caller()))
		{
			throw new ResourceException("Resource " + data.id + " is locked by " + data.lockedBy);
		}
	}

	// ------------------------------------------------------------------ full text

	public void putFullText(byte[] fullText) throws ResourceException
	{
		// Stores analyzed text for the latest version whatever the full-text setting says.
		storeText(data.numVersions, fullText);
	}

	/** Stores the text of the latest version when full-text search is enabled. */
	public void checkAndPutFullText(byte[] fullText) throws ResourceException
	{
		if (DocmgrConfig.getInstance().isFullTextEnabled())
		{
			storeText(data.numVersions, fullText);
		}
	}

	/**
	 * When full-text search is enabled and the extension has a parser, stores the text that it
	 * extracts. A PDF without text goes to the OCR handler, with ocrFileName or a copy of the
	 * file as the file to read.
	 */
	private void indexText(int version, FileData fd, String ocrFileName) throws ResourceException
	{
		DocmgrConfig config = DocmgrConfig.getInstance();
		// No parser is looked for when full text is disabled or the version has no extension.
		// Without a parser or bytes, nothing is stored.
		DocumentParser parser = config.isFullTextEnabled() && fd.extension != null ? config.getFullTextParser(fd.extension) : null;
		if (parser == null || fd.data == null)
		{
			return;
		}
		String text = null;
		try
		{
			text = parser.docParse(new ByteArrayInputStream(fd.data));
		}
		catch (Exception e)
		{
			// A parser failure is logged, not thrown; the text then counts as missing, which for a
			// PDF can lead to OCR.
			log.error("Unable to extract the text of " + data.id + " version " + version + ": " + e.getMessage(), e);
		}
		if (text != null)
		{
			storeText(version, text.getBytes());
		}
		else if (parser instanceof PDFDocParser && config.getOcrHandler() != null)
		{
			// Reached only when a PDF parser found no text and an OCR handler is configured; other
			// parsers just leave the text empty.
			requestOcr(config.getOcrHandler(), fd, ocrFileName);
		}
	}

	private void requestOcr(final OcrEventHandler handler, FileData fd, String fileName) throws ResourceException
	{
		// Copies held in final variables, so the queued task can use them after this call returns.
		final int id = data.id;
		final HashMap params = new HashMap();
		File copy = null;
		try
		{
			// Without a file name from the caller, the bytes go to a temporary file that the task
			// deletes once done; a file named by the caller is left alone.
			if (fileName == null)
			{
				copy = File.createTempFile("docmgr-ocr-" + id + "-", "." + fd.extension);
				OutputStream out = new FileOutputStream(copy);
				out.write(fd.data);
				out.close();
				fileName = copy.getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			throw failed("copy for OCR the file of", e);
		}
		params.put("filename", fileName);
		log.info("Resource " + id + " needs OCR: " + fileName);
		final File ocrCopy = copy;
		// Queued on the single OCR thread and not waited for. The pre and post events run back to
		// back there, and any failure is only logged.
		ocrQueue.execute(new Runnable() {
			public void run()
			{
				try
				{
					handler.onPreEvent(id, "ocr", params);
					handler.onPostEvent(id, "ocr", params);
					log.info("OCR answered for resource " + id);
				}
				catch (Exception e)
				{
					log.error("OCR of resource " + id + " failed: " + e.getMessage(), e);
				}
				finally
				{
					// Runs whether the handler succeeded or failed.
					if (ocrCopy != null)
					{
						ocrCopy.delete();
					}
				}
			}
		});
	}

	/** Filters the text through the analyzer, cuts it to max-content-length and stores it. */
	private void storeText(int version, byte[] text) throws ResourceException
	{
		// Analysis comes first, then the cap, counted in bytes of the analyzed text: with max 1000
		// and 1500 bytes, the first 1000 are kept. The bytes become a String in the platform
		// charset.
		byte[] filtered = analyze(text);
		int max = DocmgrConfig.getInstance().getMaxContentLength();
		String stored = filtered.length > max ? new String(filtered, 0, max) : new String(filtered);
		try
		{
			// Zero rows updated means no such version.
			if (update("UPDATE DOCMGR_FILE SET FULLTEXT = ? WHERE RESOURCEID = ? AND VERSION = ?", new Object[] {
				stored, getId(), new Integer(version) }) == 0)
			{
				throw new ResourceException("Resource " + data.id + " has no version " + version);
			}
		}
		catch (SQLException e)
		{
			throw failed("store the text of", e);
		}
	}

	/** The configured analyzer's terms of the text; the text itself when no analyzer is set. */
	private static byte[] analyze(byte[] text)
	{
		TextAnalyzer analyzer = DocmgrConfig.getInstance().getTextAnalyzer();
		if (analyzer == null)
		{
			return text;
		}
		byte[] terms = analyzer.filterNoise(text);
		// An analyzer that returns null is treated as having produced empty text.
		return terms == null ? new byte[0] : terms;
	}

	// ------------------------------------------------------------------ security

	public boolean checkAccess(int accessType) throws ResourceException
	{
		try
		{
			// CheckAccess decides, given the context and this bean's local object; any failure
			// becomes a ResourceException.
			return CheckAccess.getInstance().doCheck(ctx, (ResourceLocal) ctx.getEJBLocalObject(), accessType);
		}
		catch (Exception e)
		{
			throw new ResourceException("Unable to check access: " + e.getMessage());
		}
	}

	/**
	 * Replaces the acl entries: each user and group name gets the bits of the read, write,
	 * delete and admin lists that hold it. Write grants AT_WRITE, AT_WRITEDOC and AT_CREATE; admin
	 * grants AT_SECURITY.
	 */
	public void putAcl(ArrayList userNames, ArrayList groupNames, ArrayList readAccessList,
		ArrayList writeAccessList, ArrayList deleteAccessList, ArrayList adminAccessList) throws ResourceException
	{
		try
		{
			// Old entries are deleted first, so the lists replace the acl completely. A name that
			// is in no access list still gets a row, with mask 0.
			update("DELETE FROM DOCMGR_ACL WHERE RESOURCEID = ?", new Object[] { getId() });
			// Pass 0 handles user names and pass 1 group names, with keys built by
			// ResourceAcl.userKey or groupKey. Names found only in the access lists get no row.
			for (int g = 0; g < 2; g++)
			{
				ArrayList names = g == 0 ? userNames : groupNames;
				for (int i = 0; names != null && i < names.size(); i++)
				{
					String name = (String) names.get(i);
					// A user in the read and delete lists gets AT_READ | AT_DELETE; adding the
					// write list adds three more bits.
					int bits = (contains(readAccessList, name) ? AccessType.AT_READ : 0)
						| (contains(writeAccessList, name) ? AccessType.AT_WRITE | AccessType.AT_WRITEDOC | AccessType.AT_CREATE : 0)
						| (contains(deleteAccessList, name) ? AccessType.AT_DELETE : 0)
						| (contains(adminAccessList, name) ? AccessType.AT_SECURITY : 0);
					update("INSERT INTO DOCMGR_ACL (RESOURCEID, PRINCIPAL, ACCESSMASK) VALUES (?, ?, ?)", new Object[] {
						getId(), g == 0 ? ResourceAcl.userKey(name) : ResourceAcl.groupKey(name), new Integer(bits) });
				}
			}
		}
		catch (SQLException e)
		{
			throw failed("store the acl of", e);
		}
	}

	private static boolean contains(ArrayList list, String name)
	{
		return list != null && list.contains(name);
	}

	public void removeAcl() throws ResourceException
	{
		try
		{
			update("DELETE FROM DOCMGR_ACL WHERE RESOURCEID = ?", new Object[] { getId() });
		}
		catch (SQLException e)
		{
			throw failed("remove the acl of", e);
		}
	}

	// ------------------------------------------------------------------ XML

	/**
	 * The resource as XML, with its children down to maxDepth levels. dtdSystemId is the system
	 * id of the DTD named in the DOCTYPE; none when it is empty.
	 */
	public String generateXml(int maxDepth, String dtdSystemId) throws ResourceException
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// A null or empty id writes no DOCTYPE line.
		if (dtdSystemId != null && dtdSystemId.length() > 0)
		{
			xml.append("<!DOCTYPE resource SYSTEM \"").append(escape(dtdSystemId)).append("\">\n");
		}
		try
		{
			// Starts from a fresh read rather than data, with no indent.
			appendXml(xml, readData(data.id), maxDepth, "");
		}
		catch (SQLException e)
		{
			throw failed("write XML of", e);
		}
		return xml.toString();
	}

	private static void appendXml(StringBuffer xml, ResourceData d, int depth, String indent) throws SQLException
	{
		// Built anew for each element; created-on uses the configured date format.
		SimpleDateFormat date = new SimpleDateFormat(DocmgrConfig.getInstance().getDateFormat());
		// types[d.resourceType] is used only for numbers from RT_FOLDER to RT_LINK; any other type
		// is written as its number.
		String[] types = { "", "folder", "document", "link" };
		xml.append(indent).append("<resource id=\"").append(d.id).append("\" type=\"")
			.append(d.resourceType >= ResourceTypes.RT_FOLDER && d.resourceType <= ResourceTypes.RT_LINK ? types[d.resourceType] : String.valueOf(d.resourceType))
			.append("\" entity-type=\"").append(escape(d.entityType)).append("\" parent-id=\"").append(d.parentId)
			.append("\" created-by=\"").append(escape(d.createdBy)).append("\" created-on=\"")
			.append(date.format(d.createdOn)).append("\">\n");
		for (int i = 0; i < d.index.length; i++)
		{
			xml.append(indent).append("  <index number=\"").append(i).append("\">").append(escape(d.index[i])).append("</index>\n");
		}
		for (int f = 0; f < d.fields.length; f++)
		{
			xml.append(indent).append("  <field number=\"").append(f).append("\">").append(escape(d.fields[f])).append("</field>\n");
		}
		ArrayList versions = select("SELECT VERSION, EXTENSION, FILESIZE FROM DOCMGR_FILE WHERE RESOURCEID = ? ORDER BY VERSION",
			new Object[] { new Integer(d.id) });
		// select returns the three columns flat, so each version takes three entries in a row, at
		// v, v+1 and v+2.
		for (int v = 0; v < versions.size(); v += 3)
		{
			xml.append(indent).append("  <version number=\"").append(versions.get(v)).append("\" extension=\"")
				.append(escape((String) versions.get(v + 1))).append("\" size=\"").append(versions.get(v + 2)).append("\"/>\n");
		}
		if (d.url != null)
		{
			xml.append(indent).append("  <url>").append(escape(d.url)).append("</url>\n");
		}
		// Each level lowers depth by one and indents two more spaces. Depth 0 writes this resource
		// alone; depth 1 adds its direct children.
		if (depth > 0)
		{
			ArrayList children = select("SELECT ID FROM DOCMGR_RESOURCE WHERE PARENTID = ? ORDER BY ID", new Object[] { new Integer(d.id) });
			for (int c = 0; c < children.size(); c++)
			{
				appendXml(xml, readData(((Integer) children.get(c)).intValue()), depth - 1, indent + "  ");
			}
		}
		xml.append(indent).append("</resource>\n");
	}

	private static String escape(String s)
	{
		if (s == null)
		{
			return "";
		}
		// The & goes first, so the entities added afterwards are not escaped a second time.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	// ------------------------------------------------------------------ persistence

	/** Reads the resource's row, fields, version count and logical path. */
	static ResourceData readData(int id) throws SQLException
	{
		ResourceData d = new ResourceData();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			con = DocmgrDataSource.getConnection();
			ps = con.prepareStatement("SELECT * FROM DOCMGR_RESOURCE WHERE ID = ?");
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if (!rs.next())
			{
				// A missing row surfaces as an SQLException, which parentEntityType and ejbLoad
				// turn into their own errors.
				throw new SQLException("Resource " + id + " not found");
			}
			d.id = id;
			d.resourceType = rs.getInt("RESOURCETYPE");
			d.entityType = rs.getString("ENTITYTYPE");
			d.parentId = rs.getInt("PARENTID");
			d.createdBy = rs.getString("CREATEDBY");
			d.createdOn = rs.getTimestamp("CREATEDON");
			d.lastModified = rs.getTimestamp("LASTMODIFIED");
			d.lockedBy = rs.getString("LOCKEDBY") == null ? "" : rs.getString("LOCKEDBY");
			d.lockedOn = rs.getTimestamp("LOCKEDON");
			d.visible = rs.getBoolean("VISIBLE");
			d.url = rs.getString("URL");
			d.publishedVersion = rs.getInt("PUBLISHEDVERSION");
			// The length follows the configured count, so the table must have columns INDEX0 up to
			// that count minus one, or getString throws.
			d.index = new String[DocmgrConfig.getInstance().getNumberOfIndices()];
			for (int i = 0; i < d.index.length; i++)
			{
				// NULL indices, like NULL fields below, read as empty strings.
				d.index[i] = rs.getString("INDEX" + i) == null ? "" : rs.getString("INDEX" + i);
			}
		}
		finally
		{
			// This connection is released before the field, count and path queries, each of which
			// opens its own.
			DBConnectionUtil.closeConnection(con, ps, rs, log);
		}
		ArrayList fields = select("SELECT FIELDVALUE FROM DOCMGR_FIELD WHERE RESOURCEID = ? ORDER BY FIELDNUM",
			new Object[] { new Integer(id) });
		d.fields = new String[fields.size()];
		for (int f = 0; f < d.fields.length; f++)
		{
			d.fields[f] = fields.get(f) == null ? "" : (String) fields.get(f);
		}
		d.numVersions = ((Number) select("SELECT COUNT(*) FROM DOCMGR_FILE WHERE RESOURCEID = ?",
			new Object[] { new Integer(id) }).get(0)).intValue();
		// Needs at least one index. A resource "Report" under "Projects" under root "Library" gets
		// \Library\Projects\Report.
		d.logicalPath = "\\" + d.index[0];
		// up holds [PARENTID, INDEX0] of the current ancestor; up.get(0) climbs one level, and the
		// walk ends at an id with no row, such as -1.
		for (ArrayList up = select("SELECT PARENTID, INDEX0 FROM DOCMGR_RESOURCE WHERE ID = ?", new Object[] { new Integer(d.parentId) });
			!up.isEmpty(); up = select("SELECT PARENTID, INDEX0 FROM DOCMGR_RESOURCE WHERE ID = ?", new Object[] { up.get(0) }))
		{
			d.logicalPath = "\\" + up.get(1) + d.logicalPath;
		}
		return d;
	}

	/** NoSuchEntityException when the row is gone, so that callers get NoSuchObject(Local)Exception. */
	public void ejbLoad()
	{
		int id = ((Integer) ctx.getPrimaryKey()).intValue();
		try
		{
			data = readData(id);
		}
		catch (SQLException e)
		{
			// Checks whether the row still exists. Only a missing row becomes
			// NoSuchEntityException; any other read failure, or a failure of this check, ends in
			// EJBException.
			try
			{
				if (select("SELECT ID FROM DOCMGR_RESOURCE WHERE ID = ?", new Object[] { new Integer(id) }).isEmpty())
				{
					throw new NoSuchEntityException("Resource " + id + " not found");
				}
			}
			catch (SQLException again)
			{
			}
			throw new EJBException(e);
		}
	}

	/**
	 * Nothing to write, since every setter has already written its change.
	 */
	public void ejbStore()
	{
	}

	/** Removes the resource's rows; the children of a folder are removed with it. */
	public void ejbRemove() throws RemoveException
	{
		try
		{
			// Children are removed through their local objects, so each runs this method in turn
			// and the tree is deleted from the bottom up.
			for (Iterator i = getChildrenLocal().iterator(); i.hasNext();)
			{
				((ResourceLocal) i.next()).remove();
			}
			Object[] idParam = new Object[] { getId() };
			// Rows that refer to the resource go before the resource row itself.
			update("DELETE FROM DOCMGR_ACL WHERE RESOURCEID = ?", idParam);
			update("DELETE FROM DOCMGR_FIELD WHERE RESOURCEID = ?", idParam);
			update("DELETE FROM DOCMGR_FILE WHERE RESOURCEID = ?", idParam);
			update("DELETE FROM DOCMGR_RESOURCE WHERE ID = ?", idParam);
		}
		catch (Exception e)
		{
			// Any failure, whether from a child or from one of the deletes, is logged and reported
			// as RemoveException.
			log.error("Unable to remove resource " + data.id + ": " + e.getMessage(), e);
			throw new RemoveException("Unable to remove resource " + data.id + ": " + e.getMessage());
		}
	}

	private void insertFile(int id, int version, FileData fd) throws SQLException
	{
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A null byte array is stored as empty and a null extension as "". FILESIZE is the byte
		// count, 0 for an empty file.
		byte[] bytes = fd.data == null ? new byte[0] : fd.data;
		String user = caller();
		update("INSERT INTO DOCMGR_FILE (RESOURCEID, VERSION, EXTENSION, FILESIZE, DATA, CREATEDBY, CREATEDON, "
			+ "MODIFIEDBY, MODIFIEDON) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { new Integer(id),
			new Integer(version), fd.extension == null ? "" : fd.extension, new Integer(bytes.length), bytes, user, now, user, now });
	}

	private static byte[] readFile(String name, int size) throws java.io.IOException
	{
		byte[] bytes = new byte[size];
		InputStream in = new FileInputStream(name);
		try
		{
			// Loops because read may return fewer bytes than asked. A file shorter than size fails
			// with EOFException, and bytes beyond size are ignored.
			for (int n = 0; n < size;)
			{
				int read = in.read(bytes, n, size - n);
				if (read < 0)
				{
					throw new java.io.EOFException(name + " holds fewer than " + size + " bytes");
				}
				n += read;
			}
		}
		finally
		{
			in.close();
		}
		return bytes;
	}

	/**
	 * Supplies the creator, modifier and lock holder names.
	 */
	private String caller()
	{
		return ctx.getCallerPrincipal().getName();
	}

	private ResourceException failed(String what, Exception e)
	{
		// data can be null when creation fails before insert has read the row; the id is then left
		// out.
		log.error("Unable to " + what + " resource " + (data == null ? "" : String.valueOf(data.id)) + ": " + e.getMessage(), e);
		return new ResourceException("Unable to " + what + " resource " + (data == null ? "" : String.valueOf(data.id))
			+ ": " + e.getMessage());
	}

	/** Runs a finder query; its first column is the primary key. */
	private static ArrayList find(String sql, Object[] params) throws FinderException
	{
		try
		{
			return select(sql, params);
		}
		catch (SQLException e)
		{
			log.error("Finder failed: " + e.getMessage(), e);
			throw new FinderException(e.getMessage());
		}
	}

	/** Every column of every row, in order, in one list. */
	static ArrayList select(String sql, Object[] params) throws SQLException
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList values = new ArrayList();
		try
		{
			con = DocmgrDataSource.getConnection();
			ps = prepare(con, sql, params);
			rs = ps.executeQuery();
			// Flattened row by row: a two-column query with three rows gives six entries.
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				for (int c = 1; c <= columns; c++)
				{
					values.add(rs.getObject(c));
				}
			}
		}
		finally
		{
			DBConnectionUtil.closeConnection(con, ps, rs, log);
		}
		return values;
	}

	/**
	 * Returns the count of affected rows, which callers compare with 0 to detect a missing row.
	 */
	static int update(String sql, Object[] params) throws SQLException
	{
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = DocmgrDataSource.getConnection();
			ps = prepare(con, sql, params);
			return ps.executeUpdate();
		}
		finally
		{
			DBConnectionUtil.closeConnection(con, ps, null, log);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
		{
			// A java.util.Date that is not a Timestamp is bound as a Timestamp with the same
			// milliseconds. Everything else, null included, goes through setObject.
			if (params[i] instanceof Date && !(params[i] instanceof Timestamp))
			{
				ps.setTimestamp(i + 1, new Timestamp(((Date) params[i]).getTime()));
			}
			else
			{
				ps.setObject(i + 1, params[i]);
			}
		}
		return ps;
	}

	public void setEntityContext(EntityContext ctx)
	{
		// Kept until unsetEntityContext; caller(), the home lookups and ejbLoad depend on it.
		this.ctx = ctx;
	}

	public void unsetEntityContext()
	{
		this.ctx = null;
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
}
