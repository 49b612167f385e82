/*
 * Checks the state that the server boot leaves and that a second internal startup changes none of
 * it, then reads the system configuration through a remote session logged in as alice.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.SystemConfig;
import com.brarotro.docmgr.startup.DocmgrStartupMain;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.SchemaUpdater;

import org.junit.Test;

/** The start, a second startup, reload and the system configuration. */
public class StartupTest
{
	@Test
	public void startMakesTheRootAndTheIndexColumnsOnce() throws Exception
	{
		// The root is resource 0, titled Library Root, with parent -1 and ten index slots.
		ResourceData root = TestServer.localHome().findByPrimaryKey(new Integer(0)).getData();
		assertEquals("Library Root", root.index[0]);
		assertEquals(-1, root.parentId);
		assertEquals(10, root.index.length);
		SchemaUpdater schema = new SchemaUpdater("openejb:Resource/docmgrDataSource");
		// SchemaUpdater reads the index count from the database schema; the second startup below
		// must leave it at 9 and must not add a second Library Root.
		assertEquals(9, schema.getIndexNumFromSchema());

		DocmgrStartupMain.internalStartup();
		assertEquals(9, schema.getIndexNumFromSchema());
		assertEquals(1, TestServer.localHome().findFolderByTitle("Library Root").size());
	}

	@Test
	public void systemConfigAnswersFromTheSettings() throws Exception
	{
		SystemConfig config = TestServer.remote("alice", "alice").getSystemConfigHome().create();
		assertEquals("docmgr", config.getLibraryName());
		assertFalse(config.getIsLicensed());
		assertTrue(config.getIsUsingEntityTypes());
		assertEquals(10, config.getNumberOfIndices());
		assertEquals(10, config.getNumOfIndicesFromDB());
		assertEquals("Order", config.getEntityType("Invoice").getParentName());
		assertTrue(config.getRoles().contains("managers"));
		// Sets the stored index count, through an admin session, to the 10 read just above.
		TestServer.remote("admin", TestServer.ADMIN_PASSWORD).getSystemConfigHome().create().setNumOfIndicesFromDB(10);
	}
}
