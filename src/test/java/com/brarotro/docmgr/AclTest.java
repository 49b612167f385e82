/*
 * Each test builds resources as admin, attaches acl lists with putAcl and checks what other users'
 * views report. The assertions show that putAcl's third to sixth lists hold the names granted
 * read, write, delete and security, and that a folder's own acl hides its parent's. The last test
 * loads a config with security disabled and must reload the normal one afterwards, because the
 * setting affects every later check.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.IpiDocmgrFactory;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.SystemConfig;
import com.brarotro.docmgr.util.AccessType;
import com.brarotro.tools.util.CheckConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Acl entries, the checker's rules and the config's login check. */
public class AclTest
{
	/**
	 * These are single AccessType bits, combined with | into the masks that checkAccess and
	 * getAccessList take.
	 */
	private static final int R = AccessType.AT_READ, W = AccessType.AT_WRITE;

	private static ArrayList l(String names)
	{
		return new ArrayList(Arrays.asList(names.split(" ")));
	}

	private static HashSet set(List names)
	{
		return new HashSet(names);
	}

	/**
	 * Test users log in with their own name as password; only admin uses
	 * TestServer.ADMIN_PASSWORD.
	 */
	private static ResourceHome home(String user) throws Exception
	{
		return TestServer.remote(user, user.equals("admin") ? TestServer.ADMIN_PASSWORD : user).getResourceHome();
	}

	@Test
	public void ownInheritedGroupAndSuperUserRules() throws Exception
	{
		ResourceHome admin = home("admin"), alice = home("alice"), bob = home("bob");
		Resource top = admin.createRootFolder("root", "AclTop");
		Resource sub = admin.createChildFolder("AclSub", (Integer) top.getId(), "root");
		Integer doc = (Integer) admin.createDocument((Integer) sub.getId(), "AclDoc").getId();
		Resource ad = alice.findByPrimaryKey(doc), bd = bob.findByPrimaryKey(doc);
		// With no acl on the chain, bob passes mask 63, as admin does later with acls in place.
		assertTrue(bd.checkAccess(63));

		// alice is in the read and write lists but not the delete list, so her delete bit can only
		// come from the managers entry there; bob is only in the read list.
		top.putAcl(l("alice bob"), l("managers"), l("alice bob"), l("alice"), l("managers"), null);
		assertTrue(ad.checkAccess(R | W | AccessType.AT_DELETE));
		assertTrue(bd.checkAccess(R));
		assertFalse(bd.checkAccess(R | W));
		assertFalse(bd.checkAccess(AccessType.AT_DELETE));
		assertTrue(admin.findByPrimaryKey(doc).checkAccess(63));

		// sub's acl now wins over top's for the document: alice loses read though top grants it,
		// and bob gets write without read.
		sub.putAcl(l("bob"), null, null, l("bob"), null, null);
		assertFalse(ad.checkAccess(R));
		assertTrue(bd.checkAccess(W));
		assertFalse(bd.checkAccess(R));
		top.putAcl(l("alice"), null, l("alice"), null, null, null);
		assertFalse(bob.findByPrimaryKey((Integer) top.getId()).checkAccess(R));

		sub.removeAcl();
		top.removeAcl();
		assertTrue(bd.checkAccess(63));
	}

	@Test
	public void listsMapToAccessBitsAndTheAccessList() throws Exception
	{
		TestServer.boot();
		IpiDocmgrFactory f = IpiDocmgrFactoryUtil.getRemoteFactory();
		Resource top = f.getResourceHome().createRootFolder("root", "AclBits");
		Resource doc = f.getResourceHome().createDocument((Integer) top.getId(), "AclBitsDoc");
		top.putAcl(l("r w d a"), l("managers"), l("r managers"), l("w"), l("d"), l("a"));
		SystemConfig config = f.getSystemConfigHome().create();
		assertEquals(set(l("r managers")), set(config.getAccessList(doc, R)));
		// A name is listed only when it holds every bit of the mask: w holds the three write bits,
		// while no name holds both R and W.
		assertEquals(l("w"), config.getAccessList(top, W | AccessType.AT_WRITEDOC | AccessType.AT_CREATE));
		assertEquals(l("d"), config.getAccessList(top, AccessType.AT_DELETE));
		assertEquals(l("a"), config.getAccessList(top, AccessType.AT_SECURITY));
		assertTrue(config.getAccessList(top, R | W).isEmpty());
		top.removeAcl();
		assertTrue(config.getAccessList(doc, R).isEmpty());
	}

	@Test
	public void loginCheckAndDisabledSecurityFollowTheSettings() throws Exception
	{
		assertEquals(CheckConfig.STATUS_SUCCESS, CheckConfig.checkDocmgrLogin());
		Resource top = home("admin").createRootFolder("root", "AclOff");
		top.putAcl(l("alice"), null, l("alice"), null, null, null);
		Resource asBob = home("bob").findByPrimaryKey((Integer) top.getId());
		File dir = new File("target/acl-conf");
		dir.mkdirs();
		String xml = new String(Files.readAllBytes(new File("src/main/resources/docmgr-config.xml").toPath()));
		// The copy names the factory no.Such and disables security; ConfigFileTool reads it
		// instead of the classpath file while docmgr.config.dir points at target/acl-conf.
		Files.write(new File(dir, "docmgr-config.xml").toPath(), xml.replaceFirst(
			"security-factory=\"[^\"]*\"", "security-factory=\"no.Such\" disable-security=\"true\"").getBytes());
		System.setProperty("docmgr.config.dir", dir.getPath());
		try
		{
			DocmgrConfig.getInstance().reload();
			// The login check now fails, yet bob reads a folder his acl excludes, through a view
			// fetched before the reload.
			assertEquals(CheckConfig.STATUS_ERROR, CheckConfig.checkDocmgrLogin());
			assertTrue(asBob.checkAccess(R));
		}
		finally
		{
			// Clearing the property and reloading brings back the classpath config for later
			// tests, as the denied read afterwards confirms.
			System.clearProperty("docmgr.config.dir");
			DocmgrConfig.getInstance().reload();
		}
		assertFalse(asBob.checkAccess(R));
		top.removeAcl();
	}
}
