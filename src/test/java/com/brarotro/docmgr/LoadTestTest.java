/*
 * Runs the LoadTest command-line class in a separate JVM through TestServer.run against the booted
 * test server, then inspects what it made through the local home. The first test checks the
 * folders, documents, file body and full text that LoadTest leaves, and the usage text printed
 * when it gets too few arguments. The second runs it in workflow mode and checks the rates it
 * prints.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** LoadTest as its users run it, against the server on localhost:7001. */
public class LoadTestTest
{
	private static final String MAIN = "com.brarotro.docmgr.cmdline.LoadTest";

	@Test
	public void createsDocumentsInFolderPaths() throws Exception
	{
		// The two files get names with literal backslashes in the working directory; the
		// assertions below show that the document body comes from the first and its searchable
		// text from the second.
		File dir = new File("target/loadtest");
		dir.mkdirs();
		write(new File(dir, "c:\\apps\\test.txt"), "load test body");
		write(new File(dir, "c:\\apps\\test.txt.txt"), "quarterly turbines");
		// No input and at most 20 seconds; the arguments are server, library, user, password and
		// folder prefix Lt, in the order the usage line names them.
		String out = TestServer.run(dir, "", 20, new String[0], MAIN,
			new String[] { "localhost", "docmgr", "admin", TestServer.ADMIN_PASSWORD, "Lt" });
		assertTrue(out, out.indexOf("Rate: ") > 0);

		ResourceLocalHome home = TestServer.localHome();
		HashMap query = new HashMap();
		// SQL LIKE pattern: folders whose index 0 begins with the prefix.
		query.put("index0", "Lt%");
		List folders = home.queryIndicesLocal(query, 0, 100);
		assertTrue(folders.size() > 0);
		ResourceLocal folder = (ResourceLocal) folders.get(0);
		assertEquals("Order", folder.getEntityType());
		assertEquals(new Integer(0), folder.getParentId());
		// A LoadTest folder carries the same value in index 0 and index 1.
		assertEquals(folder.getIndex(0), folder.getIndex(1));
		ResourceLocal doc = (ResourceLocal) folder.getChildrenLocal().get(0);
		assertEquals("Doc Type 1", doc.getIndex(9));
		assertEquals("", doc.getData().lockedBy);
		assertEquals("load test body", new String(doc.getFileVersion(1, true).data));
		assertTrue(home.queryFullTextLocal("Order", "turbines", 0, 1000).contains(doc));

		// A single argument makes LoadTest print its usage line.
		assertTrue(TestServer.run(dir, "", 20, new String[0], MAIN, new String[] { "wf" })
			.indexOf("LoadTest server library user pass FolderPrefix [root]") >= 0);
	}

	@Test
	public void workflowLoadWaitsForItsWorkitems() throws Exception
	{
		// Runs in target with 90 seconds allowed, longer than the first test, because workflow
		// mode waits for its workitems.
		String out = TestServer.run(new File("target"), "", 90, new String[0], MAIN,
			new String[] { "wf", "docmgr", "admin", TestServer.ADMIN_PASSWORD, "Wf" });
		assertTrue(out, out.indexOf("Insert Rate: ") >= 0 && out.indexOf("Completion range: ") > 0);
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
