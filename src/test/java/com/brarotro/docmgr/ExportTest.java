/*
 * Checks where ExportUtilities puts document files under the export root and when it counts a
 * version as migrated. It also runs the ImportMigrateDocument tool, both through a Migrate
 * workitem and directly. Tests that change the singleton's mapping restore it afterwards.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.util.ExportUtilities;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.ImportMigrateDocument;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.workflow.remote.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;

import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;

/** Export to the file system and the ImportMigrateDocument workflow tool. */
public class ExportTest
{
	@Test
	public void workflowToolMigratesAllVersionsOnce() throws Exception
	{
		ResourceLocal d = doc(top("Order", "Wf Top").getId(), "Report", "Order", "one", "two!");
		migrate(d.getId());
		for (int v = 1; v <= 2; v++)
		{
			// Spaces in the top folder's title become underscores, and each version goes to
			// ReportV<n>.txt, where fsLocation points while data stays readable.
			File f = new File(root() + "Wf_Top/ReportV" + v + ".txt");
			assertEquals(f.getPath(), d.getFileVersion(v, false).fsLocation);
			assertEquals(v == 1 ? "one" : "two!", new String(Files.readAllBytes(f.toPath())));
			assertEquals(v == 1 ? "one" : "two!", new String(d.getFileVersion(v, true).data));
			// With the modification time zeroed, a second migrate that leaves it at 0 shows that
			// already migrated versions are not written again.
			f.setLastModified(0);
		}
		migrate(d.getId());
		assertEquals(0, new File(root() + "Wf_Top/ReportV1.txt").lastModified());
	}

	@Test
	public void versionedNameGoesBeforeTheLastDot()
	{
		ExportUtilities exp = ExportUtilities.getInstance();
		// The version goes before the last dot of the final name only: /a.b/c has its dot in a
		// directory, so V3 is appended at the end.
		assertEquals("/a.b/cV3", exp.createVersionedName("/a.b/c", 3));
		assertEquals("d\\e.tarV3.gz", exp.createVersionedName("d\\e.tar.gz", 3));
		assertEquals("fV3.pdf", exp.createVersionedName("f.pdf", 3));
	}

	@Test
	public void pathFollowsEachMapping() throws Exception
	{
		ResourceLocal top = top("Contract", "K 1");
		index(top, 1, "Acme/Ltd");
		ResourceLocal sub = TestServer.localHome().createChildFolder("R", top.getId(), "root");
		ResourceLocal d = doc(sub.getId(), "..", "Invoice", "x", null);
		ExportUtilities exp = ExportUtilities.getInstance();
		// mapping is private, so reflection swaps it; the finally block restores it because this
		// same instance serves the other tests.
		Field mapping = ExportUtilities.class.getDeclaredField("mapping");
		mapping.setAccessible(true);
		Object saved = mapping.get(exp);
		try
		{
			mapping.set(exp, "index0");
			// With index0, titles form the path: K 1 becomes K_1 and .. becomes __.
			assertEquals(root() + "K_1/R/__.txt", exp.getFileSystemPath(d));
			mapping.set(exp, "id");
			assertEquals(root() + top.getId() + "/" + sub.getId() + "/" + d.getId() + ".txt", exp.getFileSystemPath(d));
			mapping.set(exp, "entity");
			// With entity, the top folder's Index1 value (Acme/Ltd as Acme_Ltd) comes first, then
			// the document id, skipping subfolder R.
			assertEquals(root() + "Acme_Ltd/" + d.getId() + ".txt", exp.getFileSystemPath(d));
		}
		finally
		{
			mapping.set(exp, saved);
		}
	}

	@Test
	public void migratedMeansThisVersionAtItsCurrentPath() throws Exception
	{
		ResourceLocal d = doc(top("Order", "One Top").getId(), "Memo", "Order", "first", "second");
		ExportUtilities exp = ExportUtilities.getInstance();
		assertFalse(exp.isMigratedToFileSystem(d, 1));
		// Only version 1 moves, so the whole document is not migrated; renaming Index0 changes the
		// path, and version 1 counts as unmigrated again.
		exp.migrateToFileSystem(d, 1);
		assertTrue(exp.isMigratedToFileSystem(d, 1));
		assertFalse(exp.isMigratedToFileSystem(d));
		assertEquals("first", new String(d.getFileVersion(1, true).data));
		index(d, 0, "Renamed");
		assertFalse(exp.isMigratedToFileSystem(d, 1));
	}

	@Test
	public void toolReturnsFalseWithoutAUsableDocResId() throws Exception
	{
		// DocResId is absent, negative, or a String rather than an Integer; runTool returns FALSE
		// for each.
		Object[] ids = { null, new Integer(-2), "12" };
		for (int i = 0; i < ids.length; i++)
		{
			final WorkitemData data = new WorkitemData();
			if (ids[i] != null)
			{
				data.properties.put("DocResId", ids[i]);
			}
			final WorkitemLocal item = new WorkitemLocal() {
				public Integer getWorkitemId() { return new Integer(0); }
				public WorkitemData getData() { return data; }
			};
			assertEquals(Boolean.FALSE, ImportMigrateDocument.getInstance().runTool(new ActivityItemLocal() {
				public WorkitemLocal getWorkitemLocal() { return item; }
			}, new HashMap()));
		}
	}

	/**
	 * Starts a Migrate workitem carrying DocResId, then polls it every 100 ms. A FinderException
	 * means the workitem has ended; otherwise the loop gives up after 100 polls.
	 */
	private static void migrate(Integer id) throws Exception
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		env.put(Context.PROVIDER_URL, "t3://127.0.0.1:" + TestServer.port());
		env.put(Context.SECURITY_PRINCIPAL, "admin");
		env.put(Context.SECURITY_CREDENTIALS, TestServer.ADMIN_PASSWORD);
		IpiWorkflowFactory wf = ((IpiWorkflowFactoryHome) PortableRemoteObject.narrow(
			new InitialContext(env).lookup("ejb/IpiWorkflowFactoryRemote"), IpiWorkflowFactoryHome.class)).create();
		HashMap props = new HashMap();
		props.put("DocResId", id);
		Object pk = wf.getWorkflowClientHome().create().createWorkitem("Migrate", "Start", props, null, null, 5)
			.getEJBObject().getPrimaryKey();
		try
		{
			for (int i = 0; i < 100; i++)
			{
				wf.getWorkitemHome().findByPrimaryKey((Integer) pk);
				Thread.sleep(100);
			}
		}
		catch (FinderException ended)
		{
		}
	}

	private static String root() throws Exception
	{
		TestServer.boot();
		return System.getProperty("docmgr.data") + "/export/DocManager/";
	}

	private static ResourceLocal top(String type, String title) throws Exception
	{
		return TestServer.localHome().createRootFolder(type, title);
	}

	/**
	 * v1 becomes the first file version; v2, when not null, is inserted as version 2.
	 */
	private static ResourceLocal doc(Integer parent, String title, String type, String v1, String v2) throws Exception
	{
		ResourceLocal d = TestServer.localHome().createDocument(parent, title, type);
		d.putFile(file(v1));
		if (v2 != null)
		{
			d.insertVersion(2, file(v2), null);
		}
		return d;
	}

	private static FileData file(String text)
	{
		FileData f = new FileData();
		f.extension = "txt";
		f.data = text.getBytes();
		return f;
	}

	private static void index(ResourceLocal r, int i, String value) throws Exception
	{
		ResourceData data = r.getData();
		data.index[i] = value;
		r.setData(data);
	}
}
