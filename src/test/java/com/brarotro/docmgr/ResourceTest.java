/*
 * Tests the Resource entity bean's tree finders, moves, data setters, queries, removal, versions
 * and locking, mostly through the local home and partly through remote homes logged in as
 * different users. Each test makes its own root folder with a unique title or entity type from
 * uniq(), so rows from other tests in the shared database stay out of the lists compared.
 * refused() asserts that a call is rejected with ResourceException or FinderException and not with
 * some other exception.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.*;

import com.brarotro.docmgr.remote.IpiDocmgrFactory;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.FileTextData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.*;

import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

/** The Resource bean's calls that CmdTool does not make, through the container. */
public class ResourceTest
{
	/**
	 * Lets lambdas that throw checked exceptions be passed to refused.
	 */
	interface Call { void run() throws Exception; }

	/**
	 * Returns quietly on ResourceException or FinderException, wraps any other exception in an
	 * AssertionError, and fails when the call returns normally.
	 */
	private static void refused(Call c)
	{
		try
		{
			c.run();
		}
		catch (ResourceException | FinderException e)
		{
			return;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		fail("not refused");
	}

	/**
	 * Maps remote or local beans to their ids in iteration order, so that results from different
	 * homes can be compared as equal lists.
	 */
	private static List ids(Collection rs)
	{
		List ids = new ArrayList();
		for (Iterator i = rs.iterator(); i.hasNext();)
		{
			Object r = i.next();
			ids.add(r instanceof Resource ? getId((Resource) r) : ((ResourceLocal) r).getId());
		}
		return ids;
	}

	/**
	 * Wraps the checked exception of the remote call so that ids can use it inside its loop.
	 */
	private static Integer getId(Resource r)
	{
		try
		{
			return r.getId();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static FileData file(String text)
	{
		FileData f = new FileData();
		f.extension = "txt";
		f.data = text.getBytes();
		return f;
	}

	/**
	 * Puts T before the nanosecond clock so that each test's titles and entity types differ from
	 * those of other tests.
	 */
	private static String uniq()
	{
		return "T" + System.nanoTime();
	}

	/** A move beneath itself would make a cycle that no parent walk leaves. */
	@Test(timeout = 60000)
	public void treeFindersMoveAndCreateFromData() throws Exception
	{
		ResourceLocalHome h = TestServer.localHome();
		String t = uniq();
		ResourceLocal root = h.createRootFolder(t, t);
		Integer r = root.getId();
		ResourceLocal a = h.createChildFolder("a", r, t);
		ResourceLocal b = h.createChildFolder("b", a.getId(), t);
		ResourceLocal doc = h.createDocument(r, "doc");
		ResourceLocal link = h.createLink(r, "a", "http://x/");
		List all = Arrays.asList(r, a.getId(), b.getId(), doc.getId(), link.getId());
		assertTrue(ids(h.findAll()).containsAll(all));
		assertEquals(all, ids(h.findByEntityType(t)));
		// Only direct children are listed; b, under a, is not.
		assertEquals(Arrays.asList(a.getId(), doc.getId(), link.getId()), ids(h.findByParentId(r.intValue())));
		assertEquals(ids(h.findByParentId(r.intValue())), ids(root.getChildrenLocal()));
		assertEquals(ids(root.getChildrenLocal()), ids(TestServer.remote("bob", "bob").getResourceHome().findByPrimaryKey(r).getChildren()));
		// Type 2 selects only doc among the children, and type 1 with index 0 a selects folder a
		// but not the link that has the same name.
		assertEquals(Arrays.asList(doc.getId()), ids(h.findByParentIdandTypeNS(r.intValue(), 2)));
		assertEquals(Arrays.asList(a.getId()), ids(h.findByParentIdResourceTypeAndIndex0(r.intValue(), 1, "a")));
		assertTrue(h.findByParentIdResourceTypeAndIndex0(r.intValue(), 2, "a").isEmpty());
		assertEquals(Arrays.asList(r), ids(h.findFolderByTitle(t)));
		assertEquals(Arrays.asList(a.getId()), ids(h.findFolderByTitleAndEntityType("a", t)));
		assertTrue(h.isThereChildFolder(r));
		assertFalse(h.isThereChildFolder(b.getId()));
		assertEquals(t, doc.getEntityType());
		assertEquals("\\" + t + "\\a\\b", b.getLogicalPath());

		// A folder cannot move under a document, under its own child, or under itself.
		refused(() -> b.moveToFolder(doc.getId()));
		refused(() -> a.moveToFolder(b.getId()));
		refused(() -> a.moveToFolder(a.getId()));
		doc.moveToFolder(b.getId());
		assertEquals(b.getId(), doc.getParentId());
		assertEquals(b.getId(), doc.getParentLocal().getId());
		// After the move the logical path follows the new parent.
		assertEquals("\\" + t + "\\a\\b\\doc", doc.getLogicalPath());
		assertTrue(h.isThereChildFolder(a.getId()));

		ResourceData d = new ResourceData();
		d.resourceType = 2;
		d.entityType = t;
		d.parentId = a.getId().intValue();
		d.index = new String[] { "made", "i1" };
		d.fields = new String[] { "f0" };
		FileTextData text = new FileTextData();
		text.version = 2;
		text.data = "two";
		// create builds a resource from data in one call: two files become versions 1 and 2 with
		// version 2 current, and the text entry is attached to version 2 through its version
		// field.
		ResourceLocal made = h.create(d, new FileData[] { file("1"), file("22") }, new FileTextData[] { text });
		assertEquals(a.getId(), made.getParentId());
		assertEquals("i1", made.getIndex(1));
		assertEquals("f0", made.getField(0));
		assertEquals(2, made.getCurrentVersion());
		assertEquals("22", new String(made.getFileVersion(2, true).data));
		assertEquals("two", made.getFileTextData(2).data);
	}

	@Test
	public void setDataReadsBackAndQueryIndicesRules() throws Exception
	{
		ResourceLocalHome h = TestServer.localHome();
		String t = uniq();
		Integer r = h.createRootFolder("Order", "R" + t).getId();
		ResourceLocal d1 = h.createDocument(r, t + "1");
		ResourceLocal d2 = h.createDocument(r, t + "2");
		ResourceLocal d3 = h.createDocument(r, t + "3");
		// An empty field, a 40000-character field and a field after them must all read back
		// unchanged.
		char[] big = new char[40000];
		Arrays.fill(big, 'x');
		ResourceData d = d1.getData();
		d.index[1] = "red";
		d.fields = new String[] { "", new String(big), "z" };
		d1.setData(d);
		// d3 gets index 1 red as well, which the queries below select on.
		d3.setData(d);
		d = h.findByPrimaryKey(d1.getId()).getData();
		assertEquals(Arrays.asList("", new String(big), "z"), Arrays.asList(d.fields));
		assertEquals("red", d1.getIndex(1));
		assertEquals("z", d1.getField(2));
		// Index 10 is past the ten index slots and field 3 is past the three fields, so both are
		// refused.
		refused(() -> d1.getIndex(10));
		refused(() -> d1.getField(3));
		d.fields = new String[] { "one" };
		// A shorter fields array replaces the longer one rather than only overwriting its start.
		d1.setData(d);
		assertEquals(1, d1.getData().fields.length);
		d1.setCreatedBy("carol");
		assertEquals("carol", d1.getData().createdBy);

		Map q = new HashMap();
		q.put("index0", t + "%");
		// Results come in creation order; start 1 with size 1 gives only the second.
		assertEquals(Arrays.asList(d1.getId(), d2.getId(), d3.getId()), ids(h.queryIndicesLocal(q, 0, 100)));
		assertEquals(Arrays.asList(d2.getId()), ids(h.queryIndicesLocal(q, 1, 1)));
		// A criterion of % on index2 keeps all three.
		q.put("index2", "%");
		assertEquals(3, h.queryIndicesLocal(q, 0, 100).size());
		// In SQL LIKE, _ matches one character, so r_d matches red; the criteria are combined,
		// which leaves d1 and d3.
		q.put("index1", "r_d");
		assertEquals(Arrays.asList(d1.getId(), d3.getId()), ids(h.queryIndicesLocal(q, 0, 100)));
		// The remote queryIndices takes the same map; start 1 with size 5 gives only d3.
		assertEquals(Arrays.asList(d3.getId()), ids(TestServer.remote("bob", "bob").getResourceHome().queryIndices(q, 1, 5)));
		q.put("index10", "%");
		// index10 is past the slots, so a query on it is refused.
		refused(() -> h.queryIndicesLocal(q, 0, 100));
	}

	@Test
	public void removeTakesTheChildrenAndTheirRows() throws Exception
	{
		ResourceLocalHome h = TestServer.localHome();
		String t = uniq();
		ResourceLocal f = h.createRootFolder(t, t);
		ResourceLocal g = h.createChildFolder("g", f.getId(), t);
		ResourceLocal doc = h.createDocument(g.getId(), "doc");
		ResourceData d = doc.getData();
		d.fields = new String[] { "f" };
		doc.setData(d);
		doc.putAcl(new ArrayList(Arrays.asList("bob")), null, null, null, null, null);
		Integer id = doc.getId(), gid = g.getId();
		// Removing the root folder takes g and doc with it, as the finders below confirm.
		f.remove();
		refused(() -> h.findByPrimaryKey(gid));
		refused(() -> h.findByPrimaryKey(id));
		// Reads the tables directly through the container's data source to prove that doc's file,
		// field and ACL rows are gone, not only the beans.
		DataSource ds = (DataSource) new InitialContext().lookup("openejb:Resource/docmgrDataSource");
		Connection c = ds.getConnection();
		try
		{
			for (String table : new String[] { "DOCMGR_FILE", "DOCMGR_FIELD", "DOCMGR_ACL" })
			{
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table + " WHERE RESOURCEID = " + id);
				rs.next();
				assertEquals(table, 0, rs.getInt(1));
			}
		}
		finally
		{
			c.close();
		}
	}

	@Test
	public void versionsNumberFromOneAndKeepTheirRules() throws Exception
	{
		ResourceLocalHome h = TestServer.localHome();
		ResourceLocal doc = h.createDocument(h.createRootFolder("Order", uniq()).getId(), "v");
		// A new document starts at version 1.
		assertEquals(1, doc.getCurrentVersion());
		doc.putFile(file("a"));
		// addNewVersion copies the current file into the new version 2.
		doc.addNewVersion();
		assertEquals("a", new String(doc.getFileVersion(2, true).data));
		// insertVersion accepts only the number right after the current version: 4 skips a number,
		// 2 already exists, and 3 is accepted.
		refused(() -> doc.insertVersion(4, file("c"), null));
		refused(() -> doc.insertVersion(2, file("c"), null));
		doc.insertVersion(3, file("c"), null);
		// Reading without data gives a null body but keeps the size, 1 byte for c.
		FileData v3 = doc.getFileVersion(3, false);
		assertNull(v3.data);
		assertEquals(1, v3.size);
		refused(() -> doc.putFileVersion(file("x"), 1));
		doc.putFileVersion(file("cc"), 3);
		// Deleting version 2 moves the later version down: cc becomes version 2 and the current
		// version drops to 2.
		doc.deleteVersion(2);
		assertEquals(2, doc.getCurrentVersion());
		assertEquals("cc", new String(doc.getFileVersion(2, true).data));
		doc.deleteVersion(1);
		assertEquals("cc", new String(doc.getFileVersion(1, true).data));
		// After deleting version 1, cc is version 1 and the only one left, and deleting it is
		// refused.
		refused(() -> doc.deleteVersion(1));
		assertEquals(1, h.findByPrimaryKey(doc.getId()).getCurrentVersion());
	}

	@Test
	public void anotherUsersLockRefusesAndOnlyHolderOrSuperUserUnlocks() throws Exception
	{
		IpiDocmgrFactory alice = TestServer.remote("alice", "alice");
		Resource mine = alice.getResourceHome().createDocument(alice.getResourceHome().createRootFolder("Order", uniq()).getId(), "d");
		// createDocument leaves the new document locked by the user who created it.
		assertEquals("alice", mine.getData().lockedBy);
		Resource his = TestServer.remote("bob", "bob").getResourceHome().findByPrimaryKey(mine.getId());
		// While alice holds the lock, bob can neither lock, write nor unlock.
		refused(() -> his.lockCurrentVersion());
		refused(() -> his.putFile(file("b")));
		refused(() -> his.unlockCurrentVersion());
		mine.putFile(file("a"));
		mine.unlockCurrentVersion();
		// Once alice unlocks, bob can lock; alice then cannot unlock, but admin can, and an empty
		// lockedBy means no lock is held.
		his.lockCurrentVersion();
		assertEquals("bob", mine.getData().lockedBy);
		refused(() -> mine.unlockCurrentVersion());
		TestServer.remote("admin", TestServer.ADMIN_PASSWORD).getResourceHome().findByPrimaryKey(mine.getId()).unlockCurrentVersion();
		assertEquals("", mine.getData().lockedBy);
		mine.lockCurrentVersion();
		assertEquals("alice", mine.getData().lockedBy);
	}
}
