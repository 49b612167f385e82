package com.brarotro.docmgr.startup;

import com.brarotro.tools.log4j.Configurator;
import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.tools.remote.OutputLogger;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

/**
 * The start: boots the embedded OpenEJB container with the docmgr beans, the jdbc/docmgr
 * DataSource (an HSQLDB file database in the data directory), the JMS resources and the login of
 * conf/, applies the schema when its tables are missing, runs the docmgr startup and stays up.
 * Settings (system properties): docmgr.host and docmgr.port where remote clients connect
 * (127.0.0.1:7001), docmgr.data the data directory (data), docmgr.ocr.standin=false to start
 * without the OCR service stand-in.
 */
public final class DocmgrServer
{
	private static final String LOCAL_FACTORY = "org.apache.openejb.core.LocalInitialContextFactory";
	/** The JMS connection factory, then the queues, that OcrEventHandler looks up by bare name. */
	private static final String[] JMS_NAMES = { "ScritturaQueueFactory", "imageprocessing_dispatch", "docmgrOutbound_OCR" };

	private DocmgrServer()
	{
	}

	public static void main(String[] args) throws Exception
	{
		boot();
		OutputLogger.println("docmgr server listening on " + System.getProperty("docmgr.host", "127.0.0.1") + ":"
			+ System.getProperty("docmgr.port", "7001"));
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * Boots the container and runs the docmgr startup; fails when the port is taken, and exits
	 * with 1 when the beans don't deploy.
	 */
	public static void boot() throws Exception
	{
		Configurator.setLog();
		File data = new File(System.getProperty("docmgr.data", "data")).getAbsoluteFile();
		data.mkdirs();
		System.setProperty("docmgr.data", data.getPath());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
		Properties p = System.getProperties();
		p.setProperty("openejb.base", System.getProperty("openejb.base", new File(".").getAbsolutePath()));
		p.setProperty("openejb.embedded.remotable", "true");
		p.setProperty("ejbd.bind", System.getProperty("docmgr.host", "127.0.0.1"));
		p.setProperty("ejbd.port", System.getProperty("docmgr.port", "7001"));
		p.setProperty("ejbds.disabled", "true");
		p.setProperty("admin.disabled", "true");
		p.setProperty("docmgrDataSource", "new://Resource?type=DataSource");
		p.setProperty("docmgrDataSource.JdbcDriver", "org.hsqldb.jdbcDriver");
		p.setProperty("docmgrDataSource.JdbcUrl", "jdbc:hsqldb:file:" + data.getPath() + "/docmgr;hsqldb.write_delay=false");
		p.setProperty("docmgrDataSource.UserName", "sa");
		p.setProperty("jmsra", "new://Resource?type=ActiveMQResourceAdapter");
		p.setProperty("jmsra.BrokerXmlConfig", "broker:()/localhost?useJmx=false&persistent=false");
		p.setProperty("jmsra.ServerUrl", "vm://localhost?create=false");
		p.setProperty("ScritturaQueueFactory", "new://Resource?type=javax.jms.QueueConnectionFactory");
		p.setProperty("ScritturaQueueFactory.ResourceAdapter", "jmsra");
		p.setProperty("ScritturaQueueFactory.TransactionSupport", "none");
		for (int q = 1; q < JMS_NAMES.length; q++)
		{
			p.setProperty(JMS_NAMES[q], "new://Resource?type=javax.jms.Queue");
		}
		// The container only logs a port that is taken, so the start checks it first.
		new ServerSocket(Integer.parseInt(p.getProperty("ejbd.port")), 1, InetAddress.getByName(p.getProperty("ejbd.bind"))).close();
		Context ctx = new InitialContext(p);

		if (SystemInstance.get().getComponent(ContainerSystem.class).getBeanContext("Resource") == null)
		{
			OutputLogger.println("The docmgr beans did not deploy; applications: "
				+ SystemInstance.get().getComponent(Assembler.class).getDeployedApplications().size());
			System.exit(1);
		}
		// Bare names such as ScritturaQueueFactory resolve once bound under openejb/local.
		Context jndi = SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext();
		for (int n = 0; n < JMS_NAMES.length; n++)
		{
			jndi.bind("openejb/local/" + JMS_NAMES[n], jndi.lookup("openejb/Resource/" + JMS_NAMES[n]));
		}
		applySchema((DataSource) ctx.lookup("openejb:Resource/docmgrDataSource"));
		if (!"false".equals(System.getProperty("docmgr.ocr.standin")))
		{
			com.brarotro.imageprocessing.OcrServiceStandIn.start();
		}
		DocmgrStartupMain.internalStartup();
	}

	/** Runs docmgr-schema.sql when the database has no DOCMGR_RESOURCE table. */
	private static void applySchema(DataSource ds) throws Exception
	{
		Connection con = ds.getConnection();
		try
		{
			ResultSet rs = con.getMetaData().getTables(null, null, "DOCMGR_RESOURCE", null);
			boolean present = rs.next();
			rs.close();
			if (present)
			{
				return;
			}
			OutputLogger.println("Applying the docmgr schema");
			String[] statements = new ConfigFileTool().getConfigFile("docmgr-schema.sql").replaceAll("(?m)^--.*$", "").split(";");
			Statement stmt = con.createStatement();
			for (int i = 0; i < statements.length; i++)
			{
				if (statements[i].trim().length() > 0)
				{
					stmt.execute(statements[i]);
				}
			}
			stmt.close();
		}
		finally
		{
			con.close();
		}
	}
}
