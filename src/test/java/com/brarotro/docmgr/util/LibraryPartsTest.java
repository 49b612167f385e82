/*
 * Exercises several library helpers against the booted test server and against plain objects. One
 * test checks that the factory utility caches its local home in a static field, that it replaces a
 * home whose calls throw while the bean's cache empties, and that every DocMgrFactory method works
 * on the internal factory. The other tests cover the order of created folders after sorting,
 * FileData equality and hashing, the EntityType index flags, and the export lock's active state.
 * Private statics are read and written through reflection, so renaming those fields breaks these
 * tests only at run time.
 */
package com.brarotro.docmgr.util;

import static org.junit.Assert.*;

import com.brarotro.docmgr.TestServer;
import com.brarotro.docmgr.ejb.IpiDocmgrFactoryBean;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.LocalIpiDocmgrFactoryHome;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** Factory homes, the internal factory, the title sorter and the small value rules. */
public class LibraryPartsTest
{
	/**
	 * Returns a declared field of c made accessible, so the tests can read and replace private
	 * statics; an absent name throws NoSuchFieldException.
	 */
	private static Field field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void factoryHomesAreCachedRenewedAndFoundByTheGlobalName() throws Exception
	{
		TestServer.boot();
		Field home = field(IpiDocmgrFactoryUtil.class, "home");
		// The bean's static cache map, held live, so the later isEmpty checks see what getFactory
		// does to it.
		Map beanCache = (Map) field(IpiDocmgrFactoryBean.class, "cache").get(null);
		assertNotNull(IpiDocmgrFactoryUtil.getFactory().getResourceLocalHome());
		// A second getFactory must keep this same home object rather than look it up again.
		Object cached = home.get(null);
		IpiDocmgrFactoryUtil.getFactory();
		assertSame(cached, home.get(null));
		assertFalse(beanCache.isEmpty());

		// Every call on this proxy home throws IllegalStateException; once it is installed,
		// getFactory must still return a factory, empty the bean cache and swap in another home.
		Object stale = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { LocalIpiDocmgrFactoryHome.class },
			(p, m, a) -> { throw new IllegalStateException(); });
		home.set(null, stale);
		assertNotNull(IpiDocmgrFactoryUtil.getFactory());
		assertTrue(beanCache.isEmpty());
		assertNotSame(stale, home.get(null));

		// outside a bean java:comp/env fails: the global name serves, then the cached home
		field(IpiDocmgrFactoryUtil.class, "rhome").set(null, null);
		// rhome was cleared just above, so this first call must look the remote home up again.
		assertNotNull(IpiDocmgrFactoryUtil.getRemoteFactory().getResourceHome());
		assertNotNull(IpiDocmgrFactoryUtil.getRemoteFactory().getSystemConfigHome());

		DocMgrFactoryInternal f = DocMgrFactoryInternal.getInstance();
		assertNotNull(f.getLocalHome());
		// getMethods also returns methods that DocMgrFactory inherits from its superinterfaces,
		// and each one is run on the internal factory.
		Method[] ms = DocMgrFactory.class.getMethods();
		for (int i = 0; i < ms.length; i++)
		{
			if (ms[i].getParameterCount() == 0)
			{
				assertNotNull(ms[i].invoke(f));
				continue;
			}
			try
			{
				// Every method with parameters gets these four strings, so each must take four
				// string arguments; any other count throws IllegalArgumentException, which this
				// catch does not take, and the test fails.
				ms[i].invoke(f, "s", "l", "u", "p");
				fail(ms[i].getName());
			}
			catch (InvocationTargetException e)
			{
				// Reflection wraps the method's own exception, so the cause is what must be a
				// ResourceException.
				assertTrue(e.getCause() instanceof ResourceException);
			}
		}
	}

	@Test
	public void titleSorterOrdersLocalViewsByIndex0() throws Exception
	{
		ResourceLocalHome h = TestServer.localHome();
		ArrayList l = new ArrayList();
		// Titles deliberately out of order: b, c, a.
		String[] t = { "hlibS-b", "hlibS-c", "hlibS-a" };
		for (int i = 0; i < t.length; i++)
		{
			l.add(h.createChildFolder(t[i], new Integer(0), "Order"));
		}
		// With the true flag the sorted order is a, b, c, so a comes first and c last.
		ResourceTitleSorter sorter = new ResourceTitleSorter(true);
		Collections.sort(l, sorter);
		assertEquals("hlibS-a", ((ResourceLocal) l.get(0)).getIndex(0));
		assertEquals("hlibS-c", ((ResourceLocal) l.get(2)).getIndex(0));
		try
		{
			// Comparing with something that is not a resource must throw some RuntimeException.
			sorter.compare(l.get(0), "x");
			fail();
		}
		catch (RuntimeException e)
		{
		}
	}

	/**
	 * Each call gets the same creator, modifier and dates, so two results differ only in extension
	 * and data.
	 */
	private static FileData file(String ext, byte[] data)
	{
		FileData f = new FileData();
		f.extension = ext;
		f.data = data;
		f.createdBy = f.modifiedBy = "u";
		f.createdOn = f.modifiedOn = new Date(0);
		return f;
	}

	@Test
	public void fileDataEqualityEntityTypeFlagsAndExportLock() throws Exception
	{
		FileData x = file("txt", new byte[] { 1, 2 });
		FileData y = file("txt", new byte[] { 1, 2 });
		// version and mimeType differ, yet equality and hash must still hold, so both ignore these
		// fields.
		y.version = 3;
		y.mimeType = "m";
		assertTrue(x.equals(y));
		assertEquals(x.hashCode(), y.hashCode());
		// x and y hold separate arrays, so changing y's second byte makes the contents differ.
		y.data[1] = 3;
		assertFalse(x.equals(y));
		// The bytes are the same array, but a null extension against txt is unequal.
		assertFalse(file(null, x.data).equals(x));
		assertFalse(x.equals("txt"));
		assertFalse(x.equals(null));
		// Two empty instances are equal and hash to 0, but an empty one equals no filled one in
		// either direction.
		FileData blank = new FileData();
		assertTrue(blank.equals(new FileData()));
		assertFalse(blank.equals(x) || x.equals(blank));
		assertEquals(0, blank.hashCode());

		ArchiveDocsData archive = new ArchiveDocsData();
		archive.resources = new ArchiveDocsData.Resource[] { new ArchiveDocsData.Resource() };
		archive.resources[0].versions = new FileData[] { x };
		// Writing the nested archive must not throw, which needs Resource and FileData to be
		// serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(archive);

		EntityType et = new EntityType();
		// Position 0 is FOLDER, 1 is null, 2 another type and 7 lies past the list; only 0 counts,
		// so null and out-of-range positions answer false and do not throw.
		et.indexIndexType.addAll(Arrays.asList("FOLDER", null, "document"));
		et.indexRequired.addAll(Arrays.asList(Boolean.TRUE, Boolean.FALSE));
		assertTrue(et.isFolderIndex(0));
		assertFalse(et.isFolderIndex(1) || et.isFolderIndex(2) || et.isFolderIndex(7));
		assertTrue(et.isIndexRequired(0));
		assertFalse(et.isIndexRequired(1));

		ExportProcessLock lock = ExportProcessLock.getInstance();
		lock.lock();
		try
		{
			// getInstance hands back the shared lock, so a fresh call sees the lock taken above.
			assertTrue(ExportProcessLock.getInstance().isActive());
		}
		finally
		{
			// Unlocking in finally frees the shared lock for later tests even when the assertion
			// fails.
			lock.unlock();
		}
		assertFalse(lock.isActive());
	}
}
