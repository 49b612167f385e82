/*
 * Boots the document manager server once per JVM and gives tests three ways in: the local resource
 * home, a remote factory logged in as a given user through JNDI, and a child JVM that runs a main
 * class on this classpath. Every entry point calls boot first, so the tests may run in any order.
 * boot wipes target/test-data and sets the system properties the server reads before it starts it.
 */
package com.brarotro.docmgr;

import com.brarotro.docmgr.remote.IpiDocmgrFactory;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryHome;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.startup.DocmgrServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * One server for all tests: the start's own boot on a fresh database under target/, listening on
 * docmgr.port (7001, which LoadTest names).
 */
public final class TestServer
{
	public static final String ADMIN_PASSWORD = "<password>";
	/**
	 * Read and written only inside the synchronized boot, and set only after DocmgrServer.boot
	 * returns, so a boot that throws is tried again by the next caller.
	 */
	private static boolean booted;

	public static synchronized void boot() throws Exception
	{
		if (booted)
		{
			return;
		}
		File data = new File("target/test-data").getAbsoluteFile();
		// Each JVM starts from an empty data directory.
		delete(data);
		System.setProperty("docmgr.data", data.getPath());
		System.setProperty("docmgr.port", port());
		System.setProperty("schemaTest", "new://Resource?type=DataSource");
		System.setProperty("schemaTest.JdbcUrl", "jdbc:hsqldb:mem:schematest");
		System.setProperty("schemaTest.JdbcDriver", "org.hsqldb.jdbcDriver");
		DocmgrServer.boot();
		booted = true;
	}

	public static String port()
	{
		// Falls back to 7001 when docmgr.port is unset.
		return System.getProperty("docmgr.port", "7001");
	}

	public static ResourceLocalHome localHome() throws Exception
	{
		boot();
		return IpiDocmgrFactoryUtil.getFactory().getResourceLocalHome();
	}

	/** The remote factory, logged in over ejbd as the user. */
	public static IpiDocmgrFactory remote(String user, String password) throws Exception
	{
		boot();
		// The environment carries the user and the password, so each call builds its own
		// authenticated context; the home is narrowed before create, as RMI-IIOP requires.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		env.put(Context.PROVIDER_URL, "t3://127.0.0.1:" + port());
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		Object home = new InitialContext(env).lookup("ejb/IpiDocmgrFactoryRemote");
		return ((IpiDocmgrFactoryHome) PortableRemoteObject.narrow(home, IpiDocmgrFactoryHome.class)).create();
	}

	/**
	 * Runs a class of this code in its own JVM, in dir, with the input on its standard input;
	 * returns what it printed, after it ended or after the seconds passed (then it is stopped).
	 */
	public static String run(File dir, String input, int seconds, String[] jvmArgs, String mainClass, String[] args)
		throws Exception
	{
		boot();
		List cmd = new ArrayList();
		// The child uses the same Java installation and classpath as the tests.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		dir.mkdirs();
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		// Writes all the input and then closes stdin, so a child that reads stdin sees its end
		// after the input.
		in.write(input.getBytes());
		in.close();
		final InputStream out = p.getInputStream();
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Drains the output on its own thread while waitFor runs, so the child cannot block on a
		// full pipe; stderr is merged into the same stream, and a read error just stops the
		// reading.
		Thread reader = new Thread() {
			public void run()
			{
				try
				{
					byte[] buf = new byte[8192];
					for (int n; (n = out.read(buf)) > 0;)
					{
						// Locked because run may read the buffer while this thread is still
						// writing, when the join below times out.
						synchronized (text)
						{
							text.write(buf, 0, n);
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		};
		reader.start();
		// On timeout the child is killed and waited for, and whatever it printed so far is still
		// returned.
		if (!p.waitFor(seconds, TimeUnit.SECONDS))
		{
			p.destroy();
			p.waitFor();
		}
		// Gives the reader at most 5 seconds to collect the rest of the output.
		reader.join(5000);
		synchronized (text)
		{
			return text.toString();
		}
	}

	/**
	 * Deletes depth first; listFiles returns null for a plain file or a missing path, so both go
	 * straight to f.delete, and a failed delete is ignored.
	 */
	public static void delete(File f)
	{
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			delete(files[i]);
		}
		f.delete();
	}
}
