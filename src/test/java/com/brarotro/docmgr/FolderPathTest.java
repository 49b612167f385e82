/*
 * Checks how the resource helper session turns a backslash path into a chain of folders. Each call
 * returns a list of handles, which path() resolves into ResourceData in list order. The test then
 * asserts parent links, entity types and the logical path, and that later calls reuse existing
 * folders. The unique name U keeps this run's folders apart from folders left in the database by
 * earlier runs.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHelperSession;
import com.brarotro.docmgr.util.ResourceData;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;

/** Folder paths through ResourceHelperSession, as LoadTest uses them. */
public class FolderPathTest
{
	/**
	 * Built from the clock so that a rerun against a database that still holds older folders
	 * creates new ones; every path in the test starts with it.
	 */
	private static final String U = "P" + System.currentTimeMillis();

	/**
	 * Resolves each handle to its remote bean through getEJBObject and narrows it to Resource, as
	 * RMI-IIOP stubs require, then reads its data; the array keeps the list order, which the
	 * assertions treat as root first.
	 */
	private static ResourceData[] path(List handles) throws Exception
	{
		ResourceData[] data = new ResourceData[handles.size()];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = ((Resource) PortableRemoteObject.narrow(((Handle) handles.get(i)).getEJBObject(), Resource.class)).getData();
		}
		return data;
	}

	@Test
	public void pathsAreReusedTypedAndRooted() throws Exception
	{
		ResourceHelperSession helper = TestServer.remote("admin", TestServer.ADMIN_PASSWORD).getResourceHelperSessionHome().create();
		// A bracketed prefix gives a folder its entity type; C has none and, as the next
		// assertions show, gets Invoice from its parent B.
		ResourceData[] p = path(helper.createFolderPath("\\[Order]" + U + "\\[Invoice]B\\C"));
		assertEquals(3, p.length);
		// A leading backslash hangs the path under the Library Root, resource 0, which is also the
		// first segment of the logical path.
		assertEquals(0, p[0].parentId);
		assertEquals(p[0].id, p[1].parentId);
		assertEquals(p[1].id, p[2].parentId);
		assertEquals("Order Invoice Invoice", p[0].entityType + " " + p[1].entityType + " " + p[2].entityType);
		assertEquals("\\Library Root\\" + U + "\\B\\C", p[2].logicalPath);

		// The same first two names without a type prefix resolve to the existing folders; index 0
		// of the last folder stays its name D, list entry 1 lands in index 1, and only that last
		// folder gets the index values.
		ResourceData[] again = path(helper.createFolderPathWithIndex("\\" + U + "\\[Invoice]B\\D", Arrays.asList(new String[] { "x", "i1" })));
		assertEquals(p[0].id, again[0].id);
		assertEquals(p[1].id, again[1].id);
		assertEquals("D", again[2].index[0]);
		assertEquals("i1", again[2].index[1]);
		assertEquals("", again[1].index[1]);

		ResourceData[] typed = path(helper.createFolderPath("\\[Contract]" + U));
		// A different type prefix on the same name makes a separate folder, and repeating that
		// typed path finds that same folder again.
		assertFalse(typed[0].id == p[0].id);
		assertEquals("Contract", typed[0].entityType);
		assertEquals(typed[0].id, path(helper.createFolderPath("\\[Contract]" + U))[0].id);

		// Without the leading backslash the folder is top level, with parent -1 like the root
		// itself, and an untyped lookup of U finds it.
		ResourceData[] top = path(helper.createFolderPath("[Order]" + U));
		assertEquals(-1, top[0].parentId);
		assertEquals(top[0].id, path(helper.createFolderPath(U))[0].id);
		assertTrue(helper.isFullTextSearchEnabled());
	}
}
